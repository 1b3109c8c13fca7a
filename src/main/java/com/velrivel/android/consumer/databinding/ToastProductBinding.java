/*
 * Binds the toast_product layout, whose root is a LinearLayout, giving typed access to its nine
 * looked-up child views. inflate loads the layout, and bind resolves each child by id in a fixed
 * order. Binding stops with a NullPointerException that names the first id it cannot find. One
 * field, lProduct, is not looked up but is the root itself, so it and getRoot return the same
 * object.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

public final class ToastProductBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ImageView check;

  @NonNull
  public final ImageView image;

  /**
   * Same object as rootView; bind fills it from the root rather than finding it among the root's
   * children.
   */
  @NonNull
  public final LinearLayout lProduct;

  @NonNull
  public final MaterialTextView name;

  @NonNull
  public final MaterialButton price;

  @NonNull
  public final TextView priceNote;

  @NonNull
  public final CircularProgressIndicator progressCircular;

  @NonNull
  public final MaterialTextView qty;

  @NonNull
  public final TextView salePrice;

  private ToastProductBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView cardView,
      @NonNull ImageView check, @NonNull ImageView image, @NonNull LinearLayout lProduct,
      @NonNull MaterialTextView name, @NonNull MaterialButton price, @NonNull TextView priceNote,
      @NonNull CircularProgressIndicator progressCircular, @NonNull MaterialTextView qty,
      @NonNull TextView salePrice) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.check = check;
    this.image = image;
    this.lProduct = lProduct;
    this.name = name;
    this.price = price;
    this.priceNote = priceNote;
    this.progressCircular = progressCircular;
    this.qty = qty;
    this.salePrice = salePrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the root's layout parameters here. Adding the root to the parent
    // happens below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.toast_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastProductBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in declaration order, and a null from any of them breaks out with id set to
    // that view's id. For example, if card_view was found but the check image is missing, the
    // exception reports R.id.check.
    missingId: {
      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.check;
      ImageView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // No lookup is made for this field, because findChildViewById searches only below rootView;
      // the root is cast instead. The cast throws ClassCastException if the layout's root is not a
      // LinearLayout, and it does so before the remaining lookups run.
      LinearLayout lProduct = (LinearLayout) rootView;

      id = R.id.name;
      MaterialTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.price;
      MaterialButton price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.price_note;
      TextView priceNote = ViewBindings.findChildViewById(rootView, id);
      if (priceNote == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      CircularProgressIndicator progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.qty;
      MaterialTextView qty = ViewBindings.findChildViewById(rootView, id);
      if (qty == null) {
        break missingId;
      }

      id = R.id.sale_price;
      TextView salePrice = ViewBindings.findChildViewById(rootView, id);
      if (salePrice == null) {
        break missingId;
      }

      // rootView is passed both as the private root and as lProduct, so the two references always
      // match.
      return new ToastProductBinding((LinearLayout) rootView, cardView, check, image, lProduct, name,
          price, priceNote, progressCircular, qty, salePrice);
    }
    // Reached only through a break, when id holds the first view that was not found; its resource
    // name, in package:type/entry form, is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

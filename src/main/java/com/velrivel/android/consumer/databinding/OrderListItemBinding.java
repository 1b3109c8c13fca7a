/*
 * Binds one order_list_item row under a LinearLayout root: a delete text, a product image, a name,
 * a progress bar, and quantity, substitution and total texts. bind resolves the seven views in a
 * fixed order and constructs the binding only when every one is found. Otherwise it throws with
 * the name of the first absent id.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class OrderListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * delete is a TextView, not a Button, so the view under this id must be a TextView or a subclass
   * of it.
   */
  @NonNull
  public final TextView delete;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final TextView substitution;

  @NonNull
  public final TextView total;

  private OrderListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView delete, @NonNull ImageView image, @NonNull TextView name, @NonNull ProgressBar progressBar, @NonNull TextView quantity, @NonNull TextView substitution, @NonNull TextView total) {
    this.rootView = rootView;
    this.delete = delete;
    this.image = image;
    this.name = name;
    this.progressBar = progressBar;
    this.quantity = quantity;
    this.substitution = substitution;
    this.total = total;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is involved, so the returned root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. A parent, when present, only shapes layout
    // parameters until addView below, which requires it to be non-null.
    View root = inflater.inflate(R.layout.order_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderListItemBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup leaves this labeled block with id on the failing view, skipping the
    // constructor.
    missingId: {
      id = R.id.delete;
      TextView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      // The lookup is confined to views under rootView, so ids such as image, quantity and total
      // resolve within this row even though other layouts use the same names.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.quantity;
      TextView quantity = ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
        break missingId;
      }

      id = R.id.substitution;
      TextView substitution = ViewBindings.findChildViewById(rootView, id);
      if (substitution == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new OrderListItemBinding((LinearLayout) rootView, delete, image, name, progressBar, quantity, substitution, total);
    }
    // An absent substitution view yields a message ending in
    // com.velrivel.android.consumer:id/substitution.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

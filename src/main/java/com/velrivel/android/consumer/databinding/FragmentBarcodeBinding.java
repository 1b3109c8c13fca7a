/*
 * Binds the fragment_barcode layout, whose ScrollView root holds fourteen required children. One
 * group is a no_results layout with its message and buttons for add_new_card and request_new_card.
 * The other is a cardview layout with a logo, title, barcode image and number, message, l_balance
 * layout, and edit and refresh texts. inflate creates the tree and passes the root to bind, which
 * builds the binding only if each child exists.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class FragmentBarcodeBinding implements ViewBinding {
  /**
   * The root is a ScrollView, and bind casts to it, so the layout's root element must stay a
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Nothing here changes the visibility of the no_results group or the cardview group; callers
   * decide which one shows.
   */
  @NonNull
  public final LinearLayout noResults;

  @NonNull
  public final TextView noResultMessage;

  @NonNull
  public final Button addNewCard;

  @NonNull
  public final Button requestNewCard;

  @NonNull
  public final LinearLayout cardview;

  @NonNull
  public final LinearLayout llLogoBackground;

  @NonNull
  public final ImageView imgStoreLogo;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView barcode;

  @NonNull
  public final TextView barcodeNumber;

  @NonNull
  public final TextView message;

  @NonNull
  public final LinearLayout lBalance;

  @NonNull
  public final TextView edit;

  @NonNull
  public final TextView refresh;

  private FragmentBarcodeBinding(@NonNull ScrollView rootView, @NonNull LinearLayout noResults, @NonNull TextView noResultMessage, @NonNull Button addNewCard, @NonNull Button requestNewCard, @NonNull LinearLayout cardview, @NonNull LinearLayout llLogoBackground, @NonNull ImageView imgStoreLogo, @NonNull TextView title, @NonNull ImageView barcode, @NonNull TextView barcodeNumber, @NonNull TextView message, @NonNull LinearLayout lBalance, @NonNull TextView edit, @NonNull TextView refresh) {
    this.rootView = rootView;
    this.noResults = noResults;
    this.noResultMessage = noResultMessage;
    this.addNewCard = addNewCard;
    this.requestNewCard = requestNewCard;
    this.cardview = cardview;
    this.llLogoBackground = llLogoBackground;
    this.imgStoreLogo = imgStoreLogo;
    this.title = title;
    this.barcode = barcode;
    this.barcodeNumber = barcodeNumber;
    this.message = message;
    this.lBalance = lBalance;
    this.edit = edit;
    this.refresh = refresh;
  }

  /**
   * Returns the root with its ScrollView type, so callers can use scroll methods or add it to a
   * container without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBarcodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating so that the returned view is this layout's root
    // rather than parent.
    View root = inflater.inflate(R.layout.fragment_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBarcodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The fourteen lookups run in field order, and id holds the current one, so a break from any
      // check reaches the error path with the id that failed. For example, if only refresh is
      // absent, all thirteen earlier checks pass and the message names refresh.
      id = R.id.no_results;
      LinearLayout noResults = ViewBindings.findChildViewById(rootView, id);
      if (noResults == null) {
        break missingId;
      }

      id = R.id.no_result_message;
      TextView noResultMessage = ViewBindings.findChildViewById(rootView, id);
      if (noResultMessage == null) {
        break missingId;
      }

      id = R.id.add_new_card;
      Button addNewCard = ViewBindings.findChildViewById(rootView, id);
      if (addNewCard == null) {
        break missingId;
      }

      id = R.id.request_new_card;
      Button requestNewCard = ViewBindings.findChildViewById(rootView, id);
      if (requestNewCard == null) {
        break missingId;
      }

      id = R.id.cardview;
      LinearLayout cardview = ViewBindings.findChildViewById(rootView, id);
      if (cardview == null) {
        break missingId;
      }

      id = R.id.ll_logo_background;
      LinearLayout llLogoBackground = ViewBindings.findChildViewById(rootView, id);
      if (llLogoBackground == null) {
        break missingId;
      }

      id = R.id.img_store_logo;
      ImageView imgStoreLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgStoreLogo == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The variable type requires an ImageView. If the view with this id were a different widget,
      // the assignment would throw ClassCastException instead of taking the null branch.
      id = R.id.barcode;
      ImageView barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.barcode_number;
      TextView barcodeNumber = ViewBindings.findChildViewById(rootView, id);
      if (barcodeNumber == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.l_balance;
      LinearLayout lBalance = ViewBindings.findChildViewById(rootView, id);
      if (lBalance == null) {
        break missingId;
      }

      id = R.id.edit;
      TextView edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.refresh;
      TextView refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      // Every argument here has passed its null check, which is what allows the fields to carry
      // @NonNull.
      return new FragmentBarcodeBinding((ScrollView) rootView, noResults, noResultMessage, addNewCard, requestNewCard, cardview, llLogoBackground, imgStoreLogo, title, barcode, barcodeNumber, message, lBalance, edit, refresh);
    }
    // getResourceName gives the package:type/entry form of the failed id, and the exception
    // message carries it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

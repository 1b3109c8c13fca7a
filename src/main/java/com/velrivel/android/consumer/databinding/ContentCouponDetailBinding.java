/*
 * Exposes nine required views of the content_coupon_detail layout as final fields: two buttons, an
 * ImageView, a ProgressBar and several TextViews, under a ScrollView root. Inflating creates the
 * layout and passes its root to bind. bind looks up each view by ID and constructs the instance
 * only if every lookup succeeds; otherwise it throws, naming the first view that was absent.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentCouponDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAddCouponToCard;

  @NonNull
  public final Button btnShowProducts;

  @NonNull
  public final TextView clipped;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView offerDisclaimer;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final TextView startFinishDates;

  /**
   * Private, so instances come only from bind. Arguments arrive in field declaration order, each
   * already checked for null.
   */
  private ContentCouponDetailBinding(@NonNull ScrollView rootView, @NonNull Button btnAddCouponToCard, @NonNull Button btnShowProducts, @NonNull TextView clipped, @NonNull ImageView coverImage, @NonNull TextView description, @NonNull TextView name, @NonNull TextView offerDisclaimer, @NonNull ProgressBar progressbar, @NonNull TextView startFinishDates) {
    this.rootView = rootView;
    this.btnAddCouponToCard = btnAddCouponToCard;
    this.btnShowProducts = btnShowProducts;
    this.clipped = clipped;
    this.coverImage = coverImage;
    this.description = description;
    this.name = name;
    this.offerDisclaimer = offerDisclaimer;
    this.progressbar = progressbar;
    this.startFinishDates = startFinishDates;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentCouponDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the caller must add getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentCouponDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the inflater only takes layout params from the parent.
    // Adding the view is a separate step and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_coupon_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentCouponDetailBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so at a break it names the view that failed. For example,
    // if btn_add_coupon_to_card, btn_show_products and clipped are found but cover_image is not,
    // the exception names cover_image and the remaining five IDs are never looked up.
    missingId: {
      id = R.id.btn_add_coupon_to_card;
      Button btnAddCouponToCard = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCouponToCard == null) {
        break missingId;
      }

      id = R.id.btn_show_products;
      Button btnShowProducts = ViewBindings.findChildViewById(rootView, id);
      if (btnShowProducts == null) {
        break missingId;
      }

      id = R.id.clipped;
      TextView clipped = ViewBindings.findChildViewById(rootView, id);
      if (clipped == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.offer_disclaimer;
      TextView offerDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (offerDisclaimer == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.start_finish_dates;
      TextView startFinishDates = ViewBindings.findChildViewById(rootView, id);
      if (startFinishDates == null) {
        break missingId;
      }

      // The view passed to bind must itself be a ScrollView, or this cast throws
      // ClassCastException.
      return new ContentCouponDetailBinding((ScrollView) rootView, btnAddCouponToCard, btnShowProducts, clipped, coverImage, description, name, offerDisclaimer, progressbar, startFinishDates);
    }
    // Turns the numeric ID left over from the failed step into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed, direct access to the views of the review-order layout, so callers need no repeated
 * id lookups. Instances come only from the static factories. inflate builds the view tree,
 * optionally adds it to a parent, and hands the root to bind. bind looks up each child view by id
 * in a fixed order and passes them, with the root, to the private constructor. If any lookup
 * fails, bind throws instead of returning a partial binding, so every public field of a returned
 * instance is non-null. The fields are final and set once, and the object keeps no other state.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

/** View binding of layout content_review_order, written in the form of the generated ones. */
public final class ContentReviewOrderBinding implements ViewBinding {
  /**
   * The layout's root, typed ScrollView because bind casts the view it is given. getRoot exposes
   * it with that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView store;

  @NonNull
  public final TextView detailsLabel;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final TextView date;

  /**
   * Declared only as View, like the other View-typed fields here. bind accepts any view class that
   * carries this id, and callers get the View API without a cast.
   */
  @NonNull
  public final View lLocation;

  @NonNull
  public final TextView locationLabel;

  @NonNull
  public final TextView location;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView phone;

  @NonNull
  public final TextView email;

  @NonNull
  public final View lDelivery;

  @NonNull
  public final TextView address1;

  @NonNull
  public final TextView address2;

  @NonNull
  public final TextView address3;

  @NonNull
  public final View safePlace;

  @NonNull
  public final TextView instructionsLabel;

  @NonNull
  public final TextView instructions;

  @NonNull
  public final View editOrderNotes;

  @NonNull
  public final TextView orderNotes;

  @NonNull
  public final View lBaggingType;

  @NonNull
  public final TextView baggingType;

  /**
   * Typed LinearLayout, so bind requires the view with this id to be a LinearLayout. Any other
   * class fails with ClassCastException at the lookup in bind rather than later. The same holds
   * for lFee, lDiscount and taxItemization.
   */
  @NonNull
  public final LinearLayout lOrderOtherAttributes;

  @NonNull
  public final TextView paymentIntro;

  @NonNull
  public final TextView paymentSummary;

  @NonNull
  public final TextView authMethod;

  @NonNull
  public final TextView orderDetails;

  @NonNull
  public final TextView itemTotal;

  @NonNull
  public final LinearLayout lFee;

  @NonNull
  public final LinearLayout lDiscount;

  @NonNull
  public final LinearLayout taxItemization;

  @NonNull
  public final TextView estimatedTotal;

  @NonNull
  public final View taxesNotIncluded;

  @NonNull
  public final TextView disclaimer;

  @NonNull
  public final View lRewardRedemption;

  @NonNull
  public final View editRewardRedemption;

  /**
   * bind only finds this RecyclerView. It sets no adapter and changes nothing else on it.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View update;

  /**
   * Private, so every instance comes from bind, which has already null-checked each argument. The
   * constructor only stores the arguments, and their order must match the argument list of the
   * call in bind.
   */
  private ContentReviewOrderBinding(@NonNull ScrollView rootView, @NonNull TextView store, @NonNull TextView detailsLabel, @NonNull TextView dateLabel, @NonNull TextView date, @NonNull View lLocation, @NonNull TextView locationLabel, @NonNull TextView location, @NonNull TextView infoLabel, @NonNull TextView name, @NonNull TextView phone, @NonNull TextView email, @NonNull View lDelivery, @NonNull TextView address1, @NonNull TextView address2, @NonNull TextView address3, @NonNull View safePlace, @NonNull TextView instructionsLabel, @NonNull TextView instructions, @NonNull View editOrderNotes, @NonNull TextView orderNotes, @NonNull View lBaggingType, @NonNull TextView baggingType, @NonNull LinearLayout lOrderOtherAttributes, @NonNull TextView paymentIntro, @NonNull TextView paymentSummary, @NonNull TextView authMethod, @NonNull TextView orderDetails, @NonNull TextView itemTotal, @NonNull LinearLayout lFee, @NonNull LinearLayout lDiscount, @NonNull LinearLayout taxItemization, @NonNull TextView estimatedTotal, @NonNull View taxesNotIncluded, @NonNull TextView disclaimer, @NonNull View lRewardRedemption, @NonNull View editRewardRedemption, @NonNull RecyclerView recyclerView, @NonNull View update) {
    this.rootView = rootView;
    this.store = store;
    this.detailsLabel = detailsLabel;
    this.dateLabel = dateLabel;
    this.date = date;
    this.lLocation = lLocation;
    this.locationLabel = locationLabel;
    this.location = location;
    this.infoLabel = infoLabel;
    this.name = name;
    this.phone = phone;
    this.email = email;
    this.lDelivery = lDelivery;
    this.address1 = address1;
    this.address2 = address2;
    this.address3 = address3;
    this.safePlace = safePlace;
    this.instructionsLabel = instructionsLabel;
    this.instructions = instructions;
    this.editOrderNotes = editOrderNotes;
    this.orderNotes = orderNotes;
    this.lBaggingType = lBaggingType;
    this.baggingType = baggingType;
    this.lOrderOtherAttributes = lOrderOtherAttributes;
    this.paymentIntro = paymentIntro;
    this.paymentSummary = paymentSummary;
    this.authMethod = authMethod;
    this.orderDetails = orderDetails;
    this.itemTotal = itemTotal;
    this.lFee = lFee;
    this.lDiscount = lDiscount;
    this.taxItemization = taxItemization;
    this.estimatedTotal = estimatedTotal;
    this.taxesNotIncluded = taxesNotIncluded;
    this.disclaimer = disclaimer;
    this.lRewardRedemption = lRewardRedemption;
    this.editRewardRedemption = editRewardRedemption;
    this.recyclerView = recyclerView;
    this.update = update;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same root the binding was built from, narrowed to ScrollView. This is the view a
    // caller places on screen.
    return rootView;
  }

  @NonNull
  public static ContentReviewOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes have no container to produce layout params,
    // and nothing is attached. The caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentReviewOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops LayoutInflater from attaching and makes it return the layout's own root.
    // With true it would return the parent, which bind could not use. Attachment is done
    // separately just below.
    View root = inflater.inflate(R.layout.content_review_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id throws after the root has already been added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static ContentReviewOrderBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent lookup, so after a break it names the view that was not
    // found.
    int id;
    // The labeled block lets each failed lookup jump straight to the throw below the block. Only
    // the return at the end of the block leaves bind normally.
    missingId: {
      id = R.id.store;
      // findChildViewById returns null when no view under the root has this id. It is generic, so
      // assigning its result to TextView implies a cast, and a view of another class with this id
      // throws ClassCastException here instead of reaching the break.
      TextView store = ViewBindings.findChildViewById(rootView, id);
      if (store == null) {
        break missingId;
      }

      id = R.id.details_label;
      TextView detailsLabel = ViewBindings.findChildViewById(rootView, id);
      // Example: if the layout has store but not details_label, this check breaks while id equals
      // R.id.details_label. The thrown message then names details_label's resource, and no later
      // lookups run.
      if (detailsLabel == null) {
        break missingId;
      }

      id = R.id.date_label;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.l_location;
      View lLocation = ViewBindings.findChildViewById(rootView, id);
      if (lLocation == null) {
        break missingId;
      }

      id = R.id.location_label;
      TextView locationLabel = ViewBindings.findChildViewById(rootView, id);
      if (locationLabel == null) {
        break missingId;
      }

      id = R.id.location;
      TextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.info_label;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.phone;
      TextView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.l_delivery;
      View lDelivery = ViewBindings.findChildViewById(rootView, id);
      if (lDelivery == null) {
        break missingId;
      }

      id = R.id.address1;
      TextView address1 = ViewBindings.findChildViewById(rootView, id);
      if (address1 == null) {
        break missingId;
      }

      id = R.id.address2;
      TextView address2 = ViewBindings.findChildViewById(rootView, id);
      if (address2 == null) {
        break missingId;
      }

      id = R.id.address3;
      TextView address3 = ViewBindings.findChildViewById(rootView, id);
      if (address3 == null) {
        break missingId;
      }

      id = R.id.safe_place;
      View safePlace = ViewBindings.findChildViewById(rootView, id);
      if (safePlace == null) {
        break missingId;
      }

      id = R.id.instructions_label;
      TextView instructionsLabel = ViewBindings.findChildViewById(rootView, id);
      if (instructionsLabel == null) {
        break missingId;
      }

      id = R.id.instructions;
      TextView instructions = ViewBindings.findChildViewById(rootView, id);
      if (instructions == null) {
        break missingId;
      }

      id = R.id.edit_order_notes;
      View editOrderNotes = ViewBindings.findChildViewById(rootView, id);
      if (editOrderNotes == null) {
        break missingId;
      }

      id = R.id.order_notes;
      TextView orderNotes = ViewBindings.findChildViewById(rootView, id);
      if (orderNotes == null) {
        break missingId;
      }

      id = R.id.l_bagging_type;
      View lBaggingType = ViewBindings.findChildViewById(rootView, id);
      if (lBaggingType == null) {
        break missingId;
      }

      id = R.id.bagging_type;
      TextView baggingType = ViewBindings.findChildViewById(rootView, id);
      if (baggingType == null) {
        break missingId;
      }

      id = R.id.l_order_other_attributes;
      LinearLayout lOrderOtherAttributes = ViewBindings.findChildViewById(rootView, id);
      if (lOrderOtherAttributes == null) {
        break missingId;
      }

      id = R.id.payment_intro;
      TextView paymentIntro = ViewBindings.findChildViewById(rootView, id);
      if (paymentIntro == null) {
        break missingId;
      }

      id = R.id.payment_summary;
      TextView paymentSummary = ViewBindings.findChildViewById(rootView, id);
      if (paymentSummary == null) {
        break missingId;
      }

      id = R.id.auth_method;
      TextView authMethod = ViewBindings.findChildViewById(rootView, id);
      if (authMethod == null) {
        break missingId;
      }

      id = R.id.order_details;
      TextView orderDetails = ViewBindings.findChildViewById(rootView, id);
      if (orderDetails == null) {
        break missingId;
      }

      id = R.id.item_total;
      TextView itemTotal = ViewBindings.findChildViewById(rootView, id);
      if (itemTotal == null) {
        break missingId;
      }

      id = R.id.l_fee;
      LinearLayout lFee = ViewBindings.findChildViewById(rootView, id);
      if (lFee == null) {
        break missingId;
      }

      id = R.id.l_discount;
      LinearLayout lDiscount = ViewBindings.findChildViewById(rootView, id);
      if (lDiscount == null) {
        break missingId;
      }

      id = R.id.tax_itemization;
      LinearLayout taxItemization = ViewBindings.findChildViewById(rootView, id);
      if (taxItemization == null) {
        break missingId;
      }

      id = R.id.estimated_total;
      TextView estimatedTotal = ViewBindings.findChildViewById(rootView, id);
      if (estimatedTotal == null) {
        break missingId;
      }

      id = R.id.taxes_not_included;
      View taxesNotIncluded = ViewBindings.findChildViewById(rootView, id);
      if (taxesNotIncluded == null) {
        break missingId;
      }

      id = R.id.disclaimer;
      TextView disclaimer = ViewBindings.findChildViewById(rootView, id);
      if (disclaimer == null) {
        break missingId;
      }

      id = R.id.l_reward_redemption;
      View lRewardRedemption = ViewBindings.findChildViewById(rootView, id);
      if (lRewardRedemption == null) {
        break missingId;
      }

      id = R.id.edit_reward_redemption;
      View editRewardRedemption = ViewBindings.findChildViewById(rootView, id);
      if (editRewardRedemption == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.update;
      View update = ViewBindings.findChildViewById(rootView, id);
      if (update == null) {
        break missingId;
      }

      // Casting rootView to ScrollView requires the caller to pass the layout's root itself. A
      // root of any other class throws ClassCastException here, even though every child lookup
      // succeeded.
      return new ContentReviewOrderBinding((ScrollView) rootView, store, detailsLabel, dateLabel, date, lLocation, locationLabel, location, infoLabel, name, phone, email, lDelivery, address1, address2, address3, safePlace, instructionsLabel, instructions, editOrderNotes, orderNotes, lBaggingType, baggingType, lOrderOtherAttributes, paymentIntro, paymentSummary, authMethod, orderDetails, itemTotal, lFee, lDiscount, taxItemization, estimatedTotal, taxesNotIncluded, disclaimer, lRewardRedemption, editRewardRedemption, recyclerView, update);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // shows a readable id rather than an int.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, in line with the fields' non-null contract. No binding is
    // returned in this case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

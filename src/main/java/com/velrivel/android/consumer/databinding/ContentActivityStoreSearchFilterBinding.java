/*
 * Binds the store search filter content: three service rows (delivery, drop off, pick up), each
 * made of a container, a title and a Switch, plus a distance label, a services container and a
 * save button, all under a LinearLayout root. The activity-level filter dialog binding calls bind
 * on its included section, and inflate also ends in bind. bind resolves all twelve children in a
 * fixed order, and construction fails on the first one missing.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentActivityStoreSearchFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The delivery, dropOff and pickUp containers each pair with the title and toggle fields that
   * follow them. The binding stores the three views separately and does not tie them together.
   */
  @NonNull
  public final LinearLayout delivery;

  @NonNull
  public final TextView deliveryTitle;

  @NonNull
  public final Switch deliveryToggle;

  @NonNull
  public final LinearLayout dropOff;

  @NonNull
  public final TextView dropOffTitle;

  @NonNull
  public final Switch dropOffToggle;

  @NonNull
  public final LinearLayout pickUp;

  @NonNull
  public final TextView pickUpTitle;

  @NonNull
  public final Switch pickUpToggle;

  @NonNull
  public final Button save;

  @NonNull
  public final TextView selectDistance;

  @NonNull
  public final LinearLayout services;

  private ContentActivityStoreSearchFilterBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout delivery, @NonNull TextView deliveryTitle, @NonNull Switch deliveryToggle, @NonNull LinearLayout dropOff, @NonNull TextView dropOffTitle, @NonNull Switch dropOffToggle, @NonNull LinearLayout pickUp, @NonNull TextView pickUpTitle, @NonNull Switch pickUpToggle, @NonNull Button save, @NonNull TextView selectDistance, @NonNull LinearLayout services) {
    this.rootView = rootView;
    this.delivery = delivery;
    this.deliveryTitle = deliveryTitle;
    this.deliveryToggle = deliveryToggle;
    this.dropOff = dropOff;
    this.dropOffTitle = dropOffTitle;
    this.dropOffToggle = dropOffToggle;
    this.pickUp = pickUp;
    this.pickUpTitle = pickUpTitle;
    this.pickUpToggle = pickUpToggle;
    this.save = save;
    this.selectDistance = selectDistance;
    this.services = services;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentActivityStoreSearchFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates standalone, with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentActivityStoreSearchFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params, and addView below
    // attaches it when attachToParent is true. A null parent with true fails there.
    View root = inflater.inflate(R.layout.content_activity_store_search_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentActivityStoreSearchFilterBinding bind(@NonNull View rootView) {
    int id;
    // Order is delivery, delivery_title, delivery_toggle, drop_off, drop_off_title,
    // drop_off_toggle, pick_up, pick_up_title, pick_up_toggle, save, select_distance, services.
    // For example, with drop_off_toggle and save both absent, id ends at drop_off_toggle and only
    // that one is reported.
    missingId: {
      id = R.id.delivery;
      LinearLayout delivery = ViewBindings.findChildViewById(rootView, id);
      if (delivery == null) {
        break missingId;
      }

      id = R.id.delivery_title;
      TextView deliveryTitle = ViewBindings.findChildViewById(rootView, id);
      if (deliveryTitle == null) {
        break missingId;
      }

      id = R.id.delivery_toggle;
      // Each toggle is declared as a platform Switch, so the view with this id must be a Switch
      // instance for the assignment to hold.
      Switch deliveryToggle = ViewBindings.findChildViewById(rootView, id);
      if (deliveryToggle == null) {
        break missingId;
      }

      id = R.id.drop_off;
      LinearLayout dropOff = ViewBindings.findChildViewById(rootView, id);
      if (dropOff == null) {
        break missingId;
      }

      id = R.id.drop_off_title;
      TextView dropOffTitle = ViewBindings.findChildViewById(rootView, id);
      if (dropOffTitle == null) {
        break missingId;
      }

      id = R.id.drop_off_toggle;
      Switch dropOffToggle = ViewBindings.findChildViewById(rootView, id);
      if (dropOffToggle == null) {
        break missingId;
      }

      id = R.id.pick_up;
      LinearLayout pickUp = ViewBindings.findChildViewById(rootView, id);
      if (pickUp == null) {
        break missingId;
      }

      id = R.id.pick_up_title;
      TextView pickUpTitle = ViewBindings.findChildViewById(rootView, id);
      if (pickUpTitle == null) {
        break missingId;
      }

      id = R.id.pick_up_toggle;
      Switch pickUpToggle = ViewBindings.findChildViewById(rootView, id);
      if (pickUpToggle == null) {
        break missingId;
      }

      // save is looked up after all nine service-row views but before select_distance and
      // services, even though it may sit below them on screen; only this order decides which
      // missing view is named.
      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.select_distance;
      TextView selectDistance = ViewBindings.findChildViewById(rootView, id);
      if (selectDistance == null) {
        break missingId;
      }

      id = R.id.services;
      LinearLayout services = ViewBindings.findChildViewById(rootView, id);
      if (services == null) {
        break missingId;
      }

      // Every one of the twelve lookups succeeded to reach this point, so no field of the new
      // instance is null.
      return new ContentActivityStoreSearchFilterBinding((LinearLayout) rootView, delivery, deliveryTitle, deliveryToggle, dropOff, dropOffTitle, dropOffToggle, pickUp, pickUpTitle, pickUpToggle, save, selectDistance, services);
    }
    // getResourceName converts the saved id into its package:type/entry name, so the message
    // points at the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

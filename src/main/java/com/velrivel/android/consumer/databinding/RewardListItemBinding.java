/*
 * Gives typed access to the seven text views of the reward_list_item layout, which is rooted in a
 * LinearLayout. The inflate overloads create the layout and call bind. bind finds each view by id
 * and constructs the binding only when none is missing; otherwise it throws with the missing
 * view's resource name.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class RewardListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView store;

  @NonNull
  public final TextView orderTotal;

  @NonNull
  public final TextView earned;

  @NonNull
  public final TextView redeemed;

  @NonNull
  public final TextView expirationDate;

  /**
   * Private; bind is the only caller and passes only views it has checked for null, which keeps
   * every public field non-null.
   */
  private RewardListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView date, @NonNull TextView status, @NonNull TextView store, @NonNull TextView orderTotal, @NonNull TextView earned, @NonNull TextView redeemed, @NonNull TextView expirationDate) {
    this.rootView = rootView;
    this.date = date;
    this.status = status;
    this.store = store;
    this.orderTotal = orderTotal;
    this.earned = earned;
    this.redeemed = redeemed;
    this.expirationDate = expirationDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates with no parent and no attaching; the caller places the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RewardListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps the returned view equal to the layout root that bind expects; a
    // true attachToParent then adds it to parent, which must not be null.
    View root = inflater.inflate(R.layout.reward_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup below records its id first, then breaks out of here on null, so the first
    // missing view in lookup order is the one reported: date is checked first and expirationDate
    // last.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.store;
      TextView store = ViewBindings.findChildViewById(rootView, id);
      if (store == null) {
        break missingId;
      }

      id = R.id.order_total;
      TextView orderTotal = ViewBindings.findChildViewById(rootView, id);
      if (orderTotal == null) {
        break missingId;
      }

      id = R.id.earned;
      TextView earned = ViewBindings.findChildViewById(rootView, id);
      if (earned == null) {
        break missingId;
      }

      id = R.id.redeemed;
      TextView redeemed = ViewBindings.findChildViewById(rootView, id);
      if (redeemed == null) {
        break missingId;
      }

      id = R.id.expiration_date;
      TextView expirationDate = ViewBindings.findChildViewById(rootView, id);
      if (expirationDate == null) {
        break missingId;
      }

      // All seven views were found; the cast needs the root itself to be a LinearLayout.
      return new RewardListItemBinding((LinearLayout) rootView, date, status, store, orderTotal, earned, redeemed, expirationDate);
    }
    // A resource name, for example one ending in id/order_total when that view is absent, makes
    // the NullPointerException message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

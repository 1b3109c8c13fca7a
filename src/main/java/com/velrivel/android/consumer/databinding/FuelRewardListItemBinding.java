/*
 * Wraps one row of the fuel_reward_list_item layout: a LinearLayout holding a divider view, date,
 * points balance, location and status texts, and an expiration text inside its own container. bind
 * requires all seven views and throws on the first absent one, so a row binding is either complete
 * or never created.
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

public final class FuelRewardListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as plain View, so a view of any class under the line id satisfies the lookup.
   */
  @NonNull
  public final View line;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView pointsBalance;

  @NonNull
  public final TextView location;

  @NonNull
  public final TextView status;

  /**
   * lExpiration and expiration are separate required views; both the container and the text inside
   * it are looked up.
   */
  @NonNull
  public final LinearLayout lExpiration;

  @NonNull
  public final TextView expiration;

  private FuelRewardListItemBinding(@NonNull LinearLayout rootView, @NonNull View line, @NonNull TextView date, @NonNull TextView pointsBalance, @NonNull TextView location, @NonNull TextView status, @NonNull LinearLayout lExpiration, @NonNull TextView expiration) {
    this.rootView = rootView;
    this.line = line;
    this.date = date;
    this.pointsBalance = pointsBalance;
    this.location = location;
    this.status = status;
    this.lExpiration = lExpiration;
    this.expiration = expiration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FuelRewardListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Used without a parent, the row root receives no parent-based layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FuelRewardListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it shapes the root's layout parameters. The attach itself happens
    // only in the addView branch below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fuel_reward_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FuelRewardListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup exits this labeled block with id set to the view that failed, skipping
    // the constructor.
    missingId: {
      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.points_balance;
      TextView pointsBalance = ViewBindings.findChildViewById(rootView, id);
      if (pointsBalance == null) {
        break missingId;
      }

      id = R.id.location;
      TextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.l_expiration;
      LinearLayout lExpiration = ViewBindings.findChildViewById(rootView, id);
      if (lExpiration == null) {
        break missingId;
      }

      id = R.id.expiration;
      TextView expiration = ViewBindings.findChildViewById(rootView, id);
      if (expiration == null) {
        break missingId;
      }

      // Casting to LinearLayout requires the row's root to be of that type.
      return new FuelRewardListItemBinding((LinearLayout) rootView, line, date, pointsBalance, location, status, lExpiration, expiration);
    }
    // For an absent status view, the message would end in com.velrivel.android.consumer:id/status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the reward_point_balance layout: inflate builds it, bind finds its three text views by id,
 * and the resulting binding exposes them along with the LinearLayout root. bind throws instead of
 * returning a partial binding, so callers never see a null field.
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

public final class RewardPointBalanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtMonth;

  @NonNull
  public final TextView txtExpires;

  @NonNull
  public final TextView txtPoints;

  private RewardPointBalanceBinding(@NonNull LinearLayout rootView, @NonNull TextView txtMonth, @NonNull TextView txtExpires, @NonNull TextView txtPoints) {
    this.rootView = rootView;
    this.txtMonth = txtMonth;
    this.txtExpires = txtExpires;
    this.txtPoints = txtPoints;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardPointBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RewardPointBalanceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the root stays the layout's own view; parent, if given, only supplies
    // LayoutParams unless attachToParent adds the view afterwards, which needs parent non-null.
    View root = inflater.inflate(R.layout.reward_point_balance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardPointBalanceBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so the error after the block can name it.
    int id;
    missingId: {
      // txt_month is checked first, so it is the one reported if several views are missing.
      id = R.id.txt_month;
      TextView txtMonth = ViewBindings.findChildViewById(rootView, id);
      if (txtMonth == null) {
        break missingId;
      }

      id = R.id.txt_expires;
      TextView txtExpires = ViewBindings.findChildViewById(rootView, id);
      if (txtExpires == null) {
        break missingId;
      }

      id = R.id.txt_points;
      TextView txtPoints = ViewBindings.findChildViewById(rootView, id);
      if (txtPoints == null) {
        break missingId;
      }

      return new RewardPointBalanceBinding((LinearLayout) rootView, txtMonth, txtExpires, txtPoints);
    }
    // With txt_points missing, for example, the message ends with a resource name ending in
    // id/txt_points.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

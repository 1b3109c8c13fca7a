/*
 * Binds the reward_redeemed_item layout, a LinearLayout with four text views. Inflating leads
 * straight into bind, which looks up name, description, quantity and value in that order. It
 * either builds the binding with all four or throws, naming the first one missing.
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

public final class RewardRedeemedItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final TextView value;

  /**
   * Reached only from bind after all four lookups succeeded, so no field is ever null.
   */
  private RewardRedeemedItemBinding(@NonNull LinearLayout rootView, @NonNull TextView name, @NonNull TextView description, @NonNull TextView quantity, @NonNull TextView value) {
    this.rootView = rootView;
    this.name = name;
    this.description = description;
    this.quantity = quantity;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardRedeemedItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RewardRedeemedItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root itself, which bind casts; adding it to parent
    // is a separate step that requires a non-null parent.
    View root = inflater.inflate(R.layout.reward_redeemed_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardRedeemedItemBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of here with id still set to the view it was looking for.
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.quantity;
      TextView quantity = ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // Casting needs the root to be a LinearLayout.
      return new RewardRedeemedItemBinding((LinearLayout) rootView, name, description, quantity, value);
    }
    // For example, a missing value view gives a name ending in id/value in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one balance entry row: a RelativeLayout root with two TextViews, balanceName and balance.
 * A row is inflated through inflate or attached to an existing view through bind. Either way bind
 * resolves both children, in that order, and throws naming the first that is missing.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class BalanceItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView balanceName;

  @NonNull
  public final TextView balance;

  private BalanceItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView balanceName, @NonNull TextView balance) {
    this.rootView = rootView;
    this.balanceName = balanceName;
    this.balance = balance;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BalanceItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Standalone inflation: no parent layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BalanceItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done manually below rather than by the inflater. It only happens when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.balance_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BalanceItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // balance_name is checked before balance; with both absent, the message names balance_name.
      id = R.id.balance_name;
      TextView balanceName = ViewBindings.findChildViewById(rootView, id);
      if (balanceName == null) {
        break missingId;
      }

      id = R.id.balance;
      TextView balance = ViewBindings.findChildViewById(rootView, id);
      if (balance == null) {
        break missingId;
      }

      // Unlike most of these bindings, the root here must be a RelativeLayout, or this cast throws
      // ClassCastException.
      return new BalanceItemBinding((RelativeLayout) rootView, balanceName, balance);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

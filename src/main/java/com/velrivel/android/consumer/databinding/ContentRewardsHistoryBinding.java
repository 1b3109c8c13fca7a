/*
 * Binds the rewards-history layout, a LinearLayout root with two LinearLayout children and a
 * RecyclerView, to final typed fields. inflate turns the layout into views and passes the root to
 * bind. bind finds l_balance, l_no_rewards and rewards_grid in that order, then builds the binding
 * through the private constructor. The first missing id stops bind with an exception, so a
 * returned binding never has a null field.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentRewardsHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lBalance;

  @NonNull
  public final LinearLayout lNoRewards;

  /**
   * bind only locates this RecyclerView. It sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView rewardsGrid;

  private ContentRewardsHistoryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lBalance, @NonNull LinearLayout lNoRewards, @NonNull RecyclerView rewardsGrid) {
    this.rootView = rootView;
    this.lBalance = lBalance;
    this.lNoRewards = lNoRewards;
    this.rewardsGrid = rewardsGrid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentRewardsHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentRewardsHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout's own root comes back. If attachToParent is true it
    // is added with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.content_rewards_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentRewardsHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that returns null breaks out here, with id still set to the id that was being
    // searched for.
    missingId: {
      id = R.id.l_balance;
      LinearLayout lBalance = ViewBindings.findChildViewById(rootView, id);
      if (lBalance == null) {
        break missingId;
      }

      id = R.id.l_no_rewards;
      LinearLayout lNoRewards = ViewBindings.findChildViewById(rootView, id);
      if (lNoRewards == null) {
        break missingId;
      }

      id = R.id.rewards_grid;
      RecyclerView rewardsGrid = ViewBindings.findChildViewById(rootView, id);
      if (rewardsGrid == null) {
        break missingId;
      }

      // rootView must be the LinearLayout root of this layout. A root of any other class throws
      // ClassCastException here.
      return new ContentRewardsHistoryBinding((LinearLayout) rootView, lBalance, lNoRewards, rewardsGrid);
    }
    // Example: if rewards_grid is absent, the first two lookups pass, id is left as
    // R.id.rewards_grid, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the rewards history content: a LinearLayout root holding a SwipeRefreshLayout, a balance
 * section, a no-rewards section and a RecyclerView grid of rewards. Here the refresh layout is a
 * child found by lookup rather than the root itself. bind resolves the four children in order, and
 * construction stops with an exception naming the first one it cannot find. The resulting object
 * only stores those references for callers.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentActivityRewardsHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Unlike the account content binding, this refresh container is a descendant of rootView, so the
   * two are different objects.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final LinearLayout lBalance;

  @NonNull
  public final LinearLayout lNoRewards;

  @NonNull
  public final RecyclerView rewardsGrid;

  private ContentActivityRewardsHistoryBinding(@NonNull LinearLayout rootView, @NonNull SwipeRefreshLayout swipeContainer, @NonNull LinearLayout lBalance, @NonNull LinearLayout lNoRewards, @NonNull RecyclerView rewardsGrid) {
    this.rootView = rootView;
    this.swipeContainer = swipeContainer;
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
  public static ContentActivityRewardsHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached tree with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentActivityRewardsHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation leaves the root unattached, and addView below attaches it only on request. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.content_activity_rewards_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentActivityRewardsHistoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run swipe_container, l_balance, l_no_rewards, rewards_grid. A missing refresh
      // container is therefore reported before any of the sections inside or beside it.
      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.l_balance;
      LinearLayout lBalance = ViewBindings.findChildViewById(rootView, id);
      if (lBalance == null) {
        break missingId;
      }

      // Both the balance and the no-rewards sections are required, even though only one of them
      // might be shown at a time; the layout must always contain both.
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

      // The root is cast to LinearLayout here; a different root type throws ClassCastException
      // rather than the missing-view error.
      return new ContentActivityRewardsHistoryBinding((LinearLayout) rootView, swipeContainer, lBalance, lNoRewards, rewardsGrid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

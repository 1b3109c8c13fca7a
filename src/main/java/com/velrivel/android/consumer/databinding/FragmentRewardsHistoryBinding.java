/*
 * Binds the rewards history layout: a LinearLayout root with a scroll view, a swipe-to-refresh
 * container and an included section that gets its own nested binding. inflate builds the tree from
 * R.layout.fragment_rewards_history and passes it to bind, which checks the three ids in order and
 * reports the first absent one by resource name.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class FragmentRewardsHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding rather than a View: bind hands the view found under content_rewards_history
   * to ContentRewardsHistoryBinding.bind and keeps what it returns.
   */
  @NonNull
  public final ContentRewardsHistoryBinding contentRewardsHistory;

  @NonNull
  public final ScrollView gridScrollview;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private FragmentRewardsHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull ContentRewardsHistoryBinding contentRewardsHistory,
      @NonNull ScrollView gridScrollview, @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.contentRewardsHistory = contentRewardsHistory;
    this.gridScrollview = gridScrollview;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRewardsHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRewardsHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent must be non-null when attachToParent is true, or
    // addView throws before bind runs.
    View root = inflater.inflate(R.layout.fragment_rewards_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRewardsHistoryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.content_rewards_history;
      View contentRewardsHistory = ViewBindings.findChildViewById(rootView, id);
      if (contentRewardsHistory == null) {
        break missingId;
      }
      // The nested bind runs right after its root is found and before grid_scrollview and
      // swipe_container are checked.
      ContentRewardsHistoryBinding binding_contentRewardsHistory = ContentRewardsHistoryBinding.bind(contentRewardsHistory);

      id = R.id.grid_scrollview;
      ScrollView gridScrollview = ViewBindings.findChildViewById(rootView, id);
      if (gridScrollview == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all three lookups succeed.
      return new FragmentRewardsHistoryBinding((LinearLayout) rootView, binding_contentRewardsHistory,
          gridScrollview, swipeContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

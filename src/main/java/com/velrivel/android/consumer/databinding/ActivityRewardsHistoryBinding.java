/*
 * Gives typed access to the activity_rewards_history layout: the toolbar, its title and an
 * included content layout wrapped in ContentActivityRewardsHistoryBinding. The inflate methods
 * create the tree and pass its root to bind, which searches under it by ID in the order toolbar,
 * title, content. Each view found is stored in a final field by the private constructor, while
 * getRoot returns the LinearLayout root. The first lookup that fails makes bind throw a
 * NullPointerException naming that view's ID.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ActivityRewardsHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final ContentActivityRewardsHistoryBinding contentActivityRewardsHistory;

  private ActivityRewardsHistoryBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle, @NonNull ContentActivityRewardsHistoryBinding contentActivityRewardsHistory) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.contentActivityRewardsHistory = contentActivityRewardsHistory;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRewardsHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root keeps no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRewardsHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps root as the layout's own root, which bind expects; with
    // attachToParent true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_rewards_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRewardsHistoryBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every failed lookup one exit, and id still holds the ID that was not
    // found.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.content_activity_rewards_history;
      View contentActivityRewardsHistory = ViewBindings.findChildViewById(rootView, id);
      if (contentActivityRewardsHistory == null) {
        break missingId;
      }
      // The included layout is bound last, only after both toolbar views were found, so an earlier
      // miss never reaches this call.
      ContentActivityRewardsHistoryBinding binding_contentActivityRewardsHistory = ContentActivityRewardsHistoryBinding.bind(contentActivityRewardsHistory);

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ActivityRewardsHistoryBinding((LinearLayout) rootView, toolbar, toolbarTitle, binding_contentActivityRewardsHistory);
    }
    // With only the content view missing, id is R.id.content_activity_rewards_history, and the
    // message ends with its name of the form package:id/content_activity_rewards_history.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

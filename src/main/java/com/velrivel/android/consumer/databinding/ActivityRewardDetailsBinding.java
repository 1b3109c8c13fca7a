/*
 * Binds the activity_reward_details layout: the toolbar, its title and an included content layout
 * exposed as contentRewardDetails. inflate creates the views and calls bind, which looks them up
 * by ID in that order, wraps the included one in ContentRewardDetailsBinding and stores all three
 * in final fields through the private constructor. If any lookup fails, bind throws a
 * NullPointerException with the missing view's resource name instead of returning a binding with
 * gaps.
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

public final class ActivityRewardDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final ContentRewardDetailsBinding contentRewardDetails;

  private ActivityRewardDetailsBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle, @NonNull ContentRewardDetailsBinding contentRewardDetails) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.contentRewardDetails = contentRewardDetails;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRewardDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRewardDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so root is the LinearLayout from the layout, which bind casts;
    // if attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_reward_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRewardDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup lets the single error path below report whichever view was
    // missing.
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

      id = R.id.content_reward_details;
      View contentRewardDetails = ViewBindings.findChildViewById(rootView, id);
      if (contentRewardDetails == null) {
        break missingId;
      }
      // The included view is bound only after the toolbar and title were found.
      ContentRewardDetailsBinding binding_contentRewardDetails = ContentRewardDetailsBinding.bind(contentRewardDetails);

      // Reached only with all three views; the cast fails with ClassCastException on a root that
      // is not a LinearLayout.
      return new ActivityRewardDetailsBinding((LinearLayout) rootView, toolbar, toolbarTitle, binding_contentRewardDetails);
    }
    // For example, a missing toolbar leaves id as R.id.toolbar, and the message ends with
    // package:id/toolbar in resource-name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the activity_review_order views: the toolbar, its title and an included
 * content layout wrapped in ContentReviewOrderBinding. The inflate methods create the tree and
 * pass the root to bind, which searches under it by ID in the order toolbar, title, content. Each
 * field is final and set once by the private constructor, and getRoot returns the LinearLayout
 * root. A view that is not found ends bind with a NullPointerException naming its resource ID.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

/** View binding of layout activity_review_order, written in the form of the generated ones. */
public final class ActivityReviewOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final ContentReviewOrderBinding contentReviewOrder;

  private ActivityReviewOrderBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle, @NonNull ContentReviewOrderBinding contentReviewOrder) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.contentReviewOrder = contentReviewOrder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReviewOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReviewOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps root as the layout root that bind searches; addView then
    // attaches it when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_review_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReviewOrderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first miss, and id still holds that ID when the break leaves this block.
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

      id = R.id.content_review_order;
      View contentReviewOrder = ViewBindings.findChildViewById(rootView, id);
      if (contentReviewOrder == null) {
        break missingId;
      }
      // The included layout is bound only after both toolbar views were found, since any earlier
      // miss has already left the block.
      ContentReviewOrderBinding binding_contentReviewOrder = ContentReviewOrderBinding.bind(contentReviewOrder);

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ActivityReviewOrderBinding((LinearLayout) rootView, toolbar, toolbarTitle, binding_contentReviewOrder);
    }
    // If only the content view is missing, id is R.id.content_review_order and the message ends
    // with its name of the form package:id/content_review_order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

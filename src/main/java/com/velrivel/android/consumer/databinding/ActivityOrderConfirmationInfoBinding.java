/*
 * Binds the activity_order_confirmation_info layout, whose LinearLayout root holds a toolbar, its
 * title and an included content section wrapped as ContentOrderConfirmationInfoBinding. Either
 * inflate overload inflates the layout and hands the root to bind, which checks the children in
 * the order toolbar, toolbar_title, content and builds the holder only when all three are present.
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

public final class ActivityOrderConfirmationInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final ContentOrderConfirmationInfoBinding contentOrderConfirmationInfo;

  private ActivityOrderConfirmationInfoBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle, @NonNull ContentOrderConfirmationInfoBinding contentOrderConfirmationInfo) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.contentOrderConfirmationInfo = contentOrderConfirmationInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderConfirmationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderConfirmationInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent but not attached by the inflater, so layout params come
    // from parent while the returned view stays the root; attachment, if asked for, is the addView
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_order_confirmation_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderConfirmationInfoBinding bind(@NonNull View rootView) {
    int id;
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

      id = R.id.content_order_confirmation_info;
      View contentOrderConfirmationInfo = ViewBindings.findChildViewById(rootView, id);
      if (contentOrderConfirmationInfo == null) {
        break missingId;
      }
      // Here the content section is checked and wrapped last, after both toolbar views; its
      // binding receives the included view, not rootView.
      ContentOrderConfirmationInfoBinding binding_contentOrderConfirmationInfo = ContentOrderConfirmationInfoBinding.bind(contentOrderConfirmationInfo);

      // rootView must be a LinearLayout, or this cast throws ClassCastException even after every
      // lookup succeeded.
      return new ActivityOrderConfirmationInfoBinding((LinearLayout) rootView, toolbar, toolbarTitle, binding_contentOrderConfirmationInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

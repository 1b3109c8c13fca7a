/*
 * Wraps the activity_forgot_password layout, a FrameLayout root holding one included section
 * exposed through its own binding. inflate builds the tree and calls bind, which requires that
 * section and throws an exception naming content_forgot_password if it is absent.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ActivityForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ContentForgotPasswordBinding contentForgotPassword;

  private ActivityForgotPasswordBinding(@NonNull FrameLayout rootView, @NonNull ContentForgotPasswordBinding contentForgotPassword) {
    this.rootView = rootView;
    this.contentForgotPassword = contentForgotPassword;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
    int id;
    // With a single required view, the labeled block has one exit to the error path, reached only
    // when the section is missing.
    missingId: {
      id = R.id.content_forgot_password;
      View contentForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (contentForgotPassword == null) {
        break missingId;
      }
      // Inner views of the section are reached through this nested binding rather than as fields
      // of this class.
      ContentForgotPasswordBinding binding_contentForgotPassword = ContentForgotPasswordBinding.bind(contentForgotPassword);

      return new ActivityForgotPasswordBinding((FrameLayout) rootView, binding_contentForgotPassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

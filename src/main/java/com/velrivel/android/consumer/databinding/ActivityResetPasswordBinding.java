/*
 * Binds the activity_reset_password layout, whose FrameLayout root holds one included layout.
 * inflate creates the views and passes the root to bind, which finds that included view by ID and
 * wraps it in ContentResetPasswordBinding, exposed as contentResetPassword.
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

public final class ActivityResetPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ContentResetPasswordBinding contentResetPassword;

  private ActivityResetPasswordBinding(@NonNull FrameLayout rootView, @NonNull ContentResetPasswordBinding contentResetPassword) {
    this.rootView = rootView;
    this.contentResetPassword = contentResetPassword;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without container layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false in this call so root is the FrameLayout from the layout, which bind needs; a
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResetPasswordBinding bind(@NonNull View rootView) {
    int id;
    // There is a single lookup, so any break here means the content_reset_password view was
    // missing.
    missingId: {
      id = R.id.content_reset_password;
      View contentResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (contentResetPassword == null) {
        break missingId;
      }
      ContentResetPasswordBinding binding_contentResetPassword = ContentResetPasswordBinding.bind(contentResetPassword);

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new ActivityResetPasswordBinding((FrameLayout) rootView, binding_contentResetPassword);
    }
    // The message gets the resource name of the missing ID, of the form
    // package:id/content_reset_password.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

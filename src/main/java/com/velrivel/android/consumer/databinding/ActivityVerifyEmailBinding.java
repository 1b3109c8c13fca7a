/*
 * Binds the email verification layout, whose FrameLayout root holds one included content section
 * with its own binding. inflate builds the view tree and passes it to bind. bind looks up that
 * single section, binds it and returns. If the section cannot be found, bind throws an exception
 * carrying its resource name.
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

public final class ActivityVerifyEmailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ContentVerifyEmailBinding contentVerifyEmail;

  private ActivityVerifyEmailBinding(@NonNull FrameLayout rootView, @NonNull ContentVerifyEmailBinding contentVerifyEmail) {
    this.rootView = rootView;
    this.contentVerifyEmail = contentVerifyEmail;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVerifyEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVerifyEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. The root is added to parent afterwards only on request, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_verify_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVerifyEmailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_verify_email;
      View contentVerifyEmail = ViewBindings.findChildViewById(rootView, id);
      if (contentVerifyEmail == null) {
        break missingId;
      }
      // Binding the included section here also checks that section's own required views, so one
      // call validates the whole nested layout.
      ContentVerifyEmailBinding binding_contentVerifyEmail = ContentVerifyEmailBinding.bind(contentVerifyEmail);

      // Assumes the layout's root is a FrameLayout; any other root type throws ClassCastException
      // at this cast.
      return new ActivityVerifyEmailBinding((FrameLayout) rootView, binding_contentVerifyEmail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the activity_authentication_screen layout, whose FrameLayout root holds one included
 * section exposed as its own nested binding. inflate builds the tree and passes the root to bind,
 * which requires that section to be present and otherwise throws an exception naming its ID.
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

public final class ActivityAuthenticationScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ContentAuthenticationBinding contentAuthentication;

  /**
   * Private, so instances come only from bind after the section is found.
   */
  private ActivityAuthenticationScreenBinding(@NonNull FrameLayout rootView, @NonNull ContentAuthenticationBinding contentAuthentication) {
    this.rootView = rootView;
    this.contentAuthentication = contentAuthentication;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthenticationScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthenticationScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_authentication_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthenticationScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_authentication;
      // Only one view is required here, so a failed lookup can only report content_authentication.
      View contentAuthentication = ViewBindings.findChildViewById(rootView, id);
      if (contentAuthentication == null) {
        break missingId;
      }
      ContentAuthenticationBinding binding_contentAuthentication = ContentAuthenticationBinding.bind(contentAuthentication);

      // The cast assumes the layout root is a FrameLayout; any other root type throws
      // ClassCastException.
      return new ActivityAuthenticationScreenBinding((FrameLayout) rootView, binding_contentAuthentication);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the activity_phone_validate layout: a LinearLayout root holding an included content
 * section, wrapped as ContentPhoneValidateBinding, and a toolbar. It keeps two child references
 * and no toolbar title, so bind makes only two lookups and builds the holder once both succeed.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ActivityPhoneValidateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentPhoneValidateBinding contentPhoneValidate;

  @NonNull
  public final Toolbar toolbar;

  private ActivityPhoneValidateBinding(@NonNull LinearLayout rootView, @NonNull ContentPhoneValidateBinding contentPhoneValidate, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentPhoneValidate = contentPhoneValidate;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhoneValidateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhoneValidateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root, so the inflated root rather than parent goes to bind;
    // the optional addView then needs a non-null parent or throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_phone_validate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhoneValidateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_phone_validate;
      View contentPhoneValidate = ViewBindings.findChildViewById(rootView, id);
      if (contentPhoneValidate == null) {
        break missingId;
      }
      // The included view is wrapped in its own binding before the toolbar lookup, so if that
      // wrapping throws, the toolbar is never checked.
      ContentPhoneValidateBinding binding_contentPhoneValidate = ContentPhoneValidateBinding.bind(contentPhoneValidate);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityPhoneValidateBinding((LinearLayout) rootView, binding_contentPhoneValidate, toolbar);
    }
    // Reached only by a break, with id naming whichever of the two lookups failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

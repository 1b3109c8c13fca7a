/*
 * Wraps the content_reset_password layout, whose root is a FrameLayout, with typed fields for two
 * text inputs, a submit button, a progress bar, an image and two text views. Callers get an
 * instance from inflate, which inflates and delegates to bind, or from bind on an existing tree.
 * bind resolves the seven children in order and throws on the first one missing. The binding reads
 * no input and changes no visibility, keeping only final references.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentResetPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * lDismiss is typed as a plain TextView. Any click handling is attached by the caller.
   */
  @NonNull
  public final TextView lDismiss;

  /**
   * The progress bar's visibility is left as the layout declares it, so the caller shows or hides
   * it around work it starts.
   */
  @NonNull
  public final ProgressBar lProgressBar;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView name;

  /**
   * Only the widget is exposed. Its text is neither read nor checked here, so the caller applies
   * any password rules.
   */
  @NonNull
  public final EditText newPassword;

  @NonNull
  public final EditText resetCode;

  @NonNull
  public final Button submit;

  private ContentResetPasswordBinding(@NonNull FrameLayout rootView, @NonNull TextView lDismiss, @NonNull ProgressBar lProgressBar, @NonNull ImageView logo, @NonNull TextView name, @NonNull EditText newPassword, @NonNull EditText resetCode, @NonNull Button submit) {
    this.rootView = rootView;
    this.lDismiss = lDismiss;
    this.lProgressBar = lProgressBar;
    this.logo = logo;
    this.name = name;
    this.newPassword = newPassword;
    this.resetCode = resetCode;
    this.submit = submit;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the FrameLayout root. The parent, if
    // given, only supplies layout params until addView runs.
    View root = inflater.inflate(R.layout.content_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentResetPasswordBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so after a break it holds the first missing view. Example:
    // with l_dismiss present and l_progress_bar absent, the exception names l_progress_bar and
    // logo is never looked up.
    missingId: {
      id = R.id.l_dismiss;
      TextView lDismiss = ViewBindings.findChildViewById(rootView, id);
      if (lDismiss == null) {
        break missingId;
      }

      id = R.id.l_progress_bar;
      ProgressBar lProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (lProgressBar == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.new_password;
      EditText newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.reset_code;
      EditText resetCode = ViewBindings.findChildViewById(rootView, id);
      if (resetCode == null) {
        break missingId;
      }

      id = R.id.submit;
      Button submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      // All seven references are non-null here. A root that is not a FrameLayout makes the cast
      // throw ClassCastException.
      return new ContentResetPasswordBinding((FrameLayout) rootView, lDismiss, lProgressBar, logo, name, newPassword, resetCode, submit);
    }
    // Converts the stopping id to its resource name for the exception message, so the caller never
    // gets a partly bound result.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

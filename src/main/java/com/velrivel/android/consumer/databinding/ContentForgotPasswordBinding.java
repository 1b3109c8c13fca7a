/*
 * Exposes six required views of the content_forgot_password layout under a FrameLayout root: an
 * EditText, two TextViews, a ProgressBar, an ImageView and a Button. inflate creates the layout
 * and passes its root to bind. bind looks up each view by ID and either constructs the binding or
 * throws, naming the first view not found.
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

public final class ContentForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextView lDismiss;

  @NonNull
  public final ProgressBar lProgressBar;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView name;

  @NonNull
  public final Button submit;

  /**
   * Private; reached only from bind after all six lookups have returned non-null views.
   */
  private ContentForgotPasswordBinding(@NonNull FrameLayout rootView, @NonNull EditText email, @NonNull TextView lDismiss, @NonNull ProgressBar lProgressBar, @NonNull ImageView logo, @NonNull TextView name, @NonNull Button submit) {
    this.rootView = rootView;
    this.email = email;
    this.lDismiss = lDismiss;
    this.lProgressBar = lProgressBar;
    this.logo = logo;
    this.name = name;
    this.submit = submit;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so nothing is attached and no parent supplies layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still lets the parent supply layout params. The explicit addView
    // afterwards means parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.content_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentForgotPasswordBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, so a break leaves id on the failed lookup. For
    // example, with email present but l_dismiss absent, the exception names l_dismiss and the four
    // later IDs go unchecked.
    missingId: {
      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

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

      id = R.id.submit;
      Button submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      // Requires the view passed to bind to be a FrameLayout, otherwise this cast throws
      // ClassCastException.
      return new ContentForgotPasswordBinding((FrameLayout) rootView, email, lDismiss, lProgressBar, logo, name, submit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

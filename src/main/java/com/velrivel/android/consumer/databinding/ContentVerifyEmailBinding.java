/*
 * Binds the verify-email layout to final typed fields, exposing an EditText, a Button, a
 * ProgressBar, an ImageView, a LinearLayout and three TextViews under a FrameLayout root. Callers
 * go through inflate, which passes the inflated root to bind. bind finds each child by id in a
 * fixed order and gives them to the private constructor. If any id is missing, bind throws naming
 * it, so every field of a returned binding is non-null.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentVerifyEmailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView dismiss;

  @NonNull
  public final TextView displayEmail;

  @NonNull
  public final LinearLayout lDismiss;

  /**
   * Despite the l prefix, this field is typed ProgressBar, and bind checks that class at the
   * lookup.
   */
  @NonNull
  public final ProgressBar lProgressBar;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView resendEmail;

  /**
   * Typed EditText, so callers can read and change the entered text without a cast. A view with
   * this id of another class fails in bind.
   */
  @NonNull
  public final EditText resetCode;

  /**
   * Typed Button. A Button subclass with this id is also accepted by the lookup.
   */
  @NonNull
  public final Button submit;

  private ContentVerifyEmailBinding(@NonNull FrameLayout rootView, @NonNull TextView dismiss, @NonNull TextView displayEmail, @NonNull LinearLayout lDismiss, @NonNull ProgressBar lProgressBar, @NonNull ImageView logo, @NonNull TextView resendEmail, @NonNull EditText resetCode, @NonNull Button submit) {
    this.rootView = rootView;
    this.dismiss = dismiss;
    this.displayEmail = displayEmail;
    this.lDismiss = lDismiss;
    this.lProgressBar = lProgressBar;
    this.logo = logo;
    this.resendEmail = resendEmail;
    this.resetCode = resetCode;
    this.submit = submit;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentVerifyEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentVerifyEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout's own root because nothing is attached during inflation. If
    // attachToParent is true, addView is called on parent, which must then be non-null.
    View root = inflater.inflate(R.layout.content_verify_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentVerifyEmailBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out of this block to the throw, leaving id set to the view that was
    // not found.
    missingId: {
      id = R.id.dismiss;
      TextView dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.display_email;
      TextView displayEmail = ViewBindings.findChildViewById(rootView, id);
      if (displayEmail == null) {
        break missingId;
      }

      id = R.id.l_dismiss;
      LinearLayout lDismiss = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.resend_email;
      TextView resendEmail = ViewBindings.findChildViewById(rootView, id);
      if (resendEmail == null) {
        break missingId;
      }

      id = R.id.reset_code;
      // The assignment casts to EditText. Any other class with this id throws ClassCastException
      // here rather than breaking to the throw.
      EditText resetCode = ViewBindings.findChildViewById(rootView, id);
      if (resetCode == null) {
        break missingId;
      }

      id = R.id.submit;
      Button submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      // Requires the FrameLayout root of this layout. A root of another class throws
      // ClassCastException after all children have been found.
      return new ContentVerifyEmailBinding((FrameLayout) rootView, dismiss, displayEmail, lDismiss, lProgressBar, logo, resendEmail, resetCode, submit);
    }
    // Example: if submit is the only absent view, the first seven lookups pass, id is R.id.submit,
    // and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

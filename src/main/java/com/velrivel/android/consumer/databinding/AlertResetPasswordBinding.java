/*
 * Binds the reset password alert layout: a LinearLayout root containing an ImageView named
 * resetCheck and a Button named resetContinue. inflate creates the view tree and then calls bind.
 * bind finds the two children in that order, and if either is absent it throws an exception that
 * names it.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class AlertResetPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView resetCheck;

  @NonNull
  public final Button resetContinue;

  private AlertResetPasswordBinding(@NonNull LinearLayout rootView, @NonNull ImageView resetCheck, @NonNull Button resetContinue) {
    this.rootView = rootView;
    this.resetCheck = resetCheck;
    this.resetContinue = resetContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving a free-standing root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root itself. It is added to parent afterwards only when
    // attachToParent is true, so a null parent with true fails at addView.
    View root = inflater.inflate(R.layout.alert_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertResetPasswordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // resetCheck is searched before resetContinue, so when both are absent the error reports
      // reset_check.
      id = R.id.reset_check;
      ImageView resetCheck = ViewBindings.findChildViewById(rootView, id);
      if (resetCheck == null) {
        break missingId;
      }

      id = R.id.reset_continue;
      Button resetContinue = ViewBindings.findChildViewById(rootView, id);
      if (resetContinue == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast; another root type throws ClassCastException
      // instead of the missing-view error.
      return new AlertResetPasswordBinding((LinearLayout) rootView, resetCheck, resetContinue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

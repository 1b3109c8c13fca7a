/*
 * Exposes three required views of the content_order_confirmation_info layout under a LinearLayout
 * root: two TextViews and a LinearLayout. inflate creates the layout and passes its root to bind.
 * bind resolves each view by ID and builds the instance only when none is missing. Otherwise it
 * throws with the first missing view's resource name.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentOrderConfirmationInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView phText;

  /**
   * Differs from the next field by one letter and in type: this LinearLayout comes from
   * R.id.cancellations, the TextView below from R.id.cancellation.
   */
  @NonNull
  public final LinearLayout cancellations;

  @NonNull
  public final TextView cancellation;

  private ContentOrderConfirmationInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView phText, @NonNull LinearLayout cancellations, @NonNull TextView cancellation) {
    this.rootView = rootView;
    this.phText = phText;
    this.cancellations = cancellations;
    this.cancellation = cancellation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentOrderConfirmationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentOrderConfirmationInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. Attaching is a separate step, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.content_order_confirmation_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentOrderConfirmationInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each ID is stored before its lookup, so a break leaves id on the failed view. With ph_text
    // found but cancellations missing, the message names cancellations and cancellation is never
    // checked.
    missingId: {
      id = R.id.ph_text;
      TextView phText = ViewBindings.findChildViewById(rootView, id);
      if (phText == null) {
        break missingId;
      }

      id = R.id.cancellations;
      LinearLayout cancellations = ViewBindings.findChildViewById(rootView, id);
      if (cancellations == null) {
        break missingId;
      }

      id = R.id.cancellation;
      TextView cancellation = ViewBindings.findChildViewById(rootView, id);
      if (cancellation == null) {
        break missingId;
      }

      // The view given to bind must be a LinearLayout, or this cast throws ClassCastException.
      return new ContentOrderConfirmationInfoBinding((LinearLayout) rootView, phText, cancellations, cancellation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

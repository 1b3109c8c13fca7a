/*
 * Binds the dialog_email_to layout, exposing its title text view and two TextInputEditText fields
 * with the ids recipient_name and recipient_email_address. inflate produces the view tree and
 * passes its root to bind. bind resolves the three ids in field order and returns a binding only
 * when all of them were found.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class DialogEmailToBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextInputEditText recipientName;

  @NonNull
  public final TextInputEditText recipientEmailAddress;

  private DialogEmailToBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextInputEditText recipientName, @NonNull TextInputEditText recipientEmailAddress) {
    this.rootView = rootView;
    this.title = title;
    this.recipientName = recipientName;
    this.recipientEmailAddress = recipientEmailAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEmailToBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEmailToBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout parameters; the actual add happens below. With
    // attachToParent true and a null parent, the call fails at addView.
    View root = inflater.inflate(R.layout.dialog_email_to, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEmailToBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.recipient_name;
      // The lookup is generic, so a view with this id that is not a TextInputEditText does not
      // give null. The assignment throws ClassCastException instead.
      TextInputEditText recipientName = ViewBindings.findChildViewById(rootView, id);
      if (recipientName == null) {
        break missingId;
      }

      id = R.id.recipient_email_address;
      TextInputEditText recipientEmailAddress = ViewBindings.findChildViewById(rootView, id);
      if (recipientEmailAddress == null) {
        break missingId;
      }

      return new DialogEmailToBinding((LinearLayout) rootView, title, recipientName, recipientEmailAddress);
    }
    // Reached only after a lookup failed. getResourceName turns the integer id into its
    // package:type/entry name so the message says which view is missing. For example, if only the
    // recipient_email_address view is absent, the message ends with that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

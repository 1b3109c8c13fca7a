/*
 * Binds the dialog_reorder_past_order layout: a title and two buttons with the ids
 * btn_current_list_checkout and btn_new_list_checkout. A caller gets the binding from inflate or
 * bind, then reads the three public fields. bind makes sure all three views exist before any
 * instance is returned.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class DialogReorderPastOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The two buttons are found only by their separate ids. If the ids were swapped in the layout,
   * these two fields would be swapped without any error.
   */
  @NonNull
  public final Button btnCurrentListCheckout;

  @NonNull
  public final Button btnNewListCheckout;

  @NonNull
  public final TextView title;

  private DialogReorderPastOrderBinding(@NonNull LinearLayout rootView, @NonNull Button btnCurrentListCheckout, @NonNull Button btnNewListCheckout, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnCurrentListCheckout = btnCurrentListCheckout;
    this.btnNewListCheckout = btnNewListCheckout;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReorderPastOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReorderPastOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attach is false here, the layout root is returned rather than the parent. The
    // explicit addView below gives the same tree as attaching during inflation.
    View root = inflater.inflate(R.layout.dialog_reorder_past_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReorderPastOrderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_current_list_checkout;
      Button btnCurrentListCheckout = ViewBindings.findChildViewById(rootView, id);
      if (btnCurrentListCheckout == null) {
        break missingId;
      }

      id = R.id.btn_new_list_checkout;
      Button btnNewListCheckout = ViewBindings.findChildViewById(rootView, id);
      if (btnNewListCheckout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogReorderPastOrderBinding((LinearLayout) rootView, btnCurrentListCheckout, btnNewListCheckout, title);
    }
    // The message uses the full resource name, so a missing title reports the title entry with its
    // package rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

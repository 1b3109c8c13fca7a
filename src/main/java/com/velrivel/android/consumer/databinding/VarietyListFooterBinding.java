/*
 * Binds the variety_list_footer layout, a LinearLayout with one text view under id variety_total;
 * bind builds the binding when that view exists and throws otherwise.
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

public final class VarietyListFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView varietyTotal;

  /**
   * Private; created only by bind once varietyTotal has been found.
   */
  private VarietyListFooterBinding(@NonNull LinearLayout rootView, @NonNull TextView varietyTotal) {
    this.rootView = rootView;
    this.varietyTotal = varietyTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VarietyListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VarietyListFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root rather than the parent because attaching is never requested from the
    // inflater; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.variety_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VarietyListFooterBinding bind(@NonNull View rootView) {
    int id;
    // The block has one lookup, so the only view an error can name is variety_total.
    missingId: {
      id = R.id.variety_total;
      TextView varietyTotal = ViewBindings.findChildViewById(rootView, id);
      if (varietyTotal == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast.
      return new VarietyListFooterBinding((LinearLayout) rootView, varietyTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

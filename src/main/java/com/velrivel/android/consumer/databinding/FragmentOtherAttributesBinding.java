/*
 * Wraps the fragment_other_attributes layout, whose LinearLayout root must contain one
 * LinearLayout with the l_other_attribute_fields ID. inflate creates the tree and passes it to
 * bind, which returns the binding when that child is found and throws otherwise.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class FragmentOtherAttributesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only required child. bind throws if it is absent, so this field is never null.
   */
  @NonNull
  public final LinearLayout lOtherAttributeFields;

  private FragmentOtherAttributesBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lOtherAttributeFields) {
    this.rootView = rootView;
    this.lOtherAttributeFields = lOtherAttributeFields;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOtherAttributesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOtherAttributesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent only supplies layout params. Adding to it happens explicitly when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_other_attributes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOtherAttributesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.l_other_attribute_fields;
      LinearLayout lOtherAttributeFields = ViewBindings.findChildViewById(rootView, id);
      if (lOtherAttributeFields == null) {
        break missingId;
      }

      // The root cast means the layout's top-level view must be a LinearLayout.
      return new FragmentOtherAttributesBinding((LinearLayout) rootView, lOtherAttributeFields);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With a single lookup, a failure here always names l_other_attribute_fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one nutrition_list_item row, a LinearLayout holding four texts named dvp, name, qty and
 * uom, and refuses to build the binding unless all four are found under the root.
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

public final class NutritionListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nutritionDvp;

  @NonNull
  public final TextView nutritionName;

  @NonNull
  public final TextView nutritionQty;

  @NonNull
  public final TextView nutritionUom;

  /**
   * Private, so instances come only from bind, where each text view has already been found.
   */
  private NutritionListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView nutritionDvp, @NonNull TextView nutritionName, @NonNull TextView nutritionQty, @NonNull TextView nutritionUom) {
    this.rootView = rootView;
    this.nutritionDvp = nutritionDvp;
    this.nutritionName = nutritionName;
    this.nutritionQty = nutritionQty;
    this.nutritionUom = nutritionUom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NutritionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating a detached row with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NutritionListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while refusing attachment keeps parent-based layout parameters on the root;
    // addView below performs the attach only when asked.
    View root = inflater.inflate(R.layout.nutrition_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NutritionListItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow the order nutrition_dvp, nutrition_name, nutrition_qty, nutrition_uom, and
    // the first one not found is the one reported.
    missingId: {
      id = R.id.nutrition_dvp;
      TextView nutritionDvp = ViewBindings.findChildViewById(rootView, id);
      if (nutritionDvp == null) {
        break missingId;
      }

      id = R.id.nutrition_name;
      TextView nutritionName = ViewBindings.findChildViewById(rootView, id);
      if (nutritionName == null) {
        break missingId;
      }

      id = R.id.nutrition_qty;
      TextView nutritionQty = ViewBindings.findChildViewById(rootView, id);
      if (nutritionQty == null) {
        break missingId;
      }

      id = R.id.nutrition_uom;
      TextView nutritionUom = ViewBindings.findChildViewById(rootView, id);
      if (nutritionUom == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root must be a LinearLayout for the
      // cast.
      return new NutritionListItemBinding((LinearLayout) rootView, nutritionDvp, nutritionName, nutritionQty, nutritionUom);
    }
    // An absent nutrition_uom view would produce a message ending in
    // com.velrivel.android.consumer:id/nutrition_uom.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_nutrition layout: a LinearLayout root holding five labels (calories, serving
 * size, servings per container and two warnings) and two LinearLayout containers. Either inflate
 * overload produces the view tree and passes it to bind. bind requires all seven children and
 * either returns a binding with every field set or throws on the first one missing.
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

public final class FragmentNutritionBinding implements ViewBinding {
  /**
   * The cast in bind fixes this type, so the layout's top-level view must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView calories;

  @NonNull
  public final LinearLayout lExtraNutrients;

  @NonNull
  public final LinearLayout lNutrients;

  /**
   * nutritionWarning and warning come from two different IDs, nutrition_warning and warning, and
   * bind requires both to be present.
   */
  @NonNull
  public final TextView nutritionWarning;

  @NonNull
  public final TextView servingSize;

  @NonNull
  public final TextView servingsPerContainer;

  @NonNull
  public final TextView warning;

  private FragmentNutritionBinding(@NonNull LinearLayout rootView, @NonNull TextView calories, @NonNull LinearLayout lExtraNutrients, @NonNull LinearLayout lNutrients, @NonNull TextView nutritionWarning, @NonNull TextView servingSize, @NonNull TextView servingsPerContainer, @NonNull TextView warning) {
    this.rootView = rootView;
    this.calories = calories;
    this.lExtraNutrients = lExtraNutrients;
    this.lNutrients = lNutrients;
    this.nutritionWarning = nutritionWarning;
    this.servingSize = servingSize;
    this.servingsPerContainer = servingsPerContainer;
    this.warning = warning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNutritionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNutritionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. Attaching is a separate addView, so
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.fragment_nutrition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNutritionBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is a single exit for every missing view. A break skips the remaining
    // lookups and the constructor call.
    missingId: {
      id = R.id.calories;
      TextView calories = ViewBindings.findChildViewById(rootView, id);
      if (calories == null) {
        break missingId;
      }

      id = R.id.l_extra_nutrients;
      LinearLayout lExtraNutrients = ViewBindings.findChildViewById(rootView, id);
      if (lExtraNutrients == null) {
        break missingId;
      }

      id = R.id.l_nutrients;
      LinearLayout lNutrients = ViewBindings.findChildViewById(rootView, id);
      if (lNutrients == null) {
        break missingId;
      }

      id = R.id.nutrition_warning;
      TextView nutritionWarning = ViewBindings.findChildViewById(rootView, id);
      if (nutritionWarning == null) {
        break missingId;
      }

      id = R.id.serving_size;
      TextView servingSize = ViewBindings.findChildViewById(rootView, id);
      if (servingSize == null) {
        break missingId;
      }

      id = R.id.servings_per_container;
      TextView servingsPerContainer = ViewBindings.findChildViewById(rootView, id);
      if (servingsPerContainer == null) {
        break missingId;
      }

      id = R.id.warning;
      TextView warning = ViewBindings.findChildViewById(rootView, id);
      if (warning == null) {
        break missingId;
      }

      // Only reached with all seven children found, so the new binding never has a null field.
      return new FragmentNutritionBinding((LinearLayout) rootView, calories, lExtraNutrients, lNutrients, nutritionWarning, servingSize, servingsPerContainer, warning);
    }
    // Example: with calories, l_extra_nutrients and l_nutrients present but nutrition_warning
    // absent, id equals R.id.nutrition_warning here, and the three later lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the activity_recipe_detail layout in a typed holder of its views. The inflate methods
 * build the view tree and hand its root to bind. bind looks up the included content layout, the
 * toolbar and the toolbar title by ID, then passes them to the private constructor, which stores
 * each in a final field. The included layout is wrapped in its own ContentRecipeDetailBinding, so
 * callers reach its views through recipeDetailLayout rather than through this class.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.velrivel.android.consumer.R;

public final class ActivityRecipeDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentRecipeDetailBinding recipeDetailLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private ActivityRecipeDetailBinding(@NonNull LinearLayout rootView, @NonNull ContentRecipeDetailBinding recipeDetailLayout, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.recipeDetailLayout = recipeDetailLayout;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecipeDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout parameters from a container, so use the
    // three-argument form when the root will sit inside one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecipeDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout's own root and bind can search
    // under it; parent only supplies layout parameters here. Attaching is done by hand below, and
    // with attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_recipe_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecipeDetailBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a break leaves this block it still holds the ID that
    // was not found; lookups run in this order and stop at the first miss.
    missingId: {
      id = R.id.recipe_detail_layout;
      View recipeDetailLayout = ViewBindings.findChildViewById(rootView, id);
      if (recipeDetailLayout == null) {
        break missingId;
      }
      // The nested binding is built before the toolbar is checked, so it runs even when a later
      // lookup fails.
      ContentRecipeDetailBinding binding_recipeDetailLayout = ContentRecipeDetailBinding.bind(recipeDetailLayout);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a LinearLayout.
      return new ActivityRecipeDetailBinding((LinearLayout) rootView, binding_recipeDetailLayout, toolbar, toolbarTitle);
    }
    // Reached only by a break: with the toolbar missing, id is R.id.toolbar and getResourceName
    // yields a name of the form package:id/toolbar, which ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

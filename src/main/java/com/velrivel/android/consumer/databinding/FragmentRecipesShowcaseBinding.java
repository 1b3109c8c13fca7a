/*
 * Gives typed access to the fragment_recipes_showcase layout: a LinearLayout root with two
 * RecyclerViews, a no-results label, a ProgressBar and a search EditText. inflate produces the
 * tree, and bind resolves the five children in a fixed order. It returns a fully populated binding
 * or throws on the first absent one.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.velrivel.android.consumer.R;

public final class FragmentRecipesShowcaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * departments and recipesGrid are both RecyclerViews. Only their IDs, departments and
   * recipes_grid, tell them apart.
   */
  @NonNull
  public final RecyclerView departments;

  /**
   * no_results is the same ID name used in fragment_in_store_offers, so it has the same R.id
   * value. Lookups stay within this root, so the two layouts do not collide.
   */
  @NonNull
  public final TextView noResults;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recipesGrid;

  @NonNull
  public final EditText searchField;

  private FragmentRecipesShowcaseBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView departments, @NonNull TextView noResults, @NonNull ProgressBar progress, @NonNull RecyclerView recipesGrid, @NonNull EditText searchField) {
    this.rootView = rootView;
    this.departments = departments;
    this.noResults = noResults;
    this.progress = progress;
    this.recipesGrid = recipesGrid;
    this.searchField = searchField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecipesShowcaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecipesShowcaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching. If attachToParent is true the addView below runs, so parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.fragment_recipes_showcase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecipesShowcaseBinding bind(@NonNull View rootView) {
    int id;
    // The order of lookups decides which ID an error reports when several are missing: departments
    // is checked first and search_field last.
    missingId: {
      id = R.id.departments;
      RecyclerView departments = ViewBindings.findChildViewById(rootView, id);
      if (departments == null) {
        break missingId;
      }

      id = R.id.no_results;
      TextView noResults = ViewBindings.findChildViewById(rootView, id);
      if (noResults == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recipes_grid;
      RecyclerView recipesGrid = ViewBindings.findChildViewById(rootView, id);
      if (recipesGrid == null) {
        break missingId;
      }

      id = R.id.search_field;
      EditText searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, since that is the type getRoot returns.
      return new FragmentRecipesShowcaseBinding((LinearLayout) rootView, departments, noResults, progress, recipesGrid, searchField);
    }
    // Example: if both progress and recipes_grid are missing, the break happens at progress, so
    // only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

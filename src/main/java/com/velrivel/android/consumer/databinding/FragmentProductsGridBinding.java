/*
 * Holds direct references to the views of the products grid layout so callers can reach them
 * without repeated id lookups. The constructor is private, so an instance comes only from inflate
 * or bind. inflate builds the view tree from R.layout.fragment_products_grid and hands its root to
 * bind. bind looks up each required child id in a fixed order, stops at the first one that is
 * absent, and throws with that id's resource name, so a returned instance has every field set.
 * getRoot returns the RelativeLayout that bind received.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.utils.SwipeMenuRecyclerView;

public final class FragmentProductsGridBinding implements ViewBinding {
  /**
   * The view given to bind, cast to RelativeLayout; it stays private and is reached only through
   * getRoot, while every child reference below is public and final so callers read them directly
   * after binding.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addFilter;

  @NonNull
  public final TextView clearAll;

  @NonNull
  public final TextView clearRecent;

  @NonNull
  public final RecyclerView didYouMeanRv;

  @NonNull
  public final LinearLayout emptyReorder;

  @NonNull
  public final TextView filters;

  @NonNull
  public final NestedScrollView gridScrollview;

  @NonNull
  public final ImageView iconFilters;

  @NonNull
  public final ImageView iconSort;

  @NonNull
  public final ImageView imgClearText;

  @NonNull
  public final LinearLayout lFilters;

  @NonNull
  public final LinearLayout lRecent;

  @NonNull
  public final LinearLayout lSearchDidYouMean;

  @NonNull
  public final LinearLayout lSearchSuggestions;

  @NonNull
  public final LinearLayout lSort;

  @NonNull
  public final LinearLayout lSuggestions;

  @NonNull
  public final LinearLayout lVariants;

  @NonNull
  public final LinearLayout loadingOverlay;

  @NonNull
  public final LinearLayout noResults;

  @NonNull
  public final ProgressBar pbLoadingIndicator;

  /**
   * Typed as the project's SwipeMenuRecyclerView rather than a plain RecyclerView, so the view
   * under products_grid must be that class or bind fails with a ClassCastException instead of the
   * missing-view exception.
   */
  @NonNull
  public final SwipeMenuRecyclerView productsGrid;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout rFilters;

  @NonNull
  public final RecyclerView recentRv;

  @NonNull
  public final AutoCompleteTextView searchField;

  @NonNull
  public final RelativeLayout searchFieldLayout;

  @NonNull
  public final ConstraintLayout searchLayout;

  @NonNull
  public final TextView sort;

  @NonNull
  public final RecyclerView suggestionsDepartmentsRv;

  @NonNull
  public final RecyclerView suggestonsRv;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final RecyclerView variantsRv;

  /**
   * Only reached from bind, after every lookup returned non-null; it stores the references as
   * given with no checks of its own, so the non-null guarantee comes from bind.
   */
  private FragmentProductsGridBinding(@NonNull RelativeLayout rootView, @NonNull TextView addFilter,
      @NonNull TextView clearAll, @NonNull TextView clearRecent, @NonNull RecyclerView didYouMeanRv,
      @NonNull LinearLayout emptyReorder, @NonNull TextView filters,
      @NonNull NestedScrollView gridScrollview, @NonNull ImageView iconFilters,
      @NonNull ImageView iconSort, @NonNull ImageView imgClearText, @NonNull LinearLayout lFilters,
      @NonNull LinearLayout lRecent, @NonNull LinearLayout lSearchDidYouMean,
      @NonNull LinearLayout lSearchSuggestions, @NonNull LinearLayout lSort,
      @NonNull LinearLayout lSuggestions, @NonNull LinearLayout lVariants,
      @NonNull LinearLayout loadingOverlay, @NonNull LinearLayout noResults,
      @NonNull ProgressBar pbLoadingIndicator, @NonNull SwipeMenuRecyclerView productsGrid,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout rFilters,
      @NonNull RecyclerView recentRv, @NonNull AutoCompleteTextView searchField,
      @NonNull RelativeLayout searchFieldLayout, @NonNull ConstraintLayout searchLayout,
      @NonNull TextView sort, @NonNull RecyclerView suggestionsDepartmentsRv,
      @NonNull RecyclerView suggestonsRv, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull RecyclerView variantsRv) {
    this.rootView = rootView;
    this.addFilter = addFilter;
    this.clearAll = clearAll;
    this.clearRecent = clearRecent;
    this.didYouMeanRv = didYouMeanRv;
    this.emptyReorder = emptyReorder;
    this.filters = filters;
    this.gridScrollview = gridScrollview;
    this.iconFilters = iconFilters;
    this.iconSort = iconSort;
    this.imgClearText = imgClearText;
    this.lFilters = lFilters;
    this.lRecent = lRecent;
    this.lSearchDidYouMean = lSearchDidYouMean;
    this.lSearchSuggestions = lSearchSuggestions;
    this.lSort = lSort;
    this.lSuggestions = lSuggestions;
    this.lVariants = lVariants;
    this.loadingOverlay = loadingOverlay;
    this.noResults = noResults;
    this.pbLoadingIndicator = pbLoadingIndicator;
    this.productsGrid = productsGrid;
    this.progressBar = progressBar;
    this.rFilters = rFilters;
    this.recentRv = recentRv;
    this.searchField = searchField;
    this.searchFieldLayout = searchFieldLayout;
    this.searchLayout = searchLayout;
    this.sort = sort;
    this.suggestionsDepartmentsRv = suggestionsDepartmentsRv;
    this.suggestonsRv = suggestonsRv;
    this.swipeContainer = swipeContainer;
    this.variantsRv = variantsRv;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, matching the cast made in bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_* attributes have no container to build layout params from,
   * and nothing is attached.
   */
  @NonNull
  public static FragmentProductsGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductsGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed so the inflater returns the inflated root itself rather than the
    // parent; parent is still used to build the root's layout params, and attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.fragment_products_grid, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing view is reported only after the root has already
    // been added to parent.
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, because the final constructor call casts it, and each child
   * found must have the class declared for its field.
   */
  @NonNull
  public static FragmentProductsGridBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      // id is reassigned before each lookup so that, on a break, it still holds the id that was
      // not found; for example, if add_filter is found but clear_all is not, id equals
      // R.id.clear_all on exit.
      id = R.id.add_filter;
      // findChildViewById searches below rootView and returns null when no view has the id; the
      // result is cast to the local's type, so a view of the wrong class throws ClassCastException
      // here rather than breaking out.
      TextView addFilter = ViewBindings.findChildViewById(rootView, id);
      if (addFilter == null) {
        break missingId;
      }

      id = R.id.clear_all;
      TextView clearAll = ViewBindings.findChildViewById(rootView, id);
      if (clearAll == null) {
        break missingId;
      }

      id = R.id.clearRecent;
      TextView clearRecent = ViewBindings.findChildViewById(rootView, id);
      if (clearRecent == null) {
        break missingId;
      }

      id = R.id.did_you_mean_rv;
      RecyclerView didYouMeanRv = ViewBindings.findChildViewById(rootView, id);
      if (didYouMeanRv == null) {
        break missingId;
      }

      id = R.id.empty_reorder;
      LinearLayout emptyReorder = ViewBindings.findChildViewById(rootView, id);
      if (emptyReorder == null) {
        break missingId;
      }

      id = R.id.filters;
      TextView filters = ViewBindings.findChildViewById(rootView, id);
      if (filters == null) {
        break missingId;
      }

      id = R.id.grid_scrollview;
      NestedScrollView gridScrollview = ViewBindings.findChildViewById(rootView, id);
      if (gridScrollview == null) {
        break missingId;
      }

      id = R.id.icon_filters;
      ImageView iconFilters = ViewBindings.findChildViewById(rootView, id);
      if (iconFilters == null) {
        break missingId;
      }

      id = R.id.icon_sort;
      ImageView iconSort = ViewBindings.findChildViewById(rootView, id);
      if (iconSort == null) {
        break missingId;
      }

      id = R.id.img_clear_text;
      ImageView imgClearText = ViewBindings.findChildViewById(rootView, id);
      if (imgClearText == null) {
        break missingId;
      }

      id = R.id.l_filters;
      LinearLayout lFilters = ViewBindings.findChildViewById(rootView, id);
      if (lFilters == null) {
        break missingId;
      }

      id = R.id.l_recent;
      LinearLayout lRecent = ViewBindings.findChildViewById(rootView, id);
      if (lRecent == null) {
        break missingId;
      }

      id = R.id.l_search_did_you_mean;
      LinearLayout lSearchDidYouMean = ViewBindings.findChildViewById(rootView, id);
      if (lSearchDidYouMean == null) {
        break missingId;
      }

      id = R.id.l_search_suggestions;
      LinearLayout lSearchSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (lSearchSuggestions == null) {
        break missingId;
      }

      id = R.id.l_sort;
      LinearLayout lSort = ViewBindings.findChildViewById(rootView, id);
      if (lSort == null) {
        break missingId;
      }

      id = R.id.l_suggestions;
      LinearLayout lSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (lSuggestions == null) {
        break missingId;
      }

      id = R.id.l_variants;
      LinearLayout lVariants = ViewBindings.findChildViewById(rootView, id);
      if (lVariants == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      LinearLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.no_results;
      LinearLayout noResults = ViewBindings.findChildViewById(rootView, id);
      if (noResults == null) {
        break missingId;
      }

      id = R.id.pb_loading_indicator;
      ProgressBar pbLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.products_grid;
      SwipeMenuRecyclerView productsGrid = ViewBindings.findChildViewById(rootView, id);
      if (productsGrid == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.r_filters;
      LinearLayout rFilters = ViewBindings.findChildViewById(rootView, id);
      if (rFilters == null) {
        break missingId;
      }

      id = R.id.recent_rv;
      RecyclerView recentRv = ViewBindings.findChildViewById(rootView, id);
      if (recentRv == null) {
        break missingId;
      }

      id = R.id.searchField;
      AutoCompleteTextView searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      id = R.id.search_field_layout;
      RelativeLayout searchFieldLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchFieldLayout == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      ConstraintLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.sort;
      TextView sort = ViewBindings.findChildViewById(rootView, id);
      if (sort == null) {
        break missingId;
      }

      id = R.id.suggestions_departments_rv;
      RecyclerView suggestionsDepartmentsRv = ViewBindings.findChildViewById(rootView, id);
      if (suggestionsDepartmentsRv == null) {
        break missingId;
      }

      id = R.id.suggestons_rv;
      RecyclerView suggestonsRv = ViewBindings.findChildViewById(rootView, id);
      if (suggestonsRv == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // variants_rv is checked last, so it is reported only when every earlier id was found.
      id = R.id.variants_rv;
      RecyclerView variantsRv = ViewBindings.findChildViewById(rootView, id);
      if (variantsRv == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast to RelativeLayout happens here, after
      // the lookups, so a root of another class passes every check and then throws
      // ClassCastException.
      return new FragmentProductsGridBinding((RelativeLayout) rootView, addFilter, clearAll,
          clearRecent, didYouMeanRv, emptyReorder, filters, gridScrollview, iconFilters, iconSort,
          imgClearText, lFilters, lRecent, lSearchDidYouMean, lSearchSuggestions, lSort,
          lSuggestions, lVariants, loadingOverlay, noResults, pbLoadingIndicator, productsGrid,
          progressBar, rFilters, recentRv, searchField, searchFieldLayout, searchLayout, sort,
          suggestionsDepartmentsRv, suggestonsRv, swipeContainer, variantsRv);
    }
    // getResourceName turns the numeric id into its full name, such as package:id/clear_all, so
    // the message names the layout id rather than a raw number; it throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers see the same exception type as an ordinary null
    // dereference; nothing is caught here and no partial binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

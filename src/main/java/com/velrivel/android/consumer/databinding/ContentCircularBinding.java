/*
 * Gives typed access to the children of the content_circular layout, whose root is a
 * RelativeLayout, so callers can reach the search field, the filter and sort controls, the two
 * recycler views, the progress views and the swipe container without repeated lookups. Both
 * inflate overloads inflate that layout and pass the root to bind. bind looks up each required
 * child by id and either builds the holder through the private constructor or throws, naming the
 * first id it could not find. Every field is final and set once, so a binding reflects the view
 * tree as it stood when bind ran.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.EndlessScrollView;
import com.velrivel.android.consumer.utils.AutofitGridRecyclerView;

/**
 * Implementing ViewBinding lets generic code fetch the root through getRoot without knowing which
 * layout this is.
 */
public final class ContentCircularBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addFilter;

  @NonNull
  public final AutofitGridRecyclerView circularGrid;

  @NonNull
  public final TextView clearAll;

  @NonNull
  public final RecyclerView departments;

  @NonNull
  public final TextView filters;

  @NonNull
  public final EndlessScrollView gridScrollview;

  @NonNull
  public final ImageView iconFilters;

  @NonNull
  public final ImageView iconSort;

  @NonNull
  public final ImageView imgClearText;

  @NonNull
  public final LinearLayout lFilters;

  @NonNull
  public final LinearLayout lSort;

  @NonNull
  public final TextView noResult;

  @NonNull
  public final ProgressBar pbLoadingIndicator;

  @NonNull
  public final LinearLayout progress;

  @NonNull
  public final ProgressBar progressBar4;

  @NonNull
  public final RelativeLayout rFilters;

  @NonNull
  public final AutoCompleteTextView searchField;

  @NonNull
  public final RelativeLayout searchLayout;

  @NonNull
  public final TextView sort;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * Private so that only bind creates instances, and bind calls it only after every lookup
   * succeeded, which is why each field can be marked non-null.
   */
  private ContentCircularBinding(@NonNull RelativeLayout rootView, @NonNull TextView addFilter,
      @NonNull AutofitGridRecyclerView circularGrid, @NonNull TextView clearAll,
      @NonNull RecyclerView departments, @NonNull TextView filters,
      @NonNull EndlessScrollView gridScrollview, @NonNull ImageView iconFilters,
      @NonNull ImageView iconSort, @NonNull ImageView imgClearText, @NonNull LinearLayout lFilters,
      @NonNull LinearLayout lSort, @NonNull TextView noResult,
      @NonNull ProgressBar pbLoadingIndicator, @NonNull LinearLayout progress,
      @NonNull ProgressBar progressBar4, @NonNull RelativeLayout rFilters,
      @NonNull AutoCompleteTextView searchField, @NonNull RelativeLayout searchLayout,
      @NonNull TextView sort, @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.addFilter = addFilter;
    this.circularGrid = circularGrid;
    this.clearAll = clearAll;
    this.departments = departments;
    this.filters = filters;
    this.gridScrollview = gridScrollview;
    this.iconFilters = iconFilters;
    this.iconSort = iconSort;
    this.imgClearText = imgClearText;
    this.lFilters = lFilters;
    this.lSort = lSort;
    this.noResult = noResult;
    this.pbLoadingIndicator = pbLoadingIndicator;
    this.progress = progress;
    this.progressBar4 = progressBar4;
    this.rFilters = rFilters;
    this.searchField = searchField;
    this.searchLayout = searchLayout;
    this.sort = sort;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the view bind was given, cast to RelativeLayout; after inflate this is the root of
    // the freshly inflated layout, not the parent.
    return rootView;
  }

  @NonNull
  public static ContentCircularBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing, so the caller must place the returned root
    // into a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentCircularBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false because inflating with true would
    // return the parent rather than the layout root, and bind must receive the layout root. When
    // attachToParent is true, parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.content_circular, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentCircularBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // Each step writes its id into id before searching, so a break out of this labeled block
    // leaves id holding exactly the id that failed. Lookups run in the listed order, so only the
    // first missing child is reported even if several are absent.
    missingId: {
      id = R.id.add_filter;
      // ViewBindings.findChildViewById searches the descendants of rootView, so the required views
      // may sit at any depth below the root.
      TextView addFilter = ViewBindings.findChildViewById(rootView, id);
      if (addFilter == null) {
        break missingId;
      }

      id = R.id.circular_grid;
      // A custom grid type; if the layout declares a different class under this id, the assignment
      // fails with a ClassCastException rather than taking the missing-view path.
      AutofitGridRecyclerView circularGrid = ViewBindings.findChildViewById(rootView, id);
      if (circularGrid == null) {
        break missingId;
      }

      id = R.id.clear_all;
      TextView clearAll = ViewBindings.findChildViewById(rootView, id);
      if (clearAll == null) {
        break missingId;
      }

      id = R.id.departments;
      RecyclerView departments = ViewBindings.findChildViewById(rootView, id);
      if (departments == null) {
        break missingId;
      }

      id = R.id.filters;
      TextView filters = ViewBindings.findChildViewById(rootView, id);
      if (filters == null) {
        break missingId;
      }

      id = R.id.grid_scrollview;
      EndlessScrollView gridScrollview = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.l_sort;
      LinearLayout lSort = ViewBindings.findChildViewById(rootView, id);
      if (lSort == null) {
        break missingId;
      }

      id = R.id.no_result;
      TextView noResult = ViewBindings.findChildViewById(rootView, id);
      if (noResult == null) {
        break missingId;
      }

      id = R.id.pb_loading_indicator;
      ProgressBar pbLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressBar4;
      ProgressBar progressBar4 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar4 == null) {
        break missingId;
      }

      id = R.id.r_filters;
      RelativeLayout rFilters = ViewBindings.findChildViewById(rootView, id);
      if (rFilters == null) {
        break missingId;
      }

      id = R.id.searchField;
      AutoCompleteTextView searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      id = R.id.search_layout;
      RelativeLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.sort;
      TextView sort = ViewBindings.findChildViewById(rootView, id);
      if (sort == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null. The cast throws ClassCastException
      // if bind is handed a root that is not a RelativeLayout.
      return new ContentCircularBinding((RelativeLayout) rootView, addFilter, circularGrid,
          clearAll, departments, filters, gridScrollview, iconFilters, iconSort, imgClearText,
          lFilters, lSort, noResult, pbLoadingIndicator, progress, progressBar4, rFilters,
          searchField, searchLayout, sort, swipeContainer);
    }
    // Reached only through a break. getResourceName gives the package:type/entry form, so a
    // missing clear_all yields a message ending in id/clear_all, which points straight at the
    // layout entry to check.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that catch missing views must catch that type;
    // nothing is returned partially bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

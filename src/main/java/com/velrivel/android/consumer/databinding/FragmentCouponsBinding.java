/*
 * Binds the fragment_coupons layout, a RelativeLayout root with twenty-six required children.
 * These include a searchField, a coupon_grid RecyclerView, a grid_scrollview, a swipe_container,
 * filter and sort views, and the progress, l_not_found, l_no_coupons_available and unable_to_load
 * layouts with a retry button. inflate builds the tree and passes its root to bind. bind looks up
 * each id in alphabetical order of the field names and builds the binding only once all are found,
 * so every field is non-null on any instance. A single missing view makes bind throw, naming that
 * id.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

public final class FragmentCouponsBinding implements ViewBinding {
  /**
   * bind casts the inflated root to a RelativeLayout, so the layout's root element must remain a
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addFilter;

  @NonNull
  public final TextView checkBackLater;

  @NonNull
  public final TextView clearAll;

  @NonNull
  public final Button clearSearchBtn;

  @NonNull
  public final RecyclerView couponGrid;

  @NonNull
  public final TextView filters;

  /**
   * The view with the grid_scrollview id must be an EndlessScrollView or a subclass of it;
   * otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final EndlessScrollView gridScrollview;

  @NonNull
  public final TextView guestSignIn;

  @NonNull
  public final ImageView imgClearText;

  @NonNull
  public final LinearLayout lFilters;

  @NonNull
  public final LinearLayout lNoCouponsAvailable;

  @NonNull
  public final LinearLayout lNotFound;

  @NonNull
  public final LinearLayout lSort;

  /**
   * This field is typed RelativeLayout, as is rFilters. The lookup fails with ClassCastException
   * if the layout uses another widget under this id.
   */
  @NonNull
  public final RelativeLayout lblSpecialOffers;

  @NonNull
  public final TextView noCouponsTitle;

  @NonNull
  public final LinearLayout progress;

  /**
   * The name matches the layout id progressBar4 exactly, so renaming that id in the layout also
   * requires changing the lookup in bind.
   */
  @NonNull
  public final ProgressBar progressBar4;

  @NonNull
  public final RelativeLayout rFilters;

  @NonNull
  public final Button retry;

  /**
   * As an AutoCompleteTextView, it can show suggestions from an adapter that a caller supplies;
   * bind only locates it.
   */
  @NonNull
  public final AutoCompleteTextView searchField;

  @NonNull
  public final TextView sort;

  /**
   * The lookup only finds this SwipeRefreshLayout; no refresh listener is set on it here.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView tryAllCoupons;

  @NonNull
  public final TextView txtNoCouponsAvailable;

  @NonNull
  public final TextView txtSpecialOffers;

  @NonNull
  public final LinearLayout unableToLoad;

  private FragmentCouponsBinding(@NonNull RelativeLayout rootView, @NonNull TextView addFilter, @NonNull TextView checkBackLater, @NonNull TextView clearAll, @NonNull Button clearSearchBtn, @NonNull RecyclerView couponGrid, @NonNull TextView filters, @NonNull EndlessScrollView gridScrollview, @NonNull TextView guestSignIn, @NonNull ImageView imgClearText, @NonNull LinearLayout lFilters, @NonNull LinearLayout lNoCouponsAvailable, @NonNull LinearLayout lNotFound, @NonNull LinearLayout lSort, @NonNull RelativeLayout lblSpecialOffers, @NonNull TextView noCouponsTitle, @NonNull LinearLayout progress, @NonNull ProgressBar progressBar4, @NonNull RelativeLayout rFilters, @NonNull Button retry, @NonNull AutoCompleteTextView searchField, @NonNull TextView sort, @NonNull SwipeRefreshLayout swipeContainer, @NonNull TextView tryAllCoupons, @NonNull TextView txtNoCouponsAvailable, @NonNull TextView txtSpecialOffers, @NonNull LinearLayout unableToLoad) {
    this.rootView = rootView;
    this.addFilter = addFilter;
    this.checkBackLater = checkBackLater;
    this.clearAll = clearAll;
    this.clearSearchBtn = clearSearchBtn;
    this.couponGrid = couponGrid;
    this.filters = filters;
    this.gridScrollview = gridScrollview;
    this.guestSignIn = guestSignIn;
    this.imgClearText = imgClearText;
    this.lFilters = lFilters;
    this.lNoCouponsAvailable = lNoCouponsAvailable;
    this.lNotFound = lNotFound;
    this.lSort = lSort;
    this.lblSpecialOffers = lblSpecialOffers;
    this.noCouponsTitle = noCouponsTitle;
    this.progress = progress;
    this.progressBar4 = progressBar4;
    this.rFilters = rFilters;
    this.retry = retry;
    this.searchField = searchField;
    this.sort = sort;
    this.swipeContainer = swipeContainer;
    this.tryAllCoupons = tryAllCoupons;
    this.txtNoCouponsAvailable = txtNoCouponsAvailable;
    this.txtSpecialOffers = txtSpecialOffers;
    this.unableToLoad = unableToLoad;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root with its concrete RelativeLayout type, so RelativeLayout methods need no
    // cast.
    return rootView;
  }

  @NonNull
  public static FragmentCouponsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller gets a detached root whose layout_
    // attributes were not applied because there was no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCouponsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately after inflating so that the returned view is the layout root. A
    // given parent still supplies layout parameters, and it must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_coupons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCouponsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block stands in for twenty-six nested ifs: each failed check breaks out with id
    // still set to the failed lookup. If only l_sort is missing, the first twelve lookups succeed,
    // the thirteenth breaks out, and the error names l_sort.
    missingId: {
      id = R.id.add_filter;
      TextView addFilter = ViewBindings.findChildViewById(rootView, id);
      if (addFilter == null) {
        break missingId;
      }

      id = R.id.check_back_later;
      TextView checkBackLater = ViewBindings.findChildViewById(rootView, id);
      if (checkBackLater == null) {
        break missingId;
      }

      id = R.id.clear_all;
      TextView clearAll = ViewBindings.findChildViewById(rootView, id);
      if (clearAll == null) {
        break missingId;
      }

      id = R.id.clear_search_btn;
      Button clearSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearSearchBtn == null) {
        break missingId;
      }

      id = R.id.coupon_grid;
      RecyclerView couponGrid = ViewBindings.findChildViewById(rootView, id);
      if (couponGrid == null) {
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

      id = R.id.guest_sign_in;
      TextView guestSignIn = ViewBindings.findChildViewById(rootView, id);
      if (guestSignIn == null) {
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

      id = R.id.l_no_coupons_available;
      LinearLayout lNoCouponsAvailable = ViewBindings.findChildViewById(rootView, id);
      if (lNoCouponsAvailable == null) {
        break missingId;
      }

      id = R.id.l_not_found;
      LinearLayout lNotFound = ViewBindings.findChildViewById(rootView, id);
      if (lNotFound == null) {
        break missingId;
      }

      id = R.id.l_sort;
      LinearLayout lSort = ViewBindings.findChildViewById(rootView, id);
      if (lSort == null) {
        break missingId;
      }

      id = R.id.lbl_special_offers;
      RelativeLayout lblSpecialOffers = ViewBindings.findChildViewById(rootView, id);
      if (lblSpecialOffers == null) {
        break missingId;
      }

      id = R.id.no_coupons_title;
      TextView noCouponsTitle = ViewBindings.findChildViewById(rootView, id);
      if (noCouponsTitle == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // This id and searchField are the only camelCase ids looked up here. Each id must be written
      // exactly as it is declared in the layout.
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

      id = R.id.retry;
      Button retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.searchField;
      AutoCompleteTextView searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      id = R.id.sort;
      TextView sort = ViewBindings.findChildViewById(rootView, id);
      if (sort == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      // ViewBindings.findChildViewById searches the whole subtree of each child of the root, so
      // nested views such as this one are found at any depth. The root itself is never matched.
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.try_all_coupons;
      TextView tryAllCoupons = ViewBindings.findChildViewById(rootView, id);
      if (tryAllCoupons == null) {
        break missingId;
      }

      id = R.id.txt_no_coupons_available;
      TextView txtNoCouponsAvailable = ViewBindings.findChildViewById(rootView, id);
      if (txtNoCouponsAvailable == null) {
        break missingId;
      }

      id = R.id.txt_special_offers;
      TextView txtSpecialOffers = ViewBindings.findChildViewById(rootView, id);
      if (txtSpecialOffers == null) {
        break missingId;
      }

      id = R.id.unable_to_load;
      LinearLayout unableToLoad = ViewBindings.findChildViewById(rootView, id);
      if (unableToLoad == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups returned a view. The one failure left at this
      // point is the cast: a root that is not a RelativeLayout throws ClassCastException.
      return new FragmentCouponsBinding((RelativeLayout) rootView, addFilter, checkBackLater, clearAll, clearSearchBtn, couponGrid, filters, gridScrollview, guestSignIn, imgClearText, lFilters, lNoCouponsAvailable, lNotFound, lSort, lblSpecialOffers, noCouponsTitle, progress, progressBar4, rFilters, retry, searchField, sort, swipeContainer, tryAllCoupons, txtNoCouponsAvailable, txtSpecialOffers, unableToLoad);
    }
    // Resolves the failed integer id to its package:type/entry name for the message. The exception
    // thrown is a NullPointerException, so callers that want to handle a missing view must catch
    // that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the fragment_home layout, so callers reach them through
 * fields instead of repeated id lookups. Both inflate overloads inflate the layout and hand its
 * root to bind. bind fetches every required child by id in a fixed order and passes them all to
 * the private constructor. The first missing view stops the lookups and raises a
 * NullPointerException naming that view's resource, so an instance exists only when all
 * thirty-four lookups succeeded. getRoot returns the FrameLayout the lookups started from.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.utils.WrapContentHeightViewPager;
import com.velrivel.android.consumer.utils.indicator.CirclePageIndicator;
import com.google.android.material.textview.MaterialTextView;

/**
 * Implementing ViewBinding lets generic code reach the root through getRoot without knowing which
 * layout this is.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * bind receives the root as a plain View and casts it only after every child lookup has passed,
   * so a root that is not a FrameLayout fails with ClassCastException at that late point.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public view below is final and set once by the constructor. bind refuses to construct
   * when any lookup returns null, so none of these fields is null on a built instance.
   */
  @NonNull
  public final LinearLayout bannerHome;

  @NonNull
  public final Button checkIn;

  @NonNull
  public final TextView checkinTitle;

  @NonNull
  public final TextView clearRecent;

  @NonNull
  public final RecyclerView departments;

  @NonNull
  public final RecyclerView didYouMeanRv;

  @NonNull
  public final ImageView fulfillmentType;

  @NonNull
  public final ImageView imgClearText;

  @NonNull
  public final CirclePageIndicator indicator;

  @NonNull
  public final LinearLayout lRecent;

  @NonNull
  public final LinearLayout lSearchDidYouMean;

  @NonNull
  public final LinearLayout lSearchSuggestions;

  @NonNull
  public final LinearLayout lSlider;

  @NonNull
  public final LinearLayout lSuggestions;

  @NonNull
  public final SwipeRefreshLayout lSwipeRefresh;

  @NonNull
  public final LinearLayout lVariants;

  @NonNull
  public final MaterialTextView msgScanPrompt;

  @NonNull
  public final RelativeLayout orderCheckin;

  @NonNull
  public final RecyclerView orderCheckinRecycler;

  @NonNull
  public final ProgressBar pbLoadingIndicator;

  @NonNull
  public final RecyclerView productsCollection;

  @NonNull
  public final LinearLayout progressbar;

  @NonNull
  public final RecyclerView recentRv;

  @NonNull
  public final ImageView rightArrow;

  @NonNull
  public final LinearLayout scanGoPrompt;

  @NonNull
  public final AutoCompleteTextView searchField;

  @NonNull
  public final ConstraintLayout searchLayout;

  @NonNull
  public final TextView siteBanner;

  @NonNull
  public final WrapContentHeightViewPager sliderViewPager;

  @NonNull
  public final TextView storeName;

  @NonNull
  public final RecyclerView suggestionsDepartmentsRv;

  @NonNull
  public final RecyclerView suggestonsRv;

  @NonNull
  public final MaterialTextView titleScanPrompt;

  @NonNull
  public final RecyclerView variantsRv;

  /**
   * Private, so instances come only from bind, where every argument has already been checked to be
   * non-null. Each parameter maps one to one onto the field of the same name.
   */
  private FragmentHomeBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bannerHome,
      @NonNull Button checkIn, @NonNull TextView checkinTitle, @NonNull TextView clearRecent,
      @NonNull RecyclerView departments, @NonNull RecyclerView didYouMeanRv,
      @NonNull ImageView fulfillmentType, @NonNull ImageView imgClearText,
      @NonNull CirclePageIndicator indicator, @NonNull LinearLayout lRecent,
      @NonNull LinearLayout lSearchDidYouMean, @NonNull LinearLayout lSearchSuggestions,
      @NonNull LinearLayout lSlider, @NonNull LinearLayout lSuggestions,
      @NonNull SwipeRefreshLayout lSwipeRefresh, @NonNull LinearLayout lVariants,
      @NonNull MaterialTextView msgScanPrompt, @NonNull RelativeLayout orderCheckin,
      @NonNull RecyclerView orderCheckinRecycler, @NonNull ProgressBar pbLoadingIndicator,
      @NonNull RecyclerView productsCollection, @NonNull LinearLayout progressbar,
      @NonNull RecyclerView recentRv, @NonNull ImageView rightArrow,
      @NonNull LinearLayout scanGoPrompt, @NonNull AutoCompleteTextView searchField,
      @NonNull ConstraintLayout searchLayout, @NonNull TextView siteBanner,
      @NonNull WrapContentHeightViewPager sliderViewPager, @NonNull TextView storeName,
      @NonNull RecyclerView suggestionsDepartmentsRv, @NonNull RecyclerView suggestonsRv,
      @NonNull MaterialTextView titleScanPrompt, @NonNull RecyclerView variantsRv) {
    this.rootView = rootView;
    this.bannerHome = bannerHome;
    this.checkIn = checkIn;
    this.checkinTitle = checkinTitle;
    this.clearRecent = clearRecent;
    this.departments = departments;
    this.didYouMeanRv = didYouMeanRv;
    this.fulfillmentType = fulfillmentType;
    this.imgClearText = imgClearText;
    this.indicator = indicator;
    this.lRecent = lRecent;
    this.lSearchDidYouMean = lSearchDidYouMean;
    this.lSearchSuggestions = lSearchSuggestions;
    this.lSlider = lSlider;
    this.lSuggestions = lSuggestions;
    this.lSwipeRefresh = lSwipeRefresh;
    this.lVariants = lVariants;
    this.msgScanPrompt = msgScanPrompt;
    this.orderCheckin = orderCheckin;
    this.orderCheckinRecycler = orderCheckinRecycler;
    this.pbLoadingIndicator = pbLoadingIndicator;
    this.productsCollection = productsCollection;
    this.progressbar = progressbar;
    this.recentRv = recentRv;
    this.rightArrow = rightArrow;
    this.scanGoPrompt = scanGoPrompt;
    this.searchField = searchField;
    this.searchLayout = searchLayout;
    this.siteBanner = siteBanner;
    this.sliderViewPager = sliderViewPager;
    this.storeName = storeName;
    this.suggestionsDepartmentsRv = suggestionsDepartmentsRv;
    this.suggestonsRv = suggestonsRv;
    this.titleScanPrompt = titleScanPrompt;
    this.variantsRv = variantsRv;
  }

  /**
   * Returns the stored root itself, with no new lookup, so repeated calls give the same view.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so LayoutInflater applies no parent layout parameters to the root and the
   * root is not attached; the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is then called on
   * it.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is supplied only so LayoutInflater can build layout params for the root.
    // Attachment stays false because inflating with attachment returns the parent rather than the
    // new view, and bind needs the inflated root.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      // Adding happens before bind, so if a child view is missing the exception is thrown after
      // the root is already in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root view, including one inflated elsewhere. Nothing is cached, so binding the
   * same root twice gives two instances holding the same view objects.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each successful lookup falls through to the next, and reaching the return means all
    // succeeded. Any break skips the return and lands at the throw with id still holding the
    // failed lookup's value.
    missingId: {
      // The lookup order decides the error message. If both banner_home and variants_rv are
      // absent, only banner_home is reported, because the first null ends the search.
      id = R.id.banner_home;
      // findChildViewById searches below rootView, and its generic return type is inferred from
      // the local's declared type. A view with this id but a different class fails with
      // ClassCastException, not with the missing-view message.
      LinearLayout bannerHome = ViewBindings.findChildViewById(rootView, id);
      if (bannerHome == null) {
        break missingId;
      }

      id = R.id.check_in;
      Button checkIn = ViewBindings.findChildViewById(rootView, id);
      if (checkIn == null) {
        break missingId;
      }

      id = R.id.checkin_title;
      TextView checkinTitle = ViewBindings.findChildViewById(rootView, id);
      if (checkinTitle == null) {
        break missingId;
      }

      id = R.id.clearRecent;
      TextView clearRecent = ViewBindings.findChildViewById(rootView, id);
      if (clearRecent == null) {
        break missingId;
      }

      id = R.id.departments;
      RecyclerView departments = ViewBindings.findChildViewById(rootView, id);
      if (departments == null) {
        break missingId;
      }

      id = R.id.did_you_mean_rv;
      RecyclerView didYouMeanRv = ViewBindings.findChildViewById(rootView, id);
      if (didYouMeanRv == null) {
        break missingId;
      }

      id = R.id.fulfillment_type;
      ImageView fulfillmentType = ViewBindings.findChildViewById(rootView, id);
      if (fulfillmentType == null) {
        break missingId;
      }

      id = R.id.img_clear_text;
      ImageView imgClearText = ViewBindings.findChildViewById(rootView, id);
      if (imgClearText == null) {
        break missingId;
      }

      id = R.id.indicator;
      CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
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

      id = R.id.l_slider;
      LinearLayout lSlider = ViewBindings.findChildViewById(rootView, id);
      if (lSlider == null) {
        break missingId;
      }

      id = R.id.l_suggestions;
      LinearLayout lSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (lSuggestions == null) {
        break missingId;
      }

      id = R.id.l_swipe_refresh;
      SwipeRefreshLayout lSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (lSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.l_variants;
      LinearLayout lVariants = ViewBindings.findChildViewById(rootView, id);
      if (lVariants == null) {
        break missingId;
      }

      id = R.id.msg_scan_prompt;
      MaterialTextView msgScanPrompt = ViewBindings.findChildViewById(rootView, id);
      if (msgScanPrompt == null) {
        break missingId;
      }

      id = R.id.order_checkin;
      RelativeLayout orderCheckin = ViewBindings.findChildViewById(rootView, id);
      if (orderCheckin == null) {
        break missingId;
      }

      id = R.id.order_checkin_recycler;
      RecyclerView orderCheckinRecycler = ViewBindings.findChildViewById(rootView, id);
      if (orderCheckinRecycler == null) {
        break missingId;
      }

      id = R.id.pb_loading_indicator;
      ProgressBar pbLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.products_collection;
      RecyclerView productsCollection = ViewBindings.findChildViewById(rootView, id);
      if (productsCollection == null) {
        break missingId;
      }

      id = R.id.progressbar;
      LinearLayout progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.recent_rv;
      RecyclerView recentRv = ViewBindings.findChildViewById(rootView, id);
      if (recentRv == null) {
        break missingId;
      }

      id = R.id.right_arrow;
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      id = R.id.scan_go_prompt;
      LinearLayout scanGoPrompt = ViewBindings.findChildViewById(rootView, id);
      if (scanGoPrompt == null) {
        break missingId;
      }

      // The R.id constant must match the layout's android:id exactly. This one and searchLayout
      // are camel case while most others use underscores.
      id = R.id.searchField;
      AutoCompleteTextView searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      ConstraintLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.site_banner;
      TextView siteBanner = ViewBindings.findChildViewById(rootView, id);
      if (siteBanner == null) {
        break missingId;
      }

      id = R.id.slider_view_pager;
      WrapContentHeightViewPager sliderViewPager = ViewBindings.findChildViewById(rootView, id);
      if (sliderViewPager == null) {
        break missingId;
      }

      id = R.id.store_name;
      TextView storeName = ViewBindings.findChildViewById(rootView, id);
      if (storeName == null) {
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

      id = R.id.title_scan_prompt;
      MaterialTextView titleScanPrompt = ViewBindings.findChildViewById(rootView, id);
      if (titleScanPrompt == null) {
        break missingId;
      }

      // Last lookup; once it passes, every local declared in this block is non-null.
      id = R.id.variants_rv;
      RecyclerView variantsRv = ViewBindings.findChildViewById(rootView, id);
      if (variantsRv == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order. Many neighbours share a
      // type, such as the RecyclerViews and LinearLayouts, so a swap would still compile but put
      // views into the wrong fields.
      return new FragmentHomeBinding((FrameLayout) rootView, bannerHome, checkIn, checkinTitle,
          clearRecent, departments, didYouMeanRv, fulfillmentType, imgClearText, indicator, lRecent,
          lSearchDidYouMean, lSearchSuggestions, lSlider, lSuggestions, lSwipeRefresh, lVariants,
          msgScanPrompt, orderCheckin, orderCheckinRecycler, pbLoadingIndicator, productsCollection,
          progressbar, recentRv, rightArrow, scanGoPrompt, searchField, searchLayout, siteBanner,
          sliderViewPager, storeName, suggestionsDepartmentsRv, suggestonsRv, titleScanPrompt,
          variantsRv);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name, for example one ending in id/banner_home, so the message names the view instead of a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no try block. A layout that drops any required id
    // fails here at bind time rather than leaving a null field for later code to trip on.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

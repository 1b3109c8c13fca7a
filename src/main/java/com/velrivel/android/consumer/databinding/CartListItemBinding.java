/*
 * Binds the views of one cart list row, whose root is a LinearLayout, to typed final fields so
 * callers can reach each child without their own findViewById calls. A caller either inflates the
 * layout through one of the two inflate methods, which both end in bind, or passes an already
 * inflated row straight to bind. bind looks up each required child id in a fixed order inside a
 * labelled block. It then either builds the binding through the private constructor or, at the
 * first id it cannot find, throws a NullPointerException naming that id. Once built, the binding
 * holds only final references, so each field points at the same view for the life of the object.
 */
package com.velrivel.android.consumer.databinding;

import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

/**
 * Final, and bind is its only path to construction, so an instance exists only after every one of
 * its child lookups has returned a non-null view.
 */
public final class CartListItemBinding implements androidx.viewbinding.ViewBinding {
  /**
   * Kept private and exposed through getRoot; typed as LinearLayout because bind casts the passed
   * root to that class before calling the constructor.
   */
  @androidx.annotation.NonNull
  private final android.widget.LinearLayout rootView;

  @androidx.annotation.NonNull
  public final android.widget.ImageView check;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout checkOverlay;

  /**
   * A Material Components indicator rather than a platform ProgressBar, so code that drives it
   * uses that library's API; crossProgress and progressBar below are plain ProgressBar views.
   */
  @androidx.annotation.NonNull
  public final com.google.android.material.progressindicator.CircularProgressIndicator clippableCircularProgressIndicator;

  @androidx.annotation.NonNull
  public final android.widget.TextView couponClip;

  @androidx.annotation.NonNull
  public final android.widget.TextView couponClipped;

  @androidx.annotation.NonNull
  public final android.widget.TextView couponName;

  @androidx.annotation.NonNull
  public final android.widget.ProgressBar crossProgress;

  @androidx.annotation.NonNull
  public final android.widget.TextView disclaimer;

  @androidx.annotation.NonNull
  public final android.widget.ImageView image;

  @androidx.annotation.NonNull
  public final android.widget.ImageView imgClippableCheck;

  @androidx.annotation.NonNull
  public final android.widget.ImageView imgClippableOfferTag;

  @androidx.annotation.NonNull
  public final android.widget.ImageView imgOfferCheck;

  @androidx.annotation.NonNull
  public final android.widget.ImageView imgOfferTag;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout lCheck;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout lClippedCoupon;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout lItemQuantity;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout lQuantity;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout linearSubstitution;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout linearVarieties;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout llClippableOfferProximity;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout llOfferProximity;

  @androidx.annotation.NonNull
  public final android.widget.TextView name;

  @androidx.annotation.NonNull
  public final android.widget.TextView notAvailable;

  @androidx.annotation.NonNull
  public final android.widget.TextView note;

  @androidx.annotation.NonNull
  public final com.google.android.material.progressindicator.CircularProgressIndicator offerCircularProgressIndicator;

  @androidx.annotation.NonNull
  public final android.widget.TextView price;

  @androidx.annotation.NonNull
  public final android.widget.RelativeLayout product;

  @androidx.annotation.NonNull
  public final android.widget.ProgressBar progressBar;

  /**
   * A RelativeLayout container, not a number or text: quantity is the TextView, while lQuantity
   * and lItemQuantity are separate LinearLayouts, so choose the field by its type when setting
   * text or visibility.
   */
  @androidx.annotation.NonNull
  public final android.widget.RelativeLayout qty;

  @androidx.annotation.NonNull
  public final android.widget.ImageView qtyAdd;

  @androidx.annotation.NonNull
  public final android.widget.TextView qtyLabel;

  @androidx.annotation.NonNull
  public final android.widget.RelativeLayout qtyMenu;

  @androidx.annotation.NonNull
  public final android.widget.ImageView qtyRemove;

  @androidx.annotation.NonNull
  public final android.widget.TextView qtySize;

  @androidx.annotation.NonNull
  public final android.widget.ImageView qtySubtract;

  @androidx.annotation.NonNull
  public final android.widget.TextView quantity;

  @androidx.annotation.NonNull
  public final android.widget.ImageView remove;

  @androidx.annotation.NonNull
  public final android.widget.RelativeLayout rlClippableCircularIndicator;

  @androidx.annotation.NonNull
  public final android.widget.RelativeLayout rlOfferCircularIndicator;

  /**
   * A TextView whose name differs by one letter from salesPrice, which is a LinearLayout; setText
   * needs this field, not that one.
   */
  @androidx.annotation.NonNull
  public final android.widget.TextView salePrice;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout salesPrice;

  @androidx.annotation.NonNull
  public final android.widget.TextView selectStore;

  @androidx.annotation.NonNull
  public final android.widget.TextView size;

  @androidx.annotation.NonNull
  public final android.widget.TextView sizeRatioDesc;

  @androidx.annotation.NonNull
  public final android.widget.TextView substitution;

  @androidx.annotation.NonNull
  public final android.widget.TextView taxLabel;

  @androidx.annotation.NonNull
  public final android.widget.TextView totalDisplay;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvCouponClaimed;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvOfferClaimed;

  @androidx.annotation.NonNull
  public final android.widget.TextView varieties;

  /**
   * Private, so instances come only from bind; the NonNull markings hold because bind passes only
   * references it has already checked against null, plus a root it has cast.
   */
  private CartListItemBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView,
      @androidx.annotation.NonNull android.widget.ImageView check,
      @androidx.annotation.NonNull android.widget.LinearLayout checkOverlay,
      @androidx.annotation.NonNull com.google.android.material.progressindicator.CircularProgressIndicator clippableCircularProgressIndicator,
      @androidx.annotation.NonNull android.widget.TextView couponClip,
      @androidx.annotation.NonNull android.widget.TextView couponClipped,
      @androidx.annotation.NonNull android.widget.TextView couponName,
      @androidx.annotation.NonNull android.widget.ProgressBar crossProgress,
      @androidx.annotation.NonNull android.widget.TextView disclaimer,
      @androidx.annotation.NonNull android.widget.ImageView image,
      @androidx.annotation.NonNull android.widget.ImageView imgClippableCheck,
      @androidx.annotation.NonNull android.widget.ImageView imgClippableOfferTag,
      @androidx.annotation.NonNull android.widget.ImageView imgOfferCheck,
      @androidx.annotation.NonNull android.widget.ImageView imgOfferTag,
      @androidx.annotation.NonNull android.widget.LinearLayout lCheck,
      @androidx.annotation.NonNull android.widget.LinearLayout lClippedCoupon,
      @androidx.annotation.NonNull android.widget.LinearLayout lItemQuantity,
      @androidx.annotation.NonNull android.widget.LinearLayout lQuantity,
      @androidx.annotation.NonNull android.widget.LinearLayout linearSubstitution,
      @androidx.annotation.NonNull android.widget.LinearLayout linearVarieties,
      @androidx.annotation.NonNull android.widget.LinearLayout llClippableOfferProximity,
      @androidx.annotation.NonNull android.widget.LinearLayout llOfferProximity,
      @androidx.annotation.NonNull android.widget.TextView name,
      @androidx.annotation.NonNull android.widget.TextView notAvailable,
      @androidx.annotation.NonNull android.widget.TextView note,
      @androidx.annotation.NonNull com.google.android.material.progressindicator.CircularProgressIndicator offerCircularProgressIndicator,
      @androidx.annotation.NonNull android.widget.TextView price,
      @androidx.annotation.NonNull android.widget.RelativeLayout product,
      @androidx.annotation.NonNull android.widget.ProgressBar progressBar,
      @androidx.annotation.NonNull android.widget.RelativeLayout qty,
      @androidx.annotation.NonNull android.widget.ImageView qtyAdd,
      @androidx.annotation.NonNull android.widget.TextView qtyLabel,
      @androidx.annotation.NonNull android.widget.RelativeLayout qtyMenu,
      @androidx.annotation.NonNull android.widget.ImageView qtyRemove,
      @androidx.annotation.NonNull android.widget.TextView qtySize,
      @androidx.annotation.NonNull android.widget.ImageView qtySubtract,
      @androidx.annotation.NonNull android.widget.TextView quantity,
      @androidx.annotation.NonNull android.widget.ImageView remove,
      @androidx.annotation.NonNull android.widget.RelativeLayout rlClippableCircularIndicator,
      @androidx.annotation.NonNull android.widget.RelativeLayout rlOfferCircularIndicator,
      @androidx.annotation.NonNull android.widget.TextView salePrice,
      @androidx.annotation.NonNull android.widget.LinearLayout salesPrice,
      @androidx.annotation.NonNull android.widget.TextView selectStore,
      @androidx.annotation.NonNull android.widget.TextView size,
      @androidx.annotation.NonNull android.widget.TextView sizeRatioDesc,
      @androidx.annotation.NonNull android.widget.TextView substitution,
      @androidx.annotation.NonNull android.widget.TextView taxLabel,
      @androidx.annotation.NonNull android.widget.TextView totalDisplay,
      @androidx.annotation.NonNull android.widget.TextView tvCouponClaimed,
      @androidx.annotation.NonNull android.widget.TextView tvOfferClaimed,
      @androidx.annotation.NonNull android.widget.TextView varieties) {
    // Arguments are matched by position, so adding or reordering a view means changing the
    // parameter list, these assignments and the call in bind together; swapping two arguments of
    // the same type, such as two TextViews, still compiles and wires the wrong view to a field.
    this.rootView = rootView;
    this.check = check;
    this.checkOverlay = checkOverlay;
    this.clippableCircularProgressIndicator = clippableCircularProgressIndicator;
    this.couponClip = couponClip;
    this.couponClipped = couponClipped;
    this.couponName = couponName;
    this.crossProgress = crossProgress;
    this.disclaimer = disclaimer;
    this.image = image;
    this.imgClippableCheck = imgClippableCheck;
    this.imgClippableOfferTag = imgClippableOfferTag;
    this.imgOfferCheck = imgOfferCheck;
    this.imgOfferTag = imgOfferTag;
    this.lCheck = lCheck;
    this.lClippedCoupon = lClippedCoupon;
    this.lItemQuantity = lItemQuantity;
    this.lQuantity = lQuantity;
    this.linearSubstitution = linearSubstitution;
    this.linearVarieties = linearVarieties;
    this.llClippableOfferProximity = llClippableOfferProximity;
    this.llOfferProximity = llOfferProximity;
    this.name = name;
    this.notAvailable = notAvailable;
    this.note = note;
    this.offerCircularProgressIndicator = offerCircularProgressIndicator;
    this.price = price;
    this.product = product;
    this.progressBar = progressBar;
    this.qty = qty;
    this.qtyAdd = qtyAdd;
    this.qtyLabel = qtyLabel;
    this.qtyMenu = qtyMenu;
    this.qtyRemove = qtyRemove;
    this.qtySize = qtySize;
    this.qtySubtract = qtySubtract;
    this.quantity = quantity;
    this.remove = remove;
    this.rlClippableCircularIndicator = rlClippableCircularIndicator;
    this.rlOfferCircularIndicator = rlOfferCircularIndicator;
    this.salePrice = salePrice;
    this.salesPrice = salesPrice;
    this.selectStore = selectStore;
    this.size = size;
    this.sizeRatioDesc = sizeRatioDesc;
    this.substitution = substitution;
    this.taxLabel = taxLabel;
    this.totalDisplay = totalDisplay;
    this.tvCouponClaimed = tvCouponClaimed;
    this.tvOfferClaimed = tvOfferClaimed;
    this.varieties = varieties;
  }

  /**
   * Narrows the ViewBinding return type from View to LinearLayout, so callers can use LinearLayout
   * methods on the row without a cast.
   */
  @Override
  @androidx.annotation.NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching; with a null parent LayoutInflater builds no
   * layout params for the root, so the root's layout_ attributes from the XML are ignored and the
   * row takes whatever params its eventual parent assigns.
   */
  @androidx.annotation.NonNull
  public static CartListItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies layout params for the inflated root even when attachToParent is
   * false, which is the usual way to inflate a list row that the list will attach itself.
   */
  @androidx.annotation.NonNull
  public static CartListItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
    // Always passes false so LayoutInflater returns the inflated row itself instead of the parent,
    // since the row is the view bind must receive; attaching, when asked for, happens on the next
    // lines.
    android.view.View root = inflater.inflate(R.layout.cart_list_item, parent, false);
    // attachToParent true needs a non-null parent, because addView is then called on it and a null
    // parent throws NullPointerException at this point.
    if (attachToParent) {
      // Adds the row as the last child of parent before bind runs, so if bind then throws for a
      // missing id, the row is already attached.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Does no inflating; it works on any view whose subtree carries the expected ids, including one
   * inflated elsewhere or reused by a list adapter. Each of the 50 lookups searches under
   * rootView, and the first miss ends the search.
   */
  @androidx.annotation.NonNull
  public static CartListItemBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
    // Declared before the block and reassigned before every lookup, so after a break it still
    // holds the id that was not found, and the error path below can name it.
    int id;
    // The labelled block ends in one of two ways: the return after all lookups succeed, or a break
    // on the first null. Code after the block therefore runs only on failure.
    missingId: {
      id = R.id.check;
      // findChildViewById is generic in its return type, so this assignment casts to ImageView; a
      // view that exists with this id but has another class throws ClassCastException here rather
      // than taking the missing-id path.
      android.widget.ImageView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      // Lookup order decides the error: if both check_overlay and note are missing, this break
      // fires first and the message names check_overlay, never note.
      id = R.id.check_overlay;
      android.widget.LinearLayout checkOverlay = ViewBindings.findChildViewById(rootView, id);
      if (checkOverlay == null) {
        break missingId;
      }

      id = R.id.clippable_circular_progress_indicator;
      com.google.android.material.progressindicator.CircularProgressIndicator clippableCircularProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (clippableCircularProgressIndicator == null) {
        break missingId;
      }

      id = R.id.coupon_clip;
      android.widget.TextView couponClip = ViewBindings.findChildViewById(rootView, id);
      if (couponClip == null) {
        break missingId;
      }

      id = R.id.coupon_clipped;
      android.widget.TextView couponClipped = ViewBindings.findChildViewById(rootView, id);
      if (couponClipped == null) {
        break missingId;
      }

      id = R.id.coupon_name;
      android.widget.TextView couponName = ViewBindings.findChildViewById(rootView, id);
      if (couponName == null) {
        break missingId;
      }

      id = R.id.cross_progress;
      android.widget.ProgressBar crossProgress = ViewBindings.findChildViewById(rootView, id);
      if (crossProgress == null) {
        break missingId;
      }

      id = R.id.disclaimer;
      android.widget.TextView disclaimer = ViewBindings.findChildViewById(rootView, id);
      if (disclaimer == null) {
        break missingId;
      }

      id = R.id.image;
      android.widget.ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.img_clippable_check;
      android.widget.ImageView imgClippableCheck = ViewBindings.findChildViewById(rootView, id);
      if (imgClippableCheck == null) {
        break missingId;
      }

      id = R.id.img_clippable_offer_tag;
      android.widget.ImageView imgClippableOfferTag = ViewBindings.findChildViewById(rootView, id);
      if (imgClippableOfferTag == null) {
        break missingId;
      }

      id = R.id.img_offer_check;
      android.widget.ImageView imgOfferCheck = ViewBindings.findChildViewById(rootView, id);
      if (imgOfferCheck == null) {
        break missingId;
      }

      id = R.id.img_offer_tag;
      android.widget.ImageView imgOfferTag = ViewBindings.findChildViewById(rootView, id);
      if (imgOfferTag == null) {
        break missingId;
      }

      id = R.id.l_check;
      android.widget.LinearLayout lCheck = ViewBindings.findChildViewById(rootView, id);
      if (lCheck == null) {
        break missingId;
      }

      id = R.id.l_clipped_coupon;
      android.widget.LinearLayout lClippedCoupon = ViewBindings.findChildViewById(rootView, id);
      if (lClippedCoupon == null) {
        break missingId;
      }

      id = R.id.l_item_quantity;
      android.widget.LinearLayout lItemQuantity = ViewBindings.findChildViewById(rootView, id);
      if (lItemQuantity == null) {
        break missingId;
      }

      id = R.id.l_quantity;
      android.widget.LinearLayout lQuantity = ViewBindings.findChildViewById(rootView, id);
      if (lQuantity == null) {
        break missingId;
      }

      id = R.id.linear_substitution;
      android.widget.LinearLayout linearSubstitution = ViewBindings.findChildViewById(rootView, id);
      if (linearSubstitution == null) {
        break missingId;
      }

      id = R.id.linear_varieties;
      android.widget.LinearLayout linearVarieties = ViewBindings.findChildViewById(rootView, id);
      if (linearVarieties == null) {
        break missingId;
      }

      id = R.id.ll_clippable_offer_proximity;
      android.widget.LinearLayout llClippableOfferProximity = ViewBindings.findChildViewById(rootView, id);
      if (llClippableOfferProximity == null) {
        break missingId;
      }

      id = R.id.ll_offer_proximity;
      android.widget.LinearLayout llOfferProximity = ViewBindings.findChildViewById(rootView, id);
      if (llOfferProximity == null) {
        break missingId;
      }

      id = R.id.name;
      android.widget.TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.not_available;
      android.widget.TextView notAvailable = ViewBindings.findChildViewById(rootView, id);
      if (notAvailable == null) {
        break missingId;
      }

      id = R.id.note;
      android.widget.TextView note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.offer_circular_progress_indicator;
      com.google.android.material.progressindicator.CircularProgressIndicator offerCircularProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (offerCircularProgressIndicator == null) {
        break missingId;
      }

      id = R.id.price;
      android.widget.TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.product;
      android.widget.RelativeLayout product = ViewBindings.findChildViewById(rootView, id);
      if (product == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      android.widget.ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.qty;
      android.widget.RelativeLayout qty = ViewBindings.findChildViewById(rootView, id);
      if (qty == null) {
        break missingId;
      }

      id = R.id.qty_add;
      android.widget.ImageView qtyAdd = ViewBindings.findChildViewById(rootView, id);
      if (qtyAdd == null) {
        break missingId;
      }

      id = R.id.qty_label;
      android.widget.TextView qtyLabel = ViewBindings.findChildViewById(rootView, id);
      if (qtyLabel == null) {
        break missingId;
      }

      id = R.id.qty_menu;
      android.widget.RelativeLayout qtyMenu = ViewBindings.findChildViewById(rootView, id);
      if (qtyMenu == null) {
        break missingId;
      }

      id = R.id.qty_remove;
      android.widget.ImageView qtyRemove = ViewBindings.findChildViewById(rootView, id);
      if (qtyRemove == null) {
        break missingId;
      }

      id = R.id.qty_size;
      android.widget.TextView qtySize = ViewBindings.findChildViewById(rootView, id);
      if (qtySize == null) {
        break missingId;
      }

      id = R.id.qty_subtract;
      android.widget.ImageView qtySubtract = ViewBindings.findChildViewById(rootView, id);
      if (qtySubtract == null) {
        break missingId;
      }

      // The quantity id resolves to a TextView, while qty above resolves to a RelativeLayout; the
      // two ids and fields are separate, and neither can stand in for the other.
      id = R.id.quantity;
      android.widget.TextView quantity = ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
        break missingId;
      }

      id = R.id.remove;
      android.widget.ImageView remove = ViewBindings.findChildViewById(rootView, id);
      if (remove == null) {
        break missingId;
      }

      id = R.id.rl_clippable_circular_indicator;
      android.widget.RelativeLayout rlClippableCircularIndicator = ViewBindings.findChildViewById(rootView, id);
      if (rlClippableCircularIndicator == null) {
        break missingId;
      }

      id = R.id.rl_offer_circular_indicator;
      android.widget.RelativeLayout rlOfferCircularIndicator = ViewBindings.findChildViewById(rootView, id);
      if (rlOfferCircularIndicator == null) {
        break missingId;
      }

      id = R.id.sale_price;
      android.widget.TextView salePrice = ViewBindings.findChildViewById(rootView, id);
      if (salePrice == null) {
        break missingId;
      }

      // sales_price here and sale_price just above are different ids bound to different view
      // classes; a layout that swaps them fails with ClassCastException at the sale_price
      // assignment, because a LinearLayout cannot be cast to TextView.
      id = R.id.sales_price;
      android.widget.LinearLayout salesPrice = ViewBindings.findChildViewById(rootView, id);
      if (salesPrice == null) {
        break missingId;
      }

      id = R.id.select_store;
      android.widget.TextView selectStore = ViewBindings.findChildViewById(rootView, id);
      if (selectStore == null) {
        break missingId;
      }

      id = R.id.size;
      android.widget.TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.size_ratio_desc;
      android.widget.TextView sizeRatioDesc = ViewBindings.findChildViewById(rootView, id);
      if (sizeRatioDesc == null) {
        break missingId;
      }

      id = R.id.substitution;
      android.widget.TextView substitution = ViewBindings.findChildViewById(rootView, id);
      if (substitution == null) {
        break missingId;
      }

      id = R.id.tax_label;
      android.widget.TextView taxLabel = ViewBindings.findChildViewById(rootView, id);
      if (taxLabel == null) {
        break missingId;
      }

      id = R.id.total_display;
      android.widget.TextView totalDisplay = ViewBindings.findChildViewById(rootView, id);
      if (totalDisplay == null) {
        break missingId;
      }

      id = R.id.tv_coupon_claimed;
      android.widget.TextView tvCouponClaimed = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponClaimed == null) {
        break missingId;
      }

      id = R.id.tv_offer_claimed;
      android.widget.TextView tvOfferClaimed = ViewBindings.findChildViewById(rootView, id);
      if (tvOfferClaimed == null) {
        break missingId;
      }

      // Last lookup: getting past this check means all 50 child views were found, so every
      // argument passed to the constructor below is non-null.
      id = R.id.varieties;
      android.widget.TextView varieties = ViewBindings.findChildViewById(rootView, id);
      if (varieties == null) {
        break missingId;
      }

      // Casts the root without a check; a root that is not a LinearLayout throws
      // ClassCastException here, after every child lookup has already succeeded.
      return new CartListItemBinding((android.widget.LinearLayout) rootView, check, checkOverlay,
          clippableCircularProgressIndicator, couponClip, couponClipped, couponName, crossProgress,
          disclaimer, image, imgClippableCheck, imgClippableOfferTag, imgOfferCheck, imgOfferTag,
          lCheck, lClippedCoupon, lItemQuantity, lQuantity, linearSubstitution, linearVarieties,
          llClippableOfferProximity, llOfferProximity, name, notAvailable, note,
          offerCircularProgressIndicator, price, product, progressBar, qty, qtyAdd, qtyLabel,
          qtyMenu, qtyRemove, qtySize, qtySubtract, quantity, remove,
          rlClippableCircularIndicator, rlOfferCircularIndicator, salePrice, salesPrice,
          selectStore, size, sizeRatioDesc, substitution, taxLabel, totalDisplay, tvCouponClaimed,
          tvOfferClaimed, varieties);
    }
    // getResourceName returns the full package:type/entry form, so a missing note view gives a
    // name ending in :id/note; the call itself throws Resources.NotFoundException if id is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null: a missing view always surfaces as this NullPointerException
    // carrying the resource name, and no partly built binding is left behind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the activity_product_detail layout, which holds every child directly with no included
 * sections: an images pager with its CirclePageIndicator, text views such as name, price,
 * basePrice, size, qty, qtyAdd, qtyRemove and qtySubtract, the sizes and varietyList
 * RecyclerViews, three LinearLayout children, a nutrition FrameLayout, the toolbar and its title,
 * and an addToList button. Both inflate overloads end in bind, which looks up the nineteen
 * children one by one in alphabetical order of their ids and calls the private constructor only
 * after all succeed, so no field is ever null or reassigned.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.utils.indicator.CirclePageIndicator;

public final class ActivityProductDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addToList;

  @NonNull
  public final TextView basePrice;

  @NonNull
  public final ViewPager imagesPager;

  @NonNull
  public final CirclePageIndicator indicator;

  @NonNull
  public final LinearLayout lQty;

  @NonNull
  public final LinearLayout lSizes;

  @NonNull
  public final LinearLayout lVarieties;

  @NonNull
  public final TextView name;

  @NonNull
  public final FrameLayout nutrition;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView qty;

  @NonNull
  public final TextView qtyAdd;

  @NonNull
  public final TextView qtyRemove;

  @NonNull
  public final TextView qtySubtract;

  @NonNull
  public final TextView size;

  /**
   * sizes and varietyList are both RecyclerViews told apart only by id, while the singular size is
   * a TextView.
   */
  @NonNull
  public final RecyclerView sizes;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final RecyclerView varietyList;

  /**
   * Parameter order follows the field order and the lookup order in bind; with twenty arguments of
   * repeated types, swapping two TextViews such as qtyAdd and qtyRemove would still compile, so
   * the call in bind must match position by position.
   */
  private ActivityProductDetailBinding(@NonNull LinearLayout rootView, @NonNull Button addToList, @NonNull TextView basePrice, @NonNull ViewPager imagesPager, @NonNull CirclePageIndicator indicator, @NonNull LinearLayout lQty, @NonNull LinearLayout lSizes, @NonNull LinearLayout lVarieties, @NonNull TextView name, @NonNull FrameLayout nutrition, @NonNull TextView price, @NonNull TextView qty, @NonNull TextView qtyAdd, @NonNull TextView qtyRemove, @NonNull TextView qtySubtract, @NonNull TextView size, @NonNull RecyclerView sizes, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle, @NonNull RecyclerView varietyList) {
    this.rootView = rootView;
    this.addToList = addToList;
    this.basePrice = basePrice;
    this.imagesPager = imagesPager;
    this.indicator = indicator;
    this.lQty = lQty;
    this.lSizes = lSizes;
    this.lVarieties = lVarieties;
    this.name = name;
    this.nutrition = nutrition;
    this.price = price;
    this.qty = qty;
    this.qtyAdd = qtyAdd;
    this.qtyRemove = qtyRemove;
    this.qtySubtract = qtySubtract;
    this.size = size;
    this.sizes = sizes;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.varietyList = varietyList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProductDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the result and gives it layout params from
    // parent; attaching happens at addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_product_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProductDetailBinding bind(@NonNull View rootView) {
    // Tracks the id of the lookup under way; with nineteen checks, the one whose break leaves the
    // block is the one named in the exception.
    int id;
    missingId: {
      // Example: if price is missing, the nine lookups before it succeed, the tenth sets id to
      // R.id.price, finds null and breaks, and the nine after it never run.
      id = R.id.add_to_list;
      Button addToList = ViewBindings.findChildViewById(rootView, id);
      if (addToList == null) {
        break missingId;
      }

      id = R.id.base_price;
      TextView basePrice = ViewBindings.findChildViewById(rootView, id);
      if (basePrice == null) {
        break missingId;
      }

      id = R.id.images_pager;
      ViewPager imagesPager = ViewBindings.findChildViewById(rootView, id);
      if (imagesPager == null) {
        break missingId;
      }

      id = R.id.indicator;
      // The result is assigned to CirclePageIndicator; a view of another class under this id
      // throws ClassCastException here rather than taking the missing-id path.
      CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.l_qty;
      LinearLayout lQty = ViewBindings.findChildViewById(rootView, id);
      if (lQty == null) {
        break missingId;
      }

      id = R.id.l_sizes;
      LinearLayout lSizes = ViewBindings.findChildViewById(rootView, id);
      if (lSizes == null) {
        break missingId;
      }

      id = R.id.l_varieties;
      LinearLayout lVarieties = ViewBindings.findChildViewById(rootView, id);
      if (lVarieties == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.nutrition;
      FrameLayout nutrition = ViewBindings.findChildViewById(rootView, id);
      if (nutrition == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.qty;
      TextView qty = ViewBindings.findChildViewById(rootView, id);
      if (qty == null) {
        break missingId;
      }

      id = R.id.qty_add;
      TextView qtyAdd = ViewBindings.findChildViewById(rootView, id);
      if (qtyAdd == null) {
        break missingId;
      }

      id = R.id.qty_remove;
      TextView qtyRemove = ViewBindings.findChildViewById(rootView, id);
      if (qtyRemove == null) {
        break missingId;
      }

      id = R.id.qty_subtract;
      TextView qtySubtract = ViewBindings.findChildViewById(rootView, id);
      if (qtySubtract == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.sizes;
      RecyclerView sizes = ViewBindings.findChildViewById(rootView, id);
      if (sizes == null) {
        break missingId;
      }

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

      id = R.id.variety_list;
      RecyclerView varietyList = ViewBindings.findChildViewById(rootView, id);
      if (varietyList == null) {
        break missingId;
      }

      // rootView must be a LinearLayout or the cast throws ClassCastException.
      return new ActivityProductDetailBinding((LinearLayout) rootView, addToList, basePrice, imagesPager, indicator, lQty, lSizes, lVarieties, name, nutrition, price, qty, qtyAdd, qtyRemove, qtySubtract, size, sizes, toolbar, toolbarTitle, varietyList);
    }
    // The resource name, not the raw integer, goes into the message, so a missing qty_add is
    // reported by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

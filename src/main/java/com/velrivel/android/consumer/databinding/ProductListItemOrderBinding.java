/*
 * Holds typed references to the views of the product_list_item_order layout, so callers need no
 * repeated findViewById lookups. Either inflate overload builds the layout and passes its root to
 * bind. bind looks up each of the nineteen child views by id and hands them to the private
 * constructor; it can also be called directly on a root inflated elsewhere. A binding is created
 * only if every lookup succeeded, so each public field is non-null for the binding's lifetime, and
 * getRoot returns the LinearLayout the lookups started from.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ProductListItemOrderBinding implements ViewBinding {
  /**
   * The layout root that bind started from, cast to LinearLayout there; getRoot hands out this
   * same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView lAdd;

  @NonNull
  public final TextView lAddMore;

  @NonNull
  public final FrameLayout lImage;

  @NonNull
  public final LinearLayout lItemQuantity;

  @NonNull
  public final LinearLayout lMenu;

  @NonNull
  public final LinearLayout lQty;

  @NonNull
  public final TextView lQuantity;

  @NonNull
  public final TextView lRemove;

  @NonNull
  public final LinearLayout lSalePrice;

  @NonNull
  public final TextView lSubtract;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView qtySize;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final TextView quantityLabel;

  @NonNull
  public final TextView salePrice;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView splitter;

  /**
   * Private, so the only way to obtain a binding is through bind, which calls this only after
   * every view lookup succeeded.
   */
  private ProductListItemOrderBinding(@NonNull LinearLayout rootView, @NonNull ImageView image, @NonNull TextView lAdd, @NonNull TextView lAddMore, @NonNull FrameLayout lImage, @NonNull LinearLayout lItemQuantity, @NonNull LinearLayout lMenu, @NonNull LinearLayout lQty, @NonNull TextView lQuantity, @NonNull TextView lRemove, @NonNull LinearLayout lSalePrice, @NonNull TextView lSubtract, @NonNull TextView name, @NonNull TextView price, @NonNull TextView qtySize, @NonNull TextView quantity, @NonNull TextView quantityLabel, @NonNull TextView salePrice, @NonNull TextView size, @NonNull TextView splitter) {
    this.rootView = rootView;
    this.image = image;
    this.lAdd = lAdd;
    this.lAddMore = lAddMore;
    this.lImage = lImage;
    this.lItemQuantity = lItemQuantity;
    this.lMenu = lMenu;
    this.lQty = lQty;
    this.lQuantity = lQuantity;
    this.lRemove = lRemove;
    this.lSalePrice = lSalePrice;
    this.lSubtract = lSubtract;
    this.name = name;
    this.price = price;
    this.qtySize = qtySize;
    this.quantity = quantity;
    this.quantityLabel = quantityLabel;
    this.salePrice = salePrice;
    this.size = size;
    this.splitter = splitter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductListItemOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductListItemOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the returned view is the layout's own root, which bind needs;
    // the parent still supplies LayoutParams, and attaching happens separately below.
    View root = inflater.inflate(R.layout.product_list_item_order, parent, false);
    // A true attachToParent needs a non-null parent, since the view is added to it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductListItemOrderBinding bind(@NonNull View rootView) {
    // Set before each lookup, so when a lookup fails and the block is left, id still holds the
    // identifier of the view that was not found.
    int id;
    // Leaving this labelled block with break skips the return and falls through to the exception,
    // so one shared error path serves all nineteen lookups.
    missingId: {
      // Lookups run in this order and stop at the first miss, so if both image and name are absent
      // only image is reported.
      id = R.id.image;
      // The result is assigned to the declared type, so a view with this id that is not an
      // ImageView fails with a ClassCastException here rather than with a missing-view error.
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.l_add;
      TextView lAdd = ViewBindings.findChildViewById(rootView, id);
      if (lAdd == null) {
        break missingId;
      }

      id = R.id.l_add_more;
      TextView lAddMore = ViewBindings.findChildViewById(rootView, id);
      if (lAddMore == null) {
        break missingId;
      }

      id = R.id.l_image;
      FrameLayout lImage = ViewBindings.findChildViewById(rootView, id);
      if (lImage == null) {
        break missingId;
      }

      id = R.id.l_item_quantity;
      LinearLayout lItemQuantity = ViewBindings.findChildViewById(rootView, id);
      if (lItemQuantity == null) {
        break missingId;
      }

      id = R.id.l_menu;
      LinearLayout lMenu = ViewBindings.findChildViewById(rootView, id);
      if (lMenu == null) {
        break missingId;
      }

      id = R.id.l_qty;
      LinearLayout lQty = ViewBindings.findChildViewById(rootView, id);
      if (lQty == null) {
        break missingId;
      }

      id = R.id.l_quantity;
      TextView lQuantity = ViewBindings.findChildViewById(rootView, id);
      if (lQuantity == null) {
        break missingId;
      }

      id = R.id.l_remove;
      TextView lRemove = ViewBindings.findChildViewById(rootView, id);
      if (lRemove == null) {
        break missingId;
      }

      id = R.id.l_sale_price;
      LinearLayout lSalePrice = ViewBindings.findChildViewById(rootView, id);
      if (lSalePrice == null) {
        break missingId;
      }

      id = R.id.l_subtract;
      TextView lSubtract = ViewBindings.findChildViewById(rootView, id);
      if (lSubtract == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.qty_size;
      TextView qtySize = ViewBindings.findChildViewById(rootView, id);
      if (qtySize == null) {
        break missingId;
      }

      id = R.id.quantity;
      TextView quantity = ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
        break missingId;
      }

      id = R.id.quantity_label;
      TextView quantityLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantityLabel == null) {
        break missingId;
      }

      id = R.id.sale_price;
      TextView salePrice = ViewBindings.findChildViewById(rootView, id);
      if (salePrice == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.splitter;
      TextView splitter = ViewBindings.findChildViewById(rootView, id);
      if (splitter == null) {
        break missingId;
      }

      // Reached only when all nineteen views were found; the cast requires the layout root itself
      // to be a LinearLayout.
      return new ProductListItemOrderBinding((LinearLayout) rootView, image, lAdd, lAddMore, lImage, lItemQuantity, lMenu, lQty, lQuantity, lRemove, lSalePrice, lSubtract, name, price, qtySize, quantity, quantityLabel, salePrice, size, splitter);
    }
    // Turns the numeric id into its resource name, for example one ending in id/l_add when lAdd is
    // missing, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

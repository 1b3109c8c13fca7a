/*
 * Binds one pdf_circular_product_item entry, a LinearLayout root with thirteen required views.
 * These are the add, quantity-up and quantity-down images, the product image, the menu, progress
 * and quantity containers, and the name, price, sale price, size, quantity and quantity label
 * texts. bind looks the views up in a fixed order and constructs the binding only when every one
 * is found, so screen code can use each field without null checks. A layout lacking any of them
 * fails at bind with an exception naming the first absent id.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class PdfCircularProductItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * add, qtyAdd and qtySubtract are three distinct image views, each required under its own id.
   */
  @NonNull
  public final ImageView add;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout lMenu;

  @NonNull
  public final LinearLayout lProgessbar;

  @NonNull
  public final LinearLayout lQty;

  @NonNull
  public final TextView name;

  /**
   * price and salePrice are separate text views, and both are required.
   */
  @NonNull
  public final TextView price;

  @NonNull
  public final TextView qty;

  @NonNull
  public final ImageView qtyAdd;

  @NonNull
  public final TextView qtyLabel;

  @NonNull
  public final ImageView qtySubtract;

  @NonNull
  public final TextView salePrice;

  @NonNull
  public final TextView size;

  /**
   * Private; bind is the only caller, after all thirteen lookups have returned non-null views.
   */
  private PdfCircularProductItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView add, @NonNull ImageView image, @NonNull LinearLayout lMenu, @NonNull LinearLayout lProgessbar, @NonNull LinearLayout lQty, @NonNull TextView name, @NonNull TextView price, @NonNull TextView qty, @NonNull ImageView qtyAdd, @NonNull TextView qtyLabel, @NonNull ImageView qtySubtract, @NonNull TextView salePrice, @NonNull TextView size) {
    this.rootView = rootView;
    this.add = add;
    this.image = image;
    this.lMenu = lMenu;
    this.lProgessbar = lProgessbar;
    this.lQty = lQty;
    this.name = name;
    this.price = price;
    this.qty = qty;
    this.qtyAdd = qtyAdd;
    this.qtyLabel = qtyLabel;
    this.qtySubtract = qtySubtract;
    this.salePrice = salePrice;
    this.size = size;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfCircularProductItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates a detached entry with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfCircularProductItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. The parent only shapes the root's layout parameters, and addView
    // below attaches the root when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.pdf_circular_product_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfCircularProductItemBinding bind(@NonNull View rootView) {
    int id;
    // Checks follow declaration order, from add through size; if both l_menu and size were absent,
    // the exception names l_menu.
    missingId: {
      id = R.id.add;
      ImageView add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.l_menu;
      LinearLayout lMenu = ViewBindings.findChildViewById(rootView, id);
      if (lMenu == null) {
        break missingId;
      }

      // Typed as LinearLayout, so the view under this id must be a LinearLayout or a subclass;
      // another class would throw ClassCastException on assignment.
      id = R.id.l_progessbar;
      LinearLayout lProgessbar = ViewBindings.findChildViewById(rootView, id);
      if (lProgessbar == null) {
        break missingId;
      }

      id = R.id.l_qty;
      LinearLayout lQty = ViewBindings.findChildViewById(rootView, id);
      if (lQty == null) {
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

      id = R.id.qty;
      TextView qty = ViewBindings.findChildViewById(rootView, id);
      if (qty == null) {
        break missingId;
      }

      id = R.id.qty_add;
      ImageView qtyAdd = ViewBindings.findChildViewById(rootView, id);
      if (qtyAdd == null) {
        break missingId;
      }

      id = R.id.qty_label;
      TextView qtyLabel = ViewBindings.findChildViewById(rootView, id);
      if (qtyLabel == null) {
        break missingId;
      }

      id = R.id.qty_subtract;
      ImageView qtySubtract = ViewBindings.findChildViewById(rootView, id);
      if (qtySubtract == null) {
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

      // Only reached when all thirteen views were found; the root must be a LinearLayout for this
      // cast.
      return new PdfCircularProductItemBinding((LinearLayout) rootView, add, image, lMenu, lProgessbar, lQty, name, price, qty, qtyAdd, qtyLabel, qtySubtract, salePrice, size);
    }
    // For an absent sale_price view, the message would end in
    // com.velrivel.android.consumer:id/sale_price.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

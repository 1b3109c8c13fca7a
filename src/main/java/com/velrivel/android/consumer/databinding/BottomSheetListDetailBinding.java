/*
 * Binds the list detail bottom sheet, whose LinearLayout root is also exposed as bottomSheet. It
 * holds a close area, a header row, quantity and total text, an add-note button, a one-click
 * checkout section with a slot label and button, a regular checkout section with its button, and a
 * RecyclerView of items. bind looks up the eleven child views one at a time and fails on the first
 * that is absent. The root is not looked up but cast directly.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.velrivel.android.consumer.R;

public final class BottomSheetListDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView; both names point at the layout's root.
   */
  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final LinearLayout lClose;

  @NonNull
  public final LinearLayout top;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final Button btnAddNote;

  @NonNull
  public final TextView total;

  @NonNull
  public final LinearLayout lOneClickCheckout;

  @NonNull
  public final TextView oneClickSlot;

  @NonNull
  public final Button btnOneClickCheckout;

  @NonNull
  public final LinearLayout lCheckout;

  @NonNull
  public final Button btnCheckout;

  @NonNull
  public final RecyclerView listItems;

  private BottomSheetListDetailBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottomSheet, @NonNull LinearLayout lClose, @NonNull LinearLayout top, @NonNull TextView quantity, @NonNull Button btnAddNote, @NonNull TextView total, @NonNull LinearLayout lOneClickCheckout, @NonNull TextView oneClickSlot, @NonNull Button btnOneClickCheckout, @NonNull LinearLayout lCheckout, @NonNull Button btnCheckout, @NonNull RecyclerView listItems) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.lClose = lClose;
    this.top = top;
    this.quantity = quantity;
    this.btnAddNote = btnAddNote;
    this.total = total;
    this.lOneClickCheckout = lOneClickCheckout;
    this.oneClickSlot = oneClickSlot;
    this.btnOneClickCheckout = btnOneClickCheckout;
    this.lCheckout = lCheckout;
    this.btnCheckout = btnCheckout;
    this.listItems = listItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetListDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached sheet with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetListDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and the root is added to parent below only when
    // attachToParent is true. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.bottom_sheet_list_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetListDetailBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run l_close, top, quantity, btn_add_note, total, l_one_click_checkout,
    // one_click_slot, btn_one_click_checkout, l_checkout, btn_checkout, list_items. If, say, both
    // total and list_items were absent, id would be left at total and only that name would be
    // reported.
    missingId: {
      id = R.id.l_close;
      LinearLayout lClose = ViewBindings.findChildViewById(rootView, id);
      if (lClose == null) {
        break missingId;
      }

      id = R.id.top;
      LinearLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.quantity;
      TextView quantity = ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
        break missingId;
      }

      id = R.id.btn_add_note;
      Button btnAddNote = ViewBindings.findChildViewById(rootView, id);
      if (btnAddNote == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      // The one-click checkout container and its slot and button are each required. The
      // container's presence does not stand in for its children, which are looked up separately.
      id = R.id.l_one_click_checkout;
      LinearLayout lOneClickCheckout = ViewBindings.findChildViewById(rootView, id);
      if (lOneClickCheckout == null) {
        break missingId;
      }

      id = R.id.one_click_slot;
      TextView oneClickSlot = ViewBindings.findChildViewById(rootView, id);
      if (oneClickSlot == null) {
        break missingId;
      }

      id = R.id.btn_one_click_checkout;
      Button btnOneClickCheckout = ViewBindings.findChildViewById(rootView, id);
      if (btnOneClickCheckout == null) {
        break missingId;
      }

      id = R.id.l_checkout;
      LinearLayout lCheckout = ViewBindings.findChildViewById(rootView, id);
      if (lCheckout == null) {
        break missingId;
      }

      id = R.id.btn_checkout;
      Button btnCheckout = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckout == null) {
        break missingId;
      }

      id = R.id.list_items;
      // The item list is the last view required, so every other view must be present before a
      // missing list is reported.
      RecyclerView listItems = ViewBindings.findChildViewById(rootView, id);
      if (listItems == null) {
        break missingId;
      }

      // The sheet's root is taken as bottomSheet directly because the child lookup searches below
      // rootView, not rootView itself. The two constructor arguments are thus the same view.
      LinearLayout bottomSheet = (LinearLayout) rootView;
      return new BottomSheetListDetailBinding((LinearLayout) rootView, bottomSheet, lClose, top, quantity, btnAddNote, total, lOneClickCheckout, oneClickSlot, btnOneClickCheckout, lCheckout, btnCheckout, listItems);
    }
    // Any break lands here, with id still set to the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

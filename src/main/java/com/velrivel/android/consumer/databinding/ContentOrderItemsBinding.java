/*
 * Holds typed references to the views of the content_order_items layout so callers can reach them
 * without repeated id lookups. A caller either inflates the layout through one of the inflate
 * overloads or passes an already inflated root to bind. Both paths end in bind, which finds nine
 * child views by id and throws if any one is absent. Once built, the object keeps these references
 * in final fields and holds no other state.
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

public final class ContentOrderItemsBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot. bind casts the root it receives to
   * LinearLayout, so a root of any other type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddProductsToList;

  @NonNull
  public final Button btnAddToOrder;

  @NonNull
  public final LinearLayout lAddToOrder;

  @NonNull
  public final LinearLayout lNotes;

  @NonNull
  public final TextView note;

  /**
   * Only the RecyclerView itself is held. No adapter or layout manager is set here, so the caller
   * must attach them before any rows can show.
   */
  @NonNull
  public final RecyclerView orderItems;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final LinearLayout top;

  @NonNull
  public final TextView total;

  private ContentOrderItemsBinding(@NonNull LinearLayout rootView, @NonNull Button btnAddProductsToList, @NonNull Button btnAddToOrder, @NonNull LinearLayout lAddToOrder, @NonNull LinearLayout lNotes, @NonNull TextView note, @NonNull RecyclerView orderItems, @NonNull TextView quantity, @NonNull LinearLayout top, @NonNull TextView total) {
    this.rootView = rootView;
    this.btnAddProductsToList = btnAddProductsToList;
    this.btnAddToOrder = btnAddToOrder;
    this.lAddToOrder = lAddToOrder;
    this.lNotes = lNotes;
    this.note = note;
    this.orderItems = orderItems;
    this.quantity = quantity;
    this.top = top;
    this.total = total;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentOrderItemsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root receives no layout params from a container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentOrderItemsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because with attach set it would return the
    // parent instead of the layout's own root. The parent, when given, only supplies layout
    // params, and attaching is done by the explicit addView below.
    View root = inflater.inflate(R.layout.content_order_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentOrderItemsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id into id before searching, so on a break id names the first view
    // that was not found. Example: if btn_add_products_to_list is found but btn_add_to_order is
    // not, the block exits with id equal to R.id.btn_add_to_order, and the message carries that
    // resource's name.
    missingId: {
      id = R.id.btn_add_products_to_list;
      Button btnAddProductsToList = ViewBindings.findChildViewById(rootView, id);
      if (btnAddProductsToList == null) {
        break missingId;
      }

      id = R.id.btn_add_to_order;
      Button btnAddToOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnAddToOrder == null) {
        break missingId;
      }

      id = R.id.l_add_to_order;
      LinearLayout lAddToOrder = ViewBindings.findChildViewById(rootView, id);
      if (lAddToOrder == null) {
        break missingId;
      }

      id = R.id.l_notes;
      LinearLayout lNotes = ViewBindings.findChildViewById(rootView, id);
      if (lNotes == null) {
        break missingId;
      }

      id = R.id.note;
      TextView note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.order_items;
      RecyclerView orderItems = ViewBindings.findChildViewById(rootView, id);
      if (orderItems == null) {
        break missingId;
      }

      id = R.id.quantity;
      TextView quantity = ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
        break missingId;
      }

      id = R.id.top;
      LinearLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned non-null, so every field of the new binding is
      // set.
      return new ContentOrderItemsBinding((LinearLayout) rootView, btnAddProductsToList, btnAddToOrder, lAddToOrder, lNotes, note, orderItems, quantity, top, total);
    }
    // Converts the numeric id to its resource name for the message. Throwing here means a caller
    // never receives a partly bound object.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

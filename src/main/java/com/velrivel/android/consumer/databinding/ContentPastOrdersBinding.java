/*
 * Binds the content_past_orders layout, whose root is a FrameLayout, to typed references for its
 * RecyclerView and SwipeRefreshLayout. Both inflate overloads funnel into bind, which looks up the
 * two children by id and throws if either is missing. The resulting object only holds final
 * references.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentPastOrdersBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView ordersGrid;

  /**
   * Only the container is held. No refresh listener is registered here, so the caller has to wire
   * up what a pull does.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private ContentPastOrdersBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView ordersGrid, @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.ordersGrid = ordersGrid;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPastOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPastOrdersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. Attachment happens through addView, so
    // the returned root is this layout's FrameLayout rather than the parent.
    View root = inflater.inflate(R.layout.content_past_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPastOrdersBinding bind(@NonNull View rootView) {
    int id;
    // ordersGrid is checked first, so if both views are missing the exception names orders_grid.
    missingId: {
      id = R.id.orders_grid;
      RecyclerView ordersGrid = ViewBindings.findChildViewById(rootView, id);
      if (ordersGrid == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the supplied root is not a FrameLayout.
      return new ContentPastOrdersBinding((FrameLayout) rootView, ordersGrid, swipeContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

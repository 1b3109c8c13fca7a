/*
 * Holds direct references to four required views of the content_address layout, whose root must be
 * a FrameLayout. Both inflate overloads end in bind. bind resolves every child by ID in a fixed
 * order, then either builds the immutable instance or throws naming the first absent view.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentAddressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button addAddress;

  @NonNull
  public final RecyclerView addressGrid;

  @NonNull
  public final LinearLayout lEmpty;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null.
   */
  private ContentAddressBinding(@NonNull FrameLayout rootView, @NonNull Button addAddress, @NonNull RecyclerView addressGrid, @NonNull LinearLayout lEmpty, @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.addAddress = addAddress;
    this.addressGrid = addressGrid;
    this.lEmpty = lEmpty;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentAddressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater take layout params from the
    // parent without attaching. Attaching happens below only on request, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.content_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentAddressBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID before its lookup, so a break leaves id holding the first view not
    // found. For example, if add_address is found but address_grid is not, the message names
    // address_grid and l_empty and swipe_container are never checked.
    missingId: {
      id = R.id.add_address;
      Button addAddress = ViewBindings.findChildViewById(rootView, id);
      if (addAddress == null) {
        break missingId;
      }

      id = R.id.address_grid;
      RecyclerView addressGrid = ViewBindings.findChildViewById(rootView, id);
      if (addressGrid == null) {
        break missingId;
      }

      id = R.id.l_empty;
      LinearLayout lEmpty = ViewBindings.findChildViewById(rootView, id);
      if (lEmpty == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // The cast requires the view given to bind to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ContentAddressBinding((FrameLayout) rootView, addAddress, addressGrid, lEmpty, swipeContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the content_payment_methods layout: an add button, an
 * empty-state layout and text, a swipe-menu list, and a refresh container. Callers obtain an
 * instance from inflate, which inflates and then delegates to bind, or from bind on an existing
 * root. bind resolves the five children in a fixed order and throws, naming the first one absent.
 * No state beyond the final view references is kept.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.velrivel.android.consumer.utils.SwipeMenuRecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentPaymentMethodsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button addPaymentMethod;

  /**
   * lEmpty and paymentMethodsNoneText are held as they come from the layout. This class changes no
   * visibility, so choosing between the empty state and the list is left to the caller.
   */
  @NonNull
  public final LinearLayout lEmpty;

  /**
   * The type comes from the app's utils package. The view found under this id is assigned to this
   * type, so a view of another class fails with ClassCastException instead of causing a break.
   */
  @NonNull
  public final SwipeMenuRecyclerView paymentMethodsList;

  @NonNull
  public final TextView paymentMethodsNoneText;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private ContentPaymentMethodsBinding(@NonNull FrameLayout rootView, @NonNull Button addPaymentMethod, @NonNull LinearLayout lEmpty, @NonNull SwipeMenuRecyclerView paymentMethodsList, @NonNull TextView paymentMethodsNoneText, @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.addPaymentMethod = addPaymentMethod;
    this.lEmpty = lEmpty;
    this.paymentMethodsList = paymentMethodsList;
    this.paymentMethodsNoneText = paymentMethodsNoneText;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPaymentMethodsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPaymentMethodsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach, so it returns this layout's own FrameLayout. A parent,
    // if passed, only lends layout params until addView runs.
    View root = inflater.inflate(R.layout.content_payment_methods, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPaymentMethodsBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so after a break it holds the first missing view.
    // Example: with add_payment_method present and l_empty absent, the message names l_empty even
    // if later views are also missing.
    missingId: {
      id = R.id.add_payment_method;
      Button addPaymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (addPaymentMethod == null) {
        break missingId;
      }

      id = R.id.l_empty;
      LinearLayout lEmpty = ViewBindings.findChildViewById(rootView, id);
      if (lEmpty == null) {
        break missingId;
      }

      id = R.id.payment_methods_list;
      SwipeMenuRecyclerView paymentMethodsList = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodsList == null) {
        break missingId;
      }

      id = R.id.payment_methods_none_text;
      TextView paymentMethodsNoneText = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodsNoneText == null) {
        break missingId;
      }

      // The same id name is used in the past-orders binding. Lookups are confined to this root's
      // descendants, so the two layouts do not interfere.
      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // All five references are non-null at this point. The root cast requires the layout's top
      // element to be a FrameLayout.
      return new ContentPaymentMethodsBinding((FrameLayout) rootView, addPaymentMethod, lEmpty, paymentMethodsList, paymentMethodsNoneText, swipeContainer);
    }
    // Builds the message from the resource name of whichever id stopped the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

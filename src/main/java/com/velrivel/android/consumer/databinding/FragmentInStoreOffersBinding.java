/*
 * Binds the fragment_in_store_offers layout, a FrameLayout root holding a no-results label, an
 * offers RecyclerView and a SwipeRefreshLayout. The inflate overloads create the view tree and
 * hand it to bind. bind checks the three children in a fixed order and either returns a full
 * binding or throws, naming the first one absent.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class FragmentInStoreOffersBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView noResults;

  @NonNull
  public final RecyclerView offersView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private FragmentInStoreOffersBinding(@NonNull FrameLayout rootView, @NonNull TextView noResults, @NonNull RecyclerView offersView, @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.noResults = noResults;
    this.offersView = offersView;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInStoreOffersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInStoreOffersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attachToParent is true the root is added explicitly,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_in_store_offers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInStoreOffersBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID into id before searching, and the first null result breaks out to
    // the error path below with that ID still set.
    missingId: {
      id = R.id.no_results;
      TextView noResults = ViewBindings.findChildViewById(rootView, id);
      if (noResults == null) {
        break missingId;
      }

      id = R.id.offers_view;
      RecyclerView offersView = ViewBindings.findChildViewById(rootView, id);
      if (offersView == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // Reached only when all three children exist. The cast requires the layout's root to be a
      // FrameLayout.
      return new FragmentInStoreOffersBinding((FrameLayout) rootView, noResults, offersView, swipeContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: a tree with no_results and offers_view but no swipe_container arrives here with id
    // set to R.id.swipe_container, so the message carries that full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

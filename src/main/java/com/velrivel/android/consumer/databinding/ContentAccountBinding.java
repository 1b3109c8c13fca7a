/*
 * Binds the account content layout, whose root is a SwipeRefreshLayout that is also exposed as
 * swipeContainer. That root holds a FrameLayout named lAccount. bind looks up that one child and
 * casts the root for the remaining field, and it throws naming l_account if the child is absent.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentAccountBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final FrameLayout lAccount;

  /**
   * Refers to the same object as rootView, so refresh settings applied through either name affect
   * the same view.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private ContentAccountBinding(@NonNull SwipeRefreshLayout rootView, @NonNull FrameLayout lAccount, @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.lAccount = lAccount;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the refresh layout detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent by hand below only when attachToParent is true, and a null
    // parent then fails at addView.
    View root = inflater.inflate(R.layout.content_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentAccountBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only lookup that can fail in this bind, so any missing-view error from it always names
      // l_account.
      id = R.id.l_account;
      FrameLayout lAccount = ViewBindings.findChildViewById(rootView, id);
      if (lAccount == null) {
        break missingId;
      }

      // The refresh container is the root itself, which the child lookup does not search, so it is
      // cast instead of found. A root of another type throws ClassCastException here.
      SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView;

      return new ContentAccountBinding((SwipeRefreshLayout) rootView, lAccount, swipeContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

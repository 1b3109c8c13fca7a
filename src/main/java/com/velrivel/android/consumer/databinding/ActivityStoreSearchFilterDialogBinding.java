/*
 * Binds the store search filter dialog's layout: a LinearLayout root holding a toolbar and an
 * included filter section with its own binding. inflate creates the tree and hands it to bind.
 * bind first resolves the included section, which in turn resolves its twelve filter views, and
 * then finds the toolbar. Any view that cannot be found aborts construction with an exception
 * naming it.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ActivityStoreSearchFilterDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentActivityStoreSearchFilterBinding contentActivityStoreSearchFilter;

  @NonNull
  public final Toolbar toolbar;

  private ActivityStoreSearchFilterDialogBinding(@NonNull LinearLayout rootView, @NonNull ContentActivityStoreSearchFilterBinding contentActivityStoreSearchFilter, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentActivityStoreSearchFilter = contentActivityStoreSearchFilter;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStoreSearchFilterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates standalone, with no parent for layout params and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStoreSearchFilterDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added to parent only when attachToParent is true, so
    // passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_store_search_filter_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStoreSearchFilterDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The included filter section is searched first. If it is absent, the error names it even
      // when the toolbar is missing too.
      id = R.id.content_activity_store_search_filter;
      View contentActivityStoreSearchFilter = ViewBindings.findChildViewById(rootView, id);
      if (contentActivityStoreSearchFilter == null) {
        break missingId;
      }
      // ContentActivityStoreSearchFilterBinding.bind searches the included view for its twelve
      // children and throws on the first absent one, before the toolbar lookup below ever runs.
      ContentActivityStoreSearchFilterBinding binding_contentActivityStoreSearchFilter = ContentActivityStoreSearchFilterBinding.bind(contentActivityStoreSearchFilter);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityStoreSearchFilterDialogBinding((LinearLayout) rootView, binding_contentActivityStoreSearchFilter, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the content_reorder layout to typed fields for a TextView, a Material TabLayout and a
 * ViewPager2 under a LinearLayout root. Both inflate overloads end in bind, which resolves the
 * three children by id in order and throws, naming the first one absent. The object holds only
 * these final references.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.velrivel.android.consumer.R;

public final class ContentReorderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView noCheckout;

  /**
   * tabLayout and viewPager2 are held apart. No adapter or tab-to-page mediator is set up here, so
   * tabs and pages stay unlinked until the caller connects them.
   */
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager2;

  private ContentReorderBinding(@NonNull LinearLayout rootView, @NonNull TextView noCheckout, @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager2) {
    this.rootView = rootView;
    this.noCheckout = noCheckout;
    this.tabLayout = tabLayout;
    this.viewPager2 = viewPager2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentReorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentReorderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the root handed to bind is this layout's LinearLayout.
    // addView attaches it only when asked.
    View root = inflater.inflate(R.layout.content_reorder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentReorderBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress. Example: if no_checkout and tab_layout are found but
    // view_pager2 is not, the message names view_pager2.
    missingId: {
      id = R.id.no_checkout;
      TextView noCheckout = ViewBindings.findChildViewById(rootView, id);
      if (noCheckout == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, and otherwise ClassCastException is thrown.
      return new ContentReorderBinding((LinearLayout) rootView, noCheckout, tabLayout, viewPager2);
    }
    // Uses the failing id's resource name so the error identifies which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

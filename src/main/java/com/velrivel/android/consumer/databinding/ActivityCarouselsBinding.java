/*
 * Binds the activity_carousels layout, which holds a tab bar container, a TabLayout, a ViewPager,
 * a toolbar, its title and a FrameLayout named main. inflate creates the tree and delegates to
 * bind, which resolves all six children by ID in a fixed order and builds the binding only when
 * none is missing. The first missing ID stops the search and becomes the text of the thrown
 * exception.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.velrivel.android.consumer.R;

public final class ActivityCarouselsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lTabs;

  @NonNull
  public final FrameLayout main;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final ViewPager viewpager;

  /**
   * Private, taking views that bind has already found, so each public field is non-null for the
   * binding's life.
   */
  private ActivityCarouselsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lTabs, @NonNull FrameLayout main, @NonNull TabLayout tabs, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle, @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.lTabs = lTabs;
    this.main = main;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCarouselsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCarouselsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false gives the root layout parameters from that
    // parent without adding it. Attaching is done only when requested, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_carousels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCarouselsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order of the fields. If only the tabs view is absent, lTabs and main are
    // found first, the break leaves id at R.id.tabs, and the toolbar, title and pager are never
    // searched.
    missingId: {
      id = R.id.l_tabs;
      LinearLayout lTabs = ViewBindings.findChildViewById(rootView, id);
      if (lTabs == null) {
        break missingId;
      }

      id = R.id.main;
      FrameLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      return new ActivityCarouselsBinding((LinearLayout) rootView, lTabs, main, tabs, toolbar, toolbarTitle, viewpager);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

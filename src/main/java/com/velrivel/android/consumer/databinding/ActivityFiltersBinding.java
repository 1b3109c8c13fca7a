/*
 * Binds the activity_filters layout, exposing apply and clear buttons, two LinearLayout
 * containers, a RadioGroup named sortGroup, and the toolbar with its title. inflate creates the
 * view tree and hands its root to bind, which resolves all seven views by ID in a fixed order. The
 * binding is constructed only when every lookup succeeds, so all public fields are non-null. The
 * first missing view stops the search, and its resource name is put in a thrown exception.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.velrivel.android.consumer.R;

public final class ActivityFiltersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button apply;

  @NonNull
  public final Button clear;

  @NonNull
  public final LinearLayout lFlags;

  @NonNull
  public final LinearLayout lTagsContainer;

  @NonNull
  public final RadioGroup sortGroup;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private; bind passes views it has already located, in the same order as the fields.
   */
  private ActivityFiltersBinding(@NonNull LinearLayout rootView, @NonNull Button apply, @NonNull Button clear, @NonNull LinearLayout lFlags, @NonNull LinearLayout lTagsContainer, @NonNull RadioGroup sortGroup, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.apply = apply;
    this.clear = clear;
    this.lFlags = lFlags;
    this.lTagsContainer = lTagsContainer;
    this.sortGroup = sortGroup;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFiltersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here. The root is added to it below
    // only if attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_filters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFiltersBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first gap. If l_tags_container is absent, apply, clear and l_flags are
    // found, the break leaves id at R.id.l_tags_container, and sort_group and both toolbar views
    // are never searched.
    missingId: {
      id = R.id.apply;
      Button apply = ViewBindings.findChildViewById(rootView, id);
      if (apply == null) {
        break missingId;
      }

      id = R.id.clear;
      Button clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.l_flags;
      LinearLayout lFlags = ViewBindings.findChildViewById(rootView, id);
      if (lFlags == null) {
        break missingId;
      }

      id = R.id.l_tags_container;
      LinearLayout lTagsContainer = ViewBindings.findChildViewById(rootView, id);
      if (lTagsContainer == null) {
        break missingId;
      }

      id = R.id.sort_group;
      RadioGroup sortGroup = ViewBindings.findChildViewById(rootView, id);
      if (sortGroup == null) {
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

      // The root cast requires a LinearLayout at the top of the layout.
      return new ActivityFiltersBinding((LinearLayout) rootView, apply, clear, lFlags, lTagsContainer, sortGroup, toolbar, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

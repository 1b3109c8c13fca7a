/*
 * Binds the activity_circular layout: an included content section reached through its own nested
 * binding, plus a toolbar and its title. bind resolves these three in order from the root passed
 * by inflate or by the caller. It returns a binding only when all are present, and the first
 * missing ID is reported in a thrown exception.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ActivityCircularBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentCircularBinding contentCircular;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private ActivityCircularBinding(@NonNull LinearLayout rootView, @NonNull ContentCircularBinding contentCircular, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.contentCircular = contentCircular;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCircularBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCircularBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_circular, parent, false);
    // The inflater never attaches, so this is the only place the view joins the parent, and it
    // requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCircularBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_circular;
      View contentCircular = ViewBindings.findChildViewById(rootView, id);
      if (contentCircular == null) {
        break missingId;
      }
      // The nested binding is made before the toolbar lookups, so it is built even when a later
      // lookup then fails.
      ContentCircularBinding binding_contentCircular = ContentCircularBinding.bind(contentCircular);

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

      return new ActivityCircularBinding((LinearLayout) rootView, binding_contentCircular, toolbar, toolbarTitle);
    }
    // A name such as package:id/toolbar, not the raw integer, appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

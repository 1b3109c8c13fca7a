/*
 * Binds the activity_past_orders layout: a LinearLayout root with an included content section,
 * kept as a ContentPastOrdersBinding, and a toolbar with its title. Both inflate overloads inflate
 * the layout and pass its root to bind, which finds the three children in order and throws on the
 * first that is absent, so a returned holder has no null field.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ActivityPastOrdersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentPastOrdersBinding contentPastOrders;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private ActivityPastOrdersBinding(@NonNull LinearLayout rootView, @NonNull ContentPastOrdersBinding contentPastOrders, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.contentPastOrders = contentPastOrders;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPastOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPastOrdersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root itself; attaching is done
    // afterwards by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_past_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPastOrdersBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_past_orders;
      View contentPastOrders = ViewBindings.findChildViewById(rootView, id);
      if (contentPastOrders == null) {
        break missingId;
      }
      // The content view is wrapped before toolbar and toolbar_title are looked up, so that
      // wrapping runs even when a later lookup fails.
      ContentPastOrdersBinding binding_contentPastOrders = ContentPastOrdersBinding.bind(contentPastOrders);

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

      return new ActivityPastOrdersBinding((LinearLayout) rootView, binding_contentPastOrders, toolbar, toolbarTitle);
    }
    // Only a break reaches here; the message carries the resource name of the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the reward-details layout, a LinearLayout root holding two TextViews and a RecyclerView,
 * to final typed fields. Calls run inflate, then bind, then the private constructor. bind looks up
 * name, description and recycler_view in that order and either returns a binding with every field
 * non-null or throws, naming the first id it could not find.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentRewardDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView description;

  @NonNull
  public final RecyclerView recyclerView;

  private ContentRewardDetailsBinding(@NonNull LinearLayout rootView, @NonNull TextView name, @NonNull TextView description, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.name = name;
    this.description = description;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentRewardDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentRewardDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root here, because attachment is handled by
    // addView below. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.content_reward_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentRewardDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out of this block to the throw. A child of the wrong class fails
    // earlier, with ClassCastException at its assignment.
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast means bind must be given the layout's LinearLayout root, not one of its children
      // or a wrapper around it.
      return new ContentRewardDetailsBinding((LinearLayout) rootView, name, description, recyclerView);
    }
    // id still holds the failed lookup. For example, a missing description leaves
    // R.id.description, and the message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

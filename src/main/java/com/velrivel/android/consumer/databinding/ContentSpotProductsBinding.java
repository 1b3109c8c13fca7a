/*
 * Binds the spot-products layout to final typed fields: a FrameLayout root, an ImageView, two
 * TextViews, two LinearLayouts and a RecyclerView. Construction flows from inflate to bind to the
 * private constructor. bind finds the six children by id in a fixed order and throws at the first
 * one missing, so a returned binding has no null field. The binding holds view references only.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentSpotProductsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Although named clipCoverImageUrl, this field holds the ImageView itself. bind loads nothing
   * into it.
   */
  @NonNull
  public final ImageView clipCoverImageUrl;

  @NonNull
  public final TextView clipTitle;

  @NonNull
  public final LinearLayout llClipCoupons;

  /**
   * A LinearLayout found by id under the root. It is not the root, which stays the FrameLayout
   * returned by getRoot.
   */
  @NonNull
  public final LinearLayout main;

  /**
   * bind only looks up this RecyclerView. It leaves the adapter and layout manager as the layout
   * or caller sets them.
   */
  @NonNull
  public final RecyclerView spots;

  @NonNull
  public final TextView tvClipSave;

  private ContentSpotProductsBinding(@NonNull FrameLayout rootView, @NonNull ImageView clipCoverImageUrl, @NonNull TextView clipTitle, @NonNull LinearLayout llClipCoupons, @NonNull LinearLayout main, @NonNull RecyclerView spots, @NonNull TextView tvClipSave) {
    this.rootView = rootView;
    this.clipCoverImageUrl = clipCoverImageUrl;
    this.clipTitle = clipTitle;
    this.llClipCoupons = llClipCoupons;
    this.main = main;
    this.spots = spots;
    this.tvClipSave = tvClipSave;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentSpotProductsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentSpotProductsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout's own root is returned and bound. The parent still
    // shapes the root's layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.content_spot_products, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentSpotProductsBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks to the throw after this block. A lookup that finds a view of the wrong
    // class throws ClassCastException at its assignment.
    missingId: {
      id = R.id.clip_cover_image_url;
      ImageView clipCoverImageUrl = ViewBindings.findChildViewById(rootView, id);
      if (clipCoverImageUrl == null) {
        break missingId;
      }

      id = R.id.clip_title;
      TextView clipTitle = ViewBindings.findChildViewById(rootView, id);
      if (clipTitle == null) {
        break missingId;
      }

      id = R.id.ll_clip_coupons;
      LinearLayout llClipCoupons = ViewBindings.findChildViewById(rootView, id);
      if (llClipCoupons == null) {
        break missingId;
      }

      // main is looked up under the root like any other id, so it must be a child of the root.
      id = R.id.main;
      LinearLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.spots;
      RecyclerView spots = ViewBindings.findChildViewById(rootView, id);
      if (spots == null) {
        break missingId;
      }

      id = R.id.tv_clip_save;
      TextView tvClipSave = ViewBindings.findChildViewById(rootView, id);
      if (tvClipSave == null) {
        break missingId;
      }

      // Cast to FrameLayout, so the caller must pass this layout's root. Any other class throws
      // ClassCastException here.
      return new ContentSpotProductsBinding((FrameLayout) rootView, clipCoverImageUrl, clipTitle, llClipCoupons, main, spots, tvClipSave);
    }
    // Example: if only tv_clip_save is absent, the first five lookups pass, id ends as
    // R.id.tv_clip_save, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

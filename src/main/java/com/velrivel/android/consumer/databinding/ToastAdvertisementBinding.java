/*
 * Binds the toast_advertisement layout, whose root is a RelativeLayout holding two image views.
 * bind looks up both by id and builds the binding only if both exist, so getRoot and both fields
 * are always non-null.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.velrivel.android.consumer.R;

public final class ToastAdvertisementBinding implements ViewBinding {
  /**
   * Typed RelativeLayout, so getRoot returns that class and bind's cast requires the layout root
   * to be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView advertismentImage;

  @NonNull
  public final ImageView imageCloseAdvertisement;

  private ToastAdvertisementBinding(@NonNull RelativeLayout rootView, @NonNull ImageView advertismentImage, @NonNull ImageView imageCloseAdvertisement) {
    this.rootView = rootView;
    this.advertismentImage = advertismentImage;
    this.imageCloseAdvertisement = imageCloseAdvertisement;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastAdvertisementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastAdvertisementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps root as the layout's own RelativeLayout for bind; attaching
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.toast_advertisement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastAdvertisementBinding bind(@NonNull View rootView) {
    int id;
    // If advertisment_image is missing, image_close_advertisement is not checked and the error
    // names the former.
    missingId: {
      id = R.id.advertisment_image;
      ImageView advertismentImage = ViewBindings.findChildViewById(rootView, id);
      if (advertismentImage == null) {
        break missingId;
      }

      id = R.id.image_close_advertisement;
      ImageView imageCloseAdvertisement = ViewBindings.findChildViewById(rootView, id);
      if (imageCloseAdvertisement == null) {
        break missingId;
      }

      return new ToastAdvertisementBinding((RelativeLayout) rootView, advertismentImage, imageCloseAdvertisement);
    }
    // The failing id becomes a resource name, so the exception message says which view was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

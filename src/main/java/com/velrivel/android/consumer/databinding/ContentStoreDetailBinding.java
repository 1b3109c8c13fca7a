/*
 * Binds the store-detail layout, a LinearLayout root with six TextViews, to final typed fields.
 * inflate builds the view tree and hands its root to bind. bind looks up address1, address2,
 * email, hours, phone and store_name in that order, then builds the binding through the private
 * constructor. The first id that cannot be found ends bind with an exception naming it, so a
 * returned binding never has a null field.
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

import com.velrivel.android.consumer.R;

public final class ContentStoreDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView address1;

  @NonNull
  public final TextView address2;

  @NonNull
  public final TextView email;

  @NonNull
  public final TextView hours;

  @NonNull
  public final TextView phone;

  @NonNull
  public final TextView storeName;

  /**
   * Only bind calls this, with every view already checked for null. The arguments are stored in
   * the same order they are passed.
   */
  private ContentStoreDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView address1, @NonNull TextView address2, @NonNull TextView email, @NonNull TextView hours, @NonNull TextView phone, @NonNull TextView storeName) {
    this.rootView = rootView;
    this.address1 = address1;
    this.address2 = address2;
    this.email = email;
    this.hours = hours;
    this.phone = phone;
    this.storeName = storeName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentStoreDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentStoreDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view as the layout's root. When
    // attachToParent is true, the root is then added to parent, which must be non-null.
    View root = inflater.inflate(R.layout.content_store_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentStoreDetailBinding bind(@NonNull View rootView) {
    int id;
    // Any lookup returning null jumps past the return to the throw. A view of the wrong class
    // fails sooner, with ClassCastException at its assignment.
    missingId: {
      id = R.id.address1;
      TextView address1 = ViewBindings.findChildViewById(rootView, id);
      if (address1 == null) {
        break missingId;
      }

      id = R.id.address2;
      TextView address2 = ViewBindings.findChildViewById(rootView, id);
      if (address2 == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.hours;
      TextView hours = ViewBindings.findChildViewById(rootView, id);
      if (hours == null) {
        break missingId;
      }

      id = R.id.phone;
      TextView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      // store_name is checked last, so it is reported only when every earlier id was found.
      id = R.id.store_name;
      TextView storeName = ViewBindings.findChildViewById(rootView, id);
      if (storeName == null) {
        break missingId;
      }

      // Requires the LinearLayout root of this layout. Passing a child or any other class throws
      // ClassCastException here.
      return new ContentStoreDetailBinding((LinearLayout) rootView, address1, address2, email, hours, phone, storeName);
    }
    // Example: with hours missing, id is left as R.id.hours, and the message gives that id's full
    // resource name rather than its int value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

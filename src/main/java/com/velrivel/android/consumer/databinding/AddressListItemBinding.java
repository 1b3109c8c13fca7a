/*
 * Binds one row of an address list: a LinearLayout root holding seven TextViews for address lines,
 * city, state, zip, phone and the field named last, plus an ImageView named favourite. Callers
 * inflate a fresh row or pass an existing row view to bind. bind resolves all eight children in a
 * fixed order and throws on the first one absent, so a returned binding never holds a null field.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class AddressListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView address1;

  @NonNull
  public final TextView address2;

  @NonNull
  public final TextView city;

  @NonNull
  public final ImageView favourite;

  @NonNull
  public final TextView last;

  @NonNull
  public final TextView phone;

  @NonNull
  public final TextView state;

  @NonNull
  public final TextView zip;

  private AddressListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView address1, @NonNull TextView address2, @NonNull TextView city, @NonNull ImageView favourite, @NonNull TextView last, @NonNull TextView phone, @NonNull TextView state, @NonNull TextView zip) {
    this.rootView = rootView;
    this.address1 = address1;
    this.address2 = address2;
    this.city = city;
    this.favourite = favourite;
    this.last = last;
    this.phone = phone;
    this.state = state;
    this.zip = zip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddressListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates a detached row with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddressListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while inflating gives the row layout params that suit that container, yet
    // attaching is left to the explicit addView below. attachToParent set to true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.address_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddressListItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run address_1, address_2, city, favourite, last, phone, state, zip. For example, if
    // both city and zip were absent, id would be city's when the block exits, so the message names
    // city only.
    missingId: {
      id = R.id.address_1;
      TextView address1 = ViewBindings.findChildViewById(rootView, id);
      if (address1 == null) {
        break missingId;
      }

      id = R.id.address_2;
      TextView address2 = ViewBindings.findChildViewById(rootView, id);
      if (address2 == null) {
        break missingId;
      }

      id = R.id.city;
      TextView city = ViewBindings.findChildViewById(rootView, id);
      if (city == null) {
        break missingId;
      }

      id = R.id.favourite;
      // Unlike the other seven lookups, this one expects an ImageView; the same type-inferring
      // lookup is used, so the declared type must match the actual view.
      ImageView favourite = ViewBindings.findChildViewById(rootView, id);
      if (favourite == null) {
        break missingId;
      }

      id = R.id.last;
      TextView last = ViewBindings.findChildViewById(rootView, id);
      if (last == null) {
        break missingId;
      }

      id = R.id.phone;
      TextView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.zip;
      TextView zip = ViewBindings.findChildViewById(rootView, id);
      if (zip == null) {
        break missingId;
      }

      return new AddressListItemBinding((LinearLayout) rootView, address1, address2, city, favourite, last, phone, state, zip);
    }
    // Reached only through a break; id at that point is the last one assigned, which is the one
    // whose lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

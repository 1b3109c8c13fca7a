/*
 * Gives typed access to the ten required views of the fragment_store layout under a LinearLayout
 * root: a store list container, the store name and address texts, city, state and zip texts, and
 * change and details buttons. bind looks each view up by id in a fixed order and builds the
 * binding only when all ten are present. Otherwise it throws a NullPointerException naming the
 * first absent id.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class FragmentStoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lStores;

  /**
   * storeAddress, storeAddress1 and storeAddress2 are three distinct ids, each looked up and
   * required on its own.
   */
  @NonNull
  public final TextView storeAddress;

  @NonNull
  public final TextView storeAddress1;

  @NonNull
  public final TextView storeAddress2;

  /**
   * Typed as Button, so the view under store_change_btn must be a Button or a subclass of it.
   */
  @NonNull
  public final Button storeChangeBtn;

  @NonNull
  public final TextView storeCity;

  @NonNull
  public final Button storeDetailsBtn;

  @NonNull
  public final TextView storeName;

  @NonNull
  public final TextView storeState;

  @NonNull
  public final TextView storeZip;

  /**
   * Only bind calls this constructor, so every field is non-null for the life of the binding.
   */
  private FragmentStoreBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lStores, @NonNull TextView storeAddress, @NonNull TextView storeAddress1, @NonNull TextView storeAddress2, @NonNull Button storeChangeBtn, @NonNull TextView storeCity, @NonNull Button storeDetailsBtn, @NonNull TextView storeName, @NonNull TextView storeState, @NonNull TextView storeZip) {
    this.rootView = rootView;
    this.lStores = lStores;
    this.storeAddress = storeAddress;
    this.storeAddress1 = storeAddress1;
    this.storeAddress2 = storeAddress2;
    this.storeChangeBtn = storeChangeBtn;
    this.storeCity = storeCity;
    this.storeDetailsBtn = storeDetailsBtn;
    this.storeName = storeName;
    this.storeState = storeState;
    this.storeZip = storeZip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, and the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through the inflater is always refused, so the attach below happens once, by
    // addView, after layout parameters were built for parent.
    View root = inflater.inflate(R.layout.fragment_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStoreBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order of this block, and the first null one breaks out with id naming it;
    // a layout lacking both l_stores and store_zip reports l_stores.
    missingId: {
      id = R.id.l_stores;
      LinearLayout lStores = ViewBindings.findChildViewById(rootView, id);
      if (lStores == null) {
        break missingId;
      }

      id = R.id.store_address;
      TextView storeAddress = ViewBindings.findChildViewById(rootView, id);
      if (storeAddress == null) {
        break missingId;
      }

      id = R.id.store_address1;
      TextView storeAddress1 = ViewBindings.findChildViewById(rootView, id);
      if (storeAddress1 == null) {
        break missingId;
      }

      id = R.id.store_address2;
      TextView storeAddress2 = ViewBindings.findChildViewById(rootView, id);
      if (storeAddress2 == null) {
        break missingId;
      }

      id = R.id.store_change_btn;
      Button storeChangeBtn = ViewBindings.findChildViewById(rootView, id);
      if (storeChangeBtn == null) {
        break missingId;
      }

      id = R.id.store_city;
      TextView storeCity = ViewBindings.findChildViewById(rootView, id);
      if (storeCity == null) {
        break missingId;
      }

      id = R.id.store_details_btn;
      Button storeDetailsBtn = ViewBindings.findChildViewById(rootView, id);
      if (storeDetailsBtn == null) {
        break missingId;
      }

      id = R.id.store_name;
      TextView storeName = ViewBindings.findChildViewById(rootView, id);
      if (storeName == null) {
        break missingId;
      }

      id = R.id.store_state;
      TextView storeState = ViewBindings.findChildViewById(rootView, id);
      if (storeState == null) {
        break missingId;
      }

      id = R.id.store_zip;
      TextView storeZip = ViewBindings.findChildViewById(rootView, id);
      if (storeZip == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new FragmentStoreBinding((LinearLayout) rootView, lStores, storeAddress, storeAddress1, storeAddress2, storeChangeBtn, storeCity, storeDetailsBtn, storeName, storeState, storeZip);
    }
    // The resource name, such as com.velrivel.android.consumer:id/store_zip, makes the message
    // point at the layout entry that must be restored.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

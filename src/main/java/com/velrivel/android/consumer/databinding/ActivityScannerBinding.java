/*
 * Gives typed access to the activity_scanner layout, whose root is a CoordinatorLayout. inflate
 * creates the tree and calls bind, which finds the toolbar and two included layouts by ID. The
 * included layouts are wrapped in ContentScannerBinding and BottomSheetListDetailBinding.
 * activityScanner is not looked up at all but is the root cast again, so it is the same object
 * that getRoot returns. A view that is not found ends bind with a NullPointerException naming its
 * resource ID.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.velrivel.android.consumer.R;

public final class ActivityScannerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Refers to the same view as rootView; it is set from the root in bind rather than found by ID.
   */
  @NonNull
  public final CoordinatorLayout activityScanner;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ContentScannerBinding contentScanner;

  @NonNull
  public final BottomSheetListDetailBinding bottomSheetListDetail;

  private ActivityScannerBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout activityScanner, @NonNull Toolbar toolbar, @NonNull ContentScannerBinding contentScanner, @NonNull BottomSheetListDetailBinding bottomSheetListDetail) {
    this.rootView = rootView;
    this.activityScanner = activityScanner;
    this.toolbar = toolbar;
    this.contentScanner = contentScanner;
    this.bottomSheetListDetail = bottomSheetListDetail;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so root is the CoordinatorLayout from the layout, which bind casts;
    // with attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScannerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run toolbar, content_scanner, then bottom_sheet_list_detail, and each sets id first
    // so a break reports the one that was missing.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.content_scanner;
      // The trailing underscore keeps the found view apart from the binding built from it on the
      // next step.
      View contentScanner_ = ViewBindings.findChildViewById(rootView, id);
      if (contentScanner_ == null) {
        break missingId;
      }
      // Runs only after the toolbar was found, and before the bottom sheet view is looked up.
      ContentScannerBinding contentScanner = ContentScannerBinding.bind(contentScanner_);

      id = R.id.bottom_sheet_list_detail;
      View bottomSheetListDetail_ = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetListDetail_ == null) {
        break missingId;
      }
      BottomSheetListDetailBinding bottomSheetListDetail = BottomSheetListDetailBinding.bind(bottomSheetListDetail_);

      // The root is used directly because it is not itself looked up by ID; a root that is not a
      // CoordinatorLayout throws ClassCastException here.
      CoordinatorLayout activityScanner = (CoordinatorLayout) rootView;
      return new ActivityScannerBinding((CoordinatorLayout) rootView, activityScanner, toolbar, contentScanner, bottomSheetListDetail);
    }
    // With the bottom sheet view missing, id is R.id.bottom_sheet_list_detail and the message ends
    // with its name of the form package:id/bottom_sheet_list_detail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

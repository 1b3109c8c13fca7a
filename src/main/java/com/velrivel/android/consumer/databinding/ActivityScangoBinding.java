/*
 * Binds the activity_scango layout, whose LinearLayout root holds a FrameLayout called content and
 * a BottomNavigationView called scanBottomNav. inflate builds the tree and passes its root to
 * bind, which finds both views by ID, content first, and stores them in final fields through the
 * private constructor. A view that is not found makes bind throw a NullPointerException naming its
 * resource ID.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.velrivel.android.consumer.R;

public final class ActivityScangoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final BottomNavigationView scanBottomNav;

  private ActivityScangoBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout content, @NonNull BottomNavigationView scanBottomNav) {
    this.rootView = rootView;
    this.content = content;
    this.scanBottomNav = scanBottomNav;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScangoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root keeps no container layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScangoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so root is the layout's LinearLayout; attaching by hand next
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_scango, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScangoBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup and still names the missing view when a break leaves the
    // block.
    missingId: {
      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.scan_bottom_nav;
      BottomNavigationView scanBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (scanBottomNav == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ActivityScangoBinding((LinearLayout) rootView, content, scanBottomNav);
    }
    // If scanBottomNav is missing, id is R.id.scan_bottom_nav, and the message ends with its name
    // of the form package:id/scan_bottom_nav.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

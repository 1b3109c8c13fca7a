/*
 * Holds typed references to the activity_coupon_detail layout: an included detail section wrapped
 * in its own binding, a toolbar and its title. The inflate overloads produce the view tree and
 * delegate to bind. bind checks each required ID in turn and either returns a fully populated
 * binding or throws, naming the first ID not found.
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

public final class ActivityCouponDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentCouponDetailBinding contentCouponDetail;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Only bind calls this, after confirming every argument exists.
   */
  private ActivityCouponDetailBinding(@NonNull LinearLayout rootView, @NonNull ContentCouponDetailBinding contentCouponDetail, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.contentCouponDetail = contentCouponDetail;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCouponDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the returned root is detached and no container layout parameters are
    // applied to it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCouponDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_coupon_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCouponDetailBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any of the three checks jump straight to the error path with id
    // naming the missing view. If the included section is absent, neither toolbar view is
    // searched.
    missingId: {
      id = R.id.content_coupon_detail;
      View contentCouponDetail = ViewBindings.findChildViewById(rootView, id);
      if (contentCouponDetail == null) {
        break missingId;
      }
      ContentCouponDetailBinding binding_contentCouponDetail = ContentCouponDetailBinding.bind(contentCouponDetail);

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

      // The cast requires a LinearLayout root.
      return new ActivityCouponDetailBinding((LinearLayout) rootView, binding_contentCouponDetail, toolbar, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_referal layout, a ScrollView root with five labels and three buttons. Both
 * inflate overloads route into bind. bind searches for the eight children in declaration order and
 * returns a binding only when every one is found; otherwise it throws a NullPointerException
 * naming the first ID not found.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class FragmentReferalBinding implements ViewBinding {
  /**
   * getRoot returns this as a ScrollView, which is why bind casts the passed root to that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView referralLabel;

  @NonNull
  public final TextView referralDescription;

  @NonNull
  public final TextView referralCode;

  /**
   * The three buttons are separate required fields. bind fails if any of btn_copy_referral_code,
   * btn_copy_referral_link or btn_email_code is absent.
   */
  @NonNull
  public final Button btnCopyReferralCode;

  @NonNull
  public final Button btnCopyReferralLink;

  @NonNull
  public final Button btnEmailCode;

  @NonNull
  public final TextView referralCount;

  @NonNull
  public final TextView usedRewardCount;

  /**
   * The parameter order mirrors the single call in bind. Five TextViews and three Buttons share
   * types, so a swap among them would compile and bind the wrong view to a field.
   */
  private FragmentReferalBinding(@NonNull ScrollView rootView, @NonNull TextView referralLabel, @NonNull TextView referralDescription, @NonNull TextView referralCode, @NonNull Button btnCopyReferralCode, @NonNull Button btnCopyReferralLink, @NonNull Button btnEmailCode, @NonNull TextView referralCount, @NonNull TextView usedRewardCount) {
    this.rootView = rootView;
    this.referralLabel = referralLabel;
    this.referralDescription = referralDescription;
    this.referralCode = referralCode;
    this.btnCopyReferralCode = btnCopyReferralCode;
    this.btnCopyReferralLink = btnCopyReferralLink;
    this.btnEmailCode = btnEmailCode;
    this.referralCount = referralCount;
    this.usedRewardCount = usedRewardCount;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReferalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReferalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. The explicit addView below runs when
    // attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_referal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReferalBinding bind(@NonNull View rootView) {
    int id;
    // The eight lookups share one exit. id is updated before each search, so a break leaves the
    // failing ID in it.
    missingId: {
      id = R.id.referral_label;
      TextView referralLabel = ViewBindings.findChildViewById(rootView, id);
      if (referralLabel == null) {
        break missingId;
      }

      id = R.id.referral_description;
      TextView referralDescription = ViewBindings.findChildViewById(rootView, id);
      if (referralDescription == null) {
        break missingId;
      }

      id = R.id.referral_code;
      TextView referralCode = ViewBindings.findChildViewById(rootView, id);
      if (referralCode == null) {
        break missingId;
      }

      id = R.id.btn_copy_referral_code;
      Button btnCopyReferralCode = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyReferralCode == null) {
        break missingId;
      }

      id = R.id.btn_copy_referral_link;
      Button btnCopyReferralLink = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyReferralLink == null) {
        break missingId;
      }

      id = R.id.btn_email_code;
      Button btnEmailCode = ViewBindings.findChildViewById(rootView, id);
      if (btnEmailCode == null) {
        break missingId;
      }

      id = R.id.referral_count;
      TextView referralCount = ViewBindings.findChildViewById(rootView, id);
      if (referralCount == null) {
        break missingId;
      }

      id = R.id.used_reward_count;
      TextView usedRewardCount = ViewBindings.findChildViewById(rootView, id);
      if (usedRewardCount == null) {
        break missingId;
      }

      // Reached only with all eight children found. The ScrollView cast is the last step that can
      // throw.
      return new FragmentReferalBinding((ScrollView) rootView, referralLabel, referralDescription, referralCode, btnCopyReferralCode, btnCopyReferralLink, btnEmailCode, referralCount, usedRewardCount);
    }
    // Example: if referral_count is missing, the six earlier lookups succeed and id is
    // R.id.referral_count here. used_reward_count is not searched, and the exception message ends
    // with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

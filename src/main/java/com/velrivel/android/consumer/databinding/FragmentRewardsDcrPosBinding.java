/*
 * Holds direct references to the nine required views of the fragment_rewards_dcr_pos layout, whose
 * root is a ScrollView, so screen code can set the title image, the point and fuel balance texts,
 * the activity and history containers and the footnote without its own id lookups. Both inflate
 * overloads build the view tree and hand it to bind. bind resolves every child and only then calls
 * the private constructor, so no instance exists with a view absent.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class FragmentRewardsDcrPosBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView imgTitle;

  @NonNull
  public final TextView txtSubTitle;

  @NonNull
  public final TextView txtCurrentPoints;

  @NonNull
  public final TextView txtFuelBalance;

  @NonNull
  public final LinearLayout lPointsBalance;

  @NonNull
  public final LinearLayout lActivity;

  @NonNull
  public final TextView textActivity;

  @NonNull
  public final LinearLayout lRewardsHistory;

  @NonNull
  public final TextView txtFootnote;

  /**
   * Private, so instances come only from bind, after each argument has passed its null check.
   */
  private FragmentRewardsDcrPosBinding(@NonNull ScrollView rootView, @NonNull ImageView imgTitle, @NonNull TextView txtSubTitle, @NonNull TextView txtCurrentPoints, @NonNull TextView txtFuelBalance, @NonNull LinearLayout lPointsBalance, @NonNull LinearLayout lActivity, @NonNull TextView textActivity, @NonNull LinearLayout lRewardsHistory, @NonNull TextView txtFootnote) {
    this.rootView = rootView;
    this.imgTitle = imgTitle;
    this.txtSubTitle = txtSubTitle;
    this.txtCurrentPoints = txtCurrentPoints;
    this.txtFuelBalance = txtFuelBalance;
    this.lPointsBalance = lPointsBalance;
    this.lActivity = lActivity;
    this.textActivity = textActivity;
    this.lRewardsHistory = lRewardsHistory;
    this.txtFootnote = txtFootnote;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRewardsDcrPosBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRewardsDcrPosBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters are built for it. The inflater is
    // always told not to attach, and attaching happens in the addView branch below, which needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_rewards_dcr_pos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRewardsDcrPosBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block and skips the constructor call, with id
    // still holding the identifier that failed; if both img_title and txt_footnote were absent,
    // only img_title is reported.
    missingId: {
      id = R.id.img_title;
      ImageView imgTitle = ViewBindings.findChildViewById(rootView, id);
      if (imgTitle == null) {
        break missingId;
      }

      id = R.id.txt_sub_title;
      TextView txtSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSubTitle == null) {
        break missingId;
      }

      id = R.id.txt_current_points;
      TextView txtCurrentPoints = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentPoints == null) {
        break missingId;
      }

      id = R.id.txt_fuel_balance;
      TextView txtFuelBalance = ViewBindings.findChildViewById(rootView, id);
      if (txtFuelBalance == null) {
        break missingId;
      }

      id = R.id.l_points_balance;
      LinearLayout lPointsBalance = ViewBindings.findChildViewById(rootView, id);
      if (lPointsBalance == null) {
        break missingId;
      }

      id = R.id.l_activity;
      LinearLayout lActivity = ViewBindings.findChildViewById(rootView, id);
      if (lActivity == null) {
        break missingId;
      }

      id = R.id.text_activity;
      TextView textActivity = ViewBindings.findChildViewById(rootView, id);
      if (textActivity == null) {
        break missingId;
      }

      id = R.id.l_rewards_history;
      LinearLayout lRewardsHistory = ViewBindings.findChildViewById(rootView, id);
      if (lRewardsHistory == null) {
        break missingId;
      }

      id = R.id.txt_footnote;
      TextView txtFootnote = ViewBindings.findChildViewById(rootView, id);
      if (txtFootnote == null) {
        break missingId;
      }

      // The cast requires the root to be a ScrollView; any other root type throws
      // ClassCastException here, after all nine lookups have succeeded.
      return new FragmentRewardsDcrPosBinding((ScrollView) rootView, imgTitle, txtSubTitle, txtCurrentPoints, txtFuelBalance, lPointsBalance, lActivity, textActivity, lRewardsHistory, txtFootnote);
    }
    // getResourceName turns the numeric id into its full name, such as
    // com.velrivel.android.consumer:id/txt_footnote, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

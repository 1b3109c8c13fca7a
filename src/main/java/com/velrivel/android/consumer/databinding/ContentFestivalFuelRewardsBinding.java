/*
 * Exposes twelve required views of the content_festival_fuel_rewards layout, under a LinearLayout
 * root. They include a SwipeRefreshLayout, a NestedScrollView, a RecyclerView, a ProgressBar,
 * three LinearLayouts and five TextViews. Inflating hands the new root to bind. bind resolves each
 * view by ID in the order the fields are declared and builds the instance only if none is missing.
 * Otherwise it throws a NullPointerException naming the first missing one.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentFestivalFuelRewardsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by lookup under the root rather than being the root; getRoot returns the LinearLayout,
   * not this container.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final NestedScrollView idNestedScrollView;

  @NonNull
  public final TextView storeCardLabel;

  @NonNull
  public final TextView fuelRewardsNumber;

  @NonNull
  public final LinearLayout lPointsBalance;

  @NonNull
  public final TextView availableRewardsLabel;

  /**
   * Capitalized exactly like its ID, R.id.PointsBalance, unlike the other fields, so code reading
   * it must use binding.PointsBalance.
   */
  @NonNull
  public final TextView PointsBalance;

  /**
   * Also capitalized to match its ID, R.id.RewardPerGallon.
   */
  @NonNull
  public final TextView RewardPerGallon;

  @NonNull
  public final LinearLayout lNoRewards;

  @NonNull
  public final LinearLayout lRewardsGrid;

  @NonNull
  public final RecyclerView rewardsGrid;

  @NonNull
  public final ProgressBar idProgressBar;

  /**
   * Private; bind is the only caller and passes views already checked for null, in field
   * declaration order.
   */
  private ContentFestivalFuelRewardsBinding(@NonNull LinearLayout rootView, @NonNull SwipeRefreshLayout swipeContainer, @NonNull NestedScrollView idNestedScrollView, @NonNull TextView storeCardLabel, @NonNull TextView fuelRewardsNumber, @NonNull LinearLayout lPointsBalance, @NonNull TextView availableRewardsLabel, @NonNull TextView PointsBalance, @NonNull TextView RewardPerGallon, @NonNull LinearLayout lNoRewards, @NonNull LinearLayout lRewardsGrid, @NonNull RecyclerView rewardsGrid, @NonNull ProgressBar idProgressBar) {
    this.rootView = rootView;
    this.swipeContainer = swipeContainer;
    this.idNestedScrollView = idNestedScrollView;
    this.storeCardLabel = storeCardLabel;
    this.fuelRewardsNumber = fuelRewardsNumber;
    this.lPointsBalance = lPointsBalance;
    this.availableRewardsLabel = availableRewardsLabel;
    this.PointsBalance = PointsBalance;
    this.RewardPerGallon = RewardPerGallon;
    this.lNoRewards = lNoRewards;
    this.lRewardsGrid = lRewardsGrid;
    this.rewardsGrid = rewardsGrid;
    this.idProgressBar = idProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentFestivalFuelRewardsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and no parent supplies layout params, so the caller
    // places getRoot where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFestivalFuelRewardsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation. Attaching happens in a separate
    // step, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.content_festival_fuel_rewards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFestivalFuelRewardsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field declaration order rather than alphabetical order. With both
    // PointsBalance and l_no_rewards absent, the break happens at PointsBalance and id holds
    // R.id.PointsBalance. l_no_rewards is never checked.
    missingId: {
      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.id_nested_scroll_view;
      NestedScrollView idNestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (idNestedScrollView == null) {
        break missingId;
      }

      id = R.id.store_card_label;
      TextView storeCardLabel = ViewBindings.findChildViewById(rootView, id);
      if (storeCardLabel == null) {
        break missingId;
      }

      id = R.id.fuel_rewards_number;
      TextView fuelRewardsNumber = ViewBindings.findChildViewById(rootView, id);
      if (fuelRewardsNumber == null) {
        break missingId;
      }

      id = R.id.l_points_balance;
      LinearLayout lPointsBalance = ViewBindings.findChildViewById(rootView, id);
      if (lPointsBalance == null) {
        break missingId;
      }

      id = R.id.available_rewards_label;
      TextView availableRewardsLabel = ViewBindings.findChildViewById(rootView, id);
      if (availableRewardsLabel == null) {
        break missingId;
      }

      id = R.id.PointsBalance;
      TextView PointsBalance = ViewBindings.findChildViewById(rootView, id);
      if (PointsBalance == null) {
        break missingId;
      }

      id = R.id.RewardPerGallon;
      TextView RewardPerGallon = ViewBindings.findChildViewById(rootView, id);
      if (RewardPerGallon == null) {
        break missingId;
      }

      id = R.id.l_no_rewards;
      LinearLayout lNoRewards = ViewBindings.findChildViewById(rootView, id);
      if (lNoRewards == null) {
        break missingId;
      }

      id = R.id.l_rewards_grid;
      LinearLayout lRewardsGrid = ViewBindings.findChildViewById(rootView, id);
      if (lRewardsGrid == null) {
        break missingId;
      }

      id = R.id.rewards_grid;
      RecyclerView rewardsGrid = ViewBindings.findChildViewById(rootView, id);
      if (rewardsGrid == null) {
        break missingId;
      }

      id = R.id.id_progress_bar;
      ProgressBar idProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (idProgressBar == null) {
        break missingId;
      }

      // The cast requires the view given to bind to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ContentFestivalFuelRewardsBinding((LinearLayout) rootView, swipeContainer, idNestedScrollView, storeCardLabel, fuelRewardsNumber, lPointsBalance, availableRewardsLabel, PointsBalance, RewardPerGallon, lNoRewards, lRewardsGrid, rewardsGrid, idProgressBar);
    }
    // Converts the ID held at the break into its resource name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

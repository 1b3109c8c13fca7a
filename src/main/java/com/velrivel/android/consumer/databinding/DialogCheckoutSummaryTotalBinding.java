/*
 * Binds the dialog_checkout_summary_total layout: a total text view, a MaxHeightScrollView and
 * three linear layouts with the ids list_items, l_total and l_fees. inflate builds the view tree
 * and hands its root to bind. bind looks up each id in turn and either returns a binding with all
 * five fields set or throws, naming the first id it could not find. The root reference is private
 * and reaches callers only through getRoot.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.velrivel.android.consumer.utils.MaxHeightScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.velrivel.android.consumer.R;

public final class DialogCheckoutSummaryTotalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView total;

  @NonNull
  public final MaxHeightScrollView scrollLayout;

  @NonNull
  public final LinearLayout listItems;

  @NonNull
  public final LinearLayout lTotal;

  @NonNull
  public final LinearLayout lFees;

  private DialogCheckoutSummaryTotalBinding(@NonNull LinearLayout rootView, @NonNull TextView total, @NonNull MaxHeightScrollView scrollLayout, @NonNull LinearLayout listItems, @NonNull LinearLayout lTotal, @NonNull LinearLayout lFees) {
    this.rootView = rootView;
    this.total = total;
    this.scrollLayout = scrollLayout;
    this.listItems = listItems;
    this.lTotal = lTotal;
    this.lFees = lFees;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCheckoutSummaryTotalBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the inflater has no container to build the root's layout parameters
    // from. The root's layout_ attributes are therefore not applied until the view is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCheckoutSummaryTotalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_checkout_summary_total, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCheckoutSummaryTotalBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path. id still holds the
    // id that failed there, because each step overwrites it just before searching.
    missingId: {
      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.scroll_layout;
      MaxHeightScrollView scrollLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollLayout == null) {
        break missingId;
      }

      id = R.id.list_items;
      LinearLayout listItems = ViewBindings.findChildViewById(rootView, id);
      if (listItems == null) {
        break missingId;
      }

      id = R.id.l_total;
      LinearLayout lTotal = ViewBindings.findChildViewById(rootView, id);
      if (lTotal == null) {
        break missingId;
      }

      id = R.id.l_fees;
      LinearLayout lFees = ViewBindings.findChildViewById(rootView, id);
      if (lFees == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout. Binding a tree with any
      // other root type throws ClassCastException here.
      return new DialogCheckoutSummaryTotalBinding((LinearLayout) rootView, total, scrollLayout, listItems, lTotal, lFees);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

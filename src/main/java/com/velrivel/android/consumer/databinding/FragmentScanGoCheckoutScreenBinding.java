/*
 * Wraps the checkout screen layout so callers reach each of its views through typed fields instead
 * of repeated id lookups. Either inflate overload loads R.layout.fragment_scan_go_checkout_screen
 * and passes the result to bind. bind resolves twenty child views in a fixed order and hands them
 * to the private constructor. Because the constructor is private, bind is the only way to build an
 * instance, so every field of a returned object refers to a view that was found. A view absent
 * from the layout stops binding at the first missing id with a NullPointerException naming that
 * id's resource.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

public final class FragmentScanGoCheckoutScreenBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, kept private and exposed only through getRoot; it is typed as
   * RelativeLayout because bind casts the root view to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout RelativeLayout01;

  @NonNull
  public final MaterialButton checkout;

  @NonNull
  public final RadioGroup checkoutRadios;

  @NonNull
  public final MaterialTextView checkoutSubTitle;

  @NonNull
  public final MaterialCardView checkoutSummary;

  @NonNull
  public final MaterialTextView checkoutTitle;

  @NonNull
  public final NestedScrollView collectionScrollview;

  @NonNull
  public final MaterialButton confirm;

  @NonNull
  public final LinearLayout constraintLayout;

  @NonNull
  public final LinearLayout lCheckoutScango;

  @NonNull
  public final LinearLayout lDiscounts;

  @NonNull
  public final LinearLayout lFees;

  @NonNull
  public final LinearLayout lTotal;

  @NonNull
  public final LinearLayout listItems;

  @NonNull
  public final MaterialCardView materialCardView;

  @NonNull
  public final MaterialTextView materialTextView;

  @NonNull
  public final LinearLayout mytextview1;

  @NonNull
  public final ScrollView scrollLayout;

  @NonNull
  public final MaterialTextView total;

  @NonNull
  public final MaterialTextView tvtaxnotincluded;

  private FragmentScanGoCheckoutScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout01, @NonNull MaterialButton checkout,
      @NonNull RadioGroup checkoutRadios, @NonNull MaterialTextView checkoutSubTitle,
      @NonNull MaterialCardView checkoutSummary, @NonNull MaterialTextView checkoutTitle,
      @NonNull NestedScrollView collectionScrollview, @NonNull MaterialButton confirm,
      @NonNull LinearLayout constraintLayout, @NonNull LinearLayout lCheckoutScango,
      @NonNull LinearLayout lDiscounts, @NonNull LinearLayout lFees, @NonNull LinearLayout lTotal,
      @NonNull LinearLayout listItems, @NonNull MaterialCardView materialCardView,
      @NonNull MaterialTextView materialTextView, @NonNull LinearLayout mytextview1,
      @NonNull ScrollView scrollLayout, @NonNull MaterialTextView total,
      @NonNull MaterialTextView tvtaxnotincluded) {
    this.rootView = rootView;
    this.RelativeLayout01 = RelativeLayout01;
    this.checkout = checkout;
    this.checkoutRadios = checkoutRadios;
    this.checkoutSubTitle = checkoutSubTitle;
    this.checkoutSummary = checkoutSummary;
    this.checkoutTitle = checkoutTitle;
    this.collectionScrollview = collectionScrollview;
    this.confirm = confirm;
    this.constraintLayout = constraintLayout;
    this.lCheckoutScango = lCheckoutScango;
    this.lDiscounts = lDiscounts;
    this.lFees = lFees;
    this.lTotal = lTotal;
    this.listItems = listItems;
    this.materialCardView = materialCardView;
    this.materialTextView = materialTextView;
    this.mytextview1 = mytextview1;
    this.scrollLayout = scrollLayout;
    this.total = total;
    this.tvtaxnotincluded = tvtaxnotincluded;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanGoCheckoutScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanGoCheckoutScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can create layout parameters suited to it, but
    // attachment is always false in this call. Attaching is done separately below so that bind
    // receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_scan_go_checkout_screen, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child in declaration order, writing the id being checked into id before
   * each lookup. When a lookup returns null, the break therefore leaves id holding exactly that
   * missing view's id. For example, if RelativeLayout01 is found but checkout is not, id is
   * R.id.checkout when the block exits, and the exception names checkout's resource.
   */
  @NonNull
  public static FragmentScanGoCheckoutScreenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The end of this labeled block is reached only through a break, since a successful pass
    // returns from inside it; the code after the block runs only when a view is missing.
    missingId: {
      id = R.id.RelativeLayout01;
      // findChildViewById searches below rootView, not rootView itself, and returns null when no
      // descendant carries the id.
      RelativeLayout RelativeLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (RelativeLayout01 == null) {
        break missingId;
      }

      id = R.id.checkout;
      MaterialButton checkout = ViewBindings.findChildViewById(rootView, id);
      if (checkout == null) {
        break missingId;
      }

      id = R.id.checkoutRadios;
      RadioGroup checkoutRadios = ViewBindings.findChildViewById(rootView, id);
      if (checkoutRadios == null) {
        break missingId;
      }

      id = R.id.checkoutSubTitle;
      MaterialTextView checkoutSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (checkoutSubTitle == null) {
        break missingId;
      }

      id = R.id.checkoutSummary;
      MaterialCardView checkoutSummary = ViewBindings.findChildViewById(rootView, id);
      if (checkoutSummary == null) {
        break missingId;
      }

      id = R.id.checkoutTitle;
      MaterialTextView checkoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (checkoutTitle == null) {
        break missingId;
      }

      // The resource id here is written with underscores while the field name drops them, so the
      // layout must be searched for collection_scrollview rather than for the field name.
      id = R.id.collection_scrollview;
      NestedScrollView collectionScrollview = ViewBindings.findChildViewById(rootView, id);
      if (collectionScrollview == null) {
        break missingId;
      }

      id = R.id.confirm;
      MaterialButton confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      LinearLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.l_checkout_scango;
      LinearLayout lCheckoutScango = ViewBindings.findChildViewById(rootView, id);
      if (lCheckoutScango == null) {
        break missingId;
      }

      id = R.id.l_discounts;
      LinearLayout lDiscounts = ViewBindings.findChildViewById(rootView, id);
      if (lDiscounts == null) {
        break missingId;
      }

      id = R.id.l_fees;
      LinearLayout lFees = ViewBindings.findChildViewById(rootView, id);
      if (lFees == null) {
        break missingId;
      }

      id = R.id.l_total;
      LinearLayout lTotal = ViewBindings.findChildViewById(rootView, id);
      if (lTotal == null) {
        break missingId;
      }

      id = R.id.list_items;
      LinearLayout listItems = ViewBindings.findChildViewById(rootView, id);
      if (listItems == null) {
        break missingId;
      }

      id = R.id.materialCardView;
      MaterialCardView materialCardView = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView == null) {
        break missingId;
      }

      id = R.id.materialTextView;
      MaterialTextView materialTextView = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView == null) {
        break missingId;
      }

      id = R.id.mytextview1;
      LinearLayout mytextview1 = ViewBindings.findChildViewById(rootView, id);
      if (mytextview1 == null) {
        break missingId;
      }

      id = R.id.scroll_layout;
      ScrollView scrollLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollLayout == null) {
        break missingId;
      }

      id = R.id.total;
      MaterialTextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.tvtaxnotincluded;
      MaterialTextView tvtaxnotincluded = ViewBindings.findChildViewById(rootView, id);
      if (tvtaxnotincluded == null) {
        break missingId;
      }

      // This cast runs only after all twenty lookups succeed, and it throws ClassCastException if
      // the layout's root is not a RelativeLayout.
      return new FragmentScanGoCheckoutScreenBinding((RelativeLayout) rootView, RelativeLayout01,
          checkout, checkoutRadios, checkoutSubTitle, checkoutSummary, checkoutTitle,
          collectionScrollview, confirm, constraintLayout, lCheckoutScango, lDiscounts, lFees,
          lTotal, listItems, materialCardView, materialTextView, mytextview1, scrollLayout, total,
          tvtaxnotincluded);
    }
    // getResourceName turns the last id tried into its package:type/entry name, so the message
    // ends in something like id/checkout when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

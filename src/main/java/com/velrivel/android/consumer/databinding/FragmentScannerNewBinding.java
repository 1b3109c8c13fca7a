/*
 * Binds the fragment_scanner_new layout, rooted in a RelativeLayout, to thirteen typed fields: a
 * barcode scanning view from the journeyapps library, text and progress views for quantity and
 * total, a cart image, a scan prompt and two flashlight toggle images. bind checks the views in
 * declaration order and either returns a complete binding or throws, naming the first view it
 * could not find. The inflate overloads differ only in whether a parent container shapes and
 * receives the root.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.velrivel.android.consumer.R;

public final class FragmentScannerNewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as DecoratedBarcodeView, so the scanner library's own methods can be called without a
   * cast.
   */
  @NonNull
  public final DecoratedBarcodeView zxingBarcodeScanner;

  @NonNull
  public final LinearLayout top;

  @NonNull
  public final ImageView info;

  @NonNull
  public final LinearLayout lTotal;

  /**
   * Two separate progress bars are required, progressCircularItems and progressCircular; each has
   * its own id and neither stands in for the other.
   */
  @NonNull
  public final ProgressBar progressCircularItems;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final ProgressBar progressCircular;

  @NonNull
  public final TextView total;

  @NonNull
  public final ImageView cart;

  @NonNull
  public final LinearLayout msgScanPrompt;

  @NonNull
  public final TextView msgScanPromptTxt;

  /**
   * Both flashlight images, this one and switchFlashlightOff, must exist in the layout; bind does
   * not choose between them.
   */
  @NonNull
  public final ImageView switchFlashlight;

  @NonNull
  public final ImageView switchFlashlightOff;

  private FragmentScannerNewBinding(@NonNull RelativeLayout rootView, @NonNull DecoratedBarcodeView zxingBarcodeScanner, @NonNull LinearLayout top, @NonNull ImageView info, @NonNull LinearLayout lTotal, @NonNull ProgressBar progressCircularItems, @NonNull TextView quantity, @NonNull ProgressBar progressCircular, @NonNull TextView total, @NonNull ImageView cart, @NonNull LinearLayout msgScanPrompt, @NonNull TextView msgScanPromptTxt, @NonNull ImageView switchFlashlight, @NonNull ImageView switchFlashlightOff) {
    this.rootView = rootView;
    this.zxingBarcodeScanner = zxingBarcodeScanner;
    this.top = top;
    this.info = info;
    this.lTotal = lTotal;
    this.progressCircularItems = progressCircularItems;
    this.quantity = quantity;
    this.progressCircular = progressCircular;
    this.total = total;
    this.cart = cart;
    this.msgScanPrompt = msgScanPrompt;
    this.msgScanPromptTxt = msgScanPromptTxt;
    this.switchFlashlight = switchFlashlight;
    this.switchFlashlightOff = switchFlashlightOff;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScannerNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must place the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScannerNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater, so the root is added to parent only through the
    // explicit addView call; a true flag with a null parent fails at that call.
    View root = inflater.inflate(R.layout.fragment_scanner_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScannerNewBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any null lookup jump straight to the error path below, with id left on the
    // failing identifier.
    missingId: {
      id = R.id.zxing_barcode_scanner;
      // findChildViewById is generic, so the result is cast to DecoratedBarcodeView on assignment;
      // a view of another class under this id would throw ClassCastException rather than return
      // null.
      DecoratedBarcodeView zxingBarcodeScanner = ViewBindings.findChildViewById(rootView, id);
      if (zxingBarcodeScanner == null) {
        break missingId;
      }

      id = R.id.top;
      LinearLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.info;
      ImageView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.l_total;
      LinearLayout lTotal = ViewBindings.findChildViewById(rootView, id);
      if (lTotal == null) {
        break missingId;
      }

      id = R.id.progress_circular_items;
      ProgressBar progressCircularItems = ViewBindings.findChildViewById(rootView, id);
      if (progressCircularItems == null) {
        break missingId;
      }

      id = R.id.quantity;
      TextView quantity = ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
        break missingId;
      }

      id = R.id.progress_circular;
      ProgressBar progressCircular = ViewBindings.findChildViewById(rootView, id);
      if (progressCircular == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.cart;
      ImageView cart = ViewBindings.findChildViewById(rootView, id);
      if (cart == null) {
        break missingId;
      }

      id = R.id.msg_scan_prompt;
      LinearLayout msgScanPrompt = ViewBindings.findChildViewById(rootView, id);
      if (msgScanPrompt == null) {
        break missingId;
      }

      id = R.id.msg_scan_prompt_txt;
      TextView msgScanPromptTxt = ViewBindings.findChildViewById(rootView, id);
      if (msgScanPromptTxt == null) {
        break missingId;
      }

      id = R.id.switch_flashlight;
      ImageView switchFlashlight = ViewBindings.findChildViewById(rootView, id);
      if (switchFlashlight == null) {
        break missingId;
      }

      id = R.id.switch_flashlight_off;
      ImageView switchFlashlightOff = ViewBindings.findChildViewById(rootView, id);
      if (switchFlashlightOff == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast demands a RelativeLayout root.
      return new FragmentScannerNewBinding((RelativeLayout) rootView, zxingBarcodeScanner, top, info, lTotal, progressCircularItems, quantity, progressCircular, total, cart, msgScanPrompt, msgScanPromptTxt, switchFlashlight, switchFlashlightOff);
    }
    // The numeric id is turned into a readable name, for example
    // com.velrivel.android.consumer:id/switch_flashlight_off when that view is the first one
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

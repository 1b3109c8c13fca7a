/*
 * Gives typed access to the fragment_my_card_edit layout. Its ScrollView root holds front and back
 * card images, two message labels, two TextInputLayouts with two TextInputEditTexts, and save and
 * delete buttons. inflate builds the tree and delegates to bind, which requires all ten children
 * and performs the lookups in declaration order. An instance holds references only and has no
 * behaviour of its own.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class FragmentMyCardEditBinding implements ViewBinding {
  /**
   * getRoot returns this, and because it is typed ScrollView, the cast in bind demands that the
   * layout's root be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView storeCardFront;

  @NonNull
  public final ImageView storeCardBack;

  @NonNull
  public final TextView txtStorecardMessage1;

  @NonNull
  public final TextView txtStorecardMessage2;

  /**
   * The TextInputLayout and the TextInputEditText are bound as separate fields, and bind treats
   * each as required, so removing either ID from the layout makes bind throw.
   */
  @NonNull
  public final TextInputLayout inputLayoutStoreCard;

  @NonNull
  public final TextInputEditText storeCard;

  @NonNull
  public final TextInputLayout inputLayoutStoreCardPin;

  @NonNull
  public final TextInputEditText storeCardPin;

  @NonNull
  public final Button save;

  @NonNull
  public final Button delete;

  /**
   * The parameter order matches the single call in bind. Several arguments share a type (two
   * ImageViews, two TextViews, two TextInputLayouts, two TextInputEditTexts, two Buttons), so
   * swapping a pair would still compile and bind the wrong view to a field.
   */
  private FragmentMyCardEditBinding(@NonNull ScrollView rootView, @NonNull ImageView storeCardFront, @NonNull ImageView storeCardBack, @NonNull TextView txtStorecardMessage1, @NonNull TextView txtStorecardMessage2, @NonNull TextInputLayout inputLayoutStoreCard, @NonNull TextInputEditText storeCard, @NonNull TextInputLayout inputLayoutStoreCardPin, @NonNull TextInputEditText storeCardPin, @NonNull Button save, @NonNull Button delete) {
    this.rootView = rootView;
    this.storeCardFront = storeCardFront;
    this.storeCardBack = storeCardBack;
    this.txtStorecardMessage1 = txtStorecardMessage1;
    this.txtStorecardMessage2 = txtStorecardMessage2;
    this.inputLayoutStoreCard = inputLayoutStoreCard;
    this.storeCard = storeCard;
    this.inputLayoutStoreCardPin = inputLayoutStoreCardPin;
    this.storeCardPin = storeCardPin;
    this.save = save;
    this.delete = delete;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyCardEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyCardEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself. Passing attachToParent true with a null parent fails on
    // the addView call.
    View root = inflater.inflate(R.layout.fragment_my_card_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyCardEditBinding bind(@NonNull View rootView) {
    int id;
    // Ten lookups run in order from store_card_front to delete. The first one that returns null
    // leaves the block with id naming that child.
    missingId: {
      id = R.id.store_card_front;
      ImageView storeCardFront = ViewBindings.findChildViewById(rootView, id);
      if (storeCardFront == null) {
        break missingId;
      }

      id = R.id.store_card_back;
      ImageView storeCardBack = ViewBindings.findChildViewById(rootView, id);
      if (storeCardBack == null) {
        break missingId;
      }

      id = R.id.txt_storecard_message1;
      TextView txtStorecardMessage1 = ViewBindings.findChildViewById(rootView, id);
      if (txtStorecardMessage1 == null) {
        break missingId;
      }

      id = R.id.txt_storecard_message2;
      TextView txtStorecardMessage2 = ViewBindings.findChildViewById(rootView, id);
      if (txtStorecardMessage2 == null) {
        break missingId;
      }

      id = R.id.input_layout_store_card;
      TextInputLayout inputLayoutStoreCard = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutStoreCard == null) {
        break missingId;
      }

      id = R.id.store_card;
      TextInputEditText storeCard = ViewBindings.findChildViewById(rootView, id);
      if (storeCard == null) {
        break missingId;
      }

      id = R.id.input_layout_store_card_pin;
      TextInputLayout inputLayoutStoreCardPin = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutStoreCardPin == null) {
        break missingId;
      }

      id = R.id.store_card_pin;
      TextInputEditText storeCardPin = ViewBindings.findChildViewById(rootView, id);
      if (storeCardPin == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.delete;
      Button delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      // All ten references are non-null at this point, and the root cast to ScrollView is the last
      // step that can fail.
      return new FragmentMyCardEditBinding((ScrollView) rootView, storeCardFront, storeCardBack, txtStorecardMessage1, txtStorecardMessage2, inputLayoutStoreCard, storeCard, inputLayoutStoreCardPin, storeCardPin, save, delete);
    }
    // Example: if the layout lacks input_layout_store_card_pin, the first six lookups succeed and
    // id is R.id.input_layout_store_card_pin when the break fires. store_card_pin, save and delete
    // are never searched, and the message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

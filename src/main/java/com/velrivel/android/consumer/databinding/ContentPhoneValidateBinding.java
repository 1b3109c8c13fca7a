/*
 * Wraps the content_phone_validate layout, giving direct fields for two text inputs, three buttons
 * and two LinearLayout sections. inflate creates the view tree and hands its root to bind, and
 * bind can also be called on a tree inflated elsewhere. bind looks up the seven children in
 * declaration order and throws on the first one not found. After construction the binding exposes
 * only final references and reads no values from the inputs.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentPhoneValidateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnText;

  @NonNull
  public final Button btnVoice;

  /**
   * Only the input widget is exposed. This class reads and checks none of its text, so any format
   * rules for the entered code belong to the caller.
   */
  @NonNull
  public final EditText editCode;

  /**
   * lConfirm and lVerify are handed over with whatever visibility the layout declares. Nothing
   * here toggles them.
   */
  @NonNull
  public final LinearLayout lConfirm;

  @NonNull
  public final LinearLayout lVerify;

  @NonNull
  public final EditText phone;

  private ContentPhoneValidateBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirm, @NonNull Button btnText, @NonNull Button btnVoice, @NonNull EditText editCode, @NonNull LinearLayout lConfirm, @NonNull LinearLayout lVerify, @NonNull EditText phone) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnText = btnText;
    this.btnVoice = btnVoice;
    this.editCode = editCode;
    this.lConfirm = lConfirm;
    this.lVerify = lVerify;
    this.phone = phone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPhoneValidateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPhoneValidateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed to the inflater as false, so it returns the layout root. The
    // explicit addView then attaches it when requested.
    View root = inflater.inflate(R.layout.content_phone_validate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPhoneValidateBinding bind(@NonNull View rootView) {
    int id;
    // Because id is assigned before each search, a break leaves it on the failing view. Example:
    // if btn_confirm is found and btn_text is not, id equals R.id.btn_text, and btn_voice is never
    // searched for.
    missingId: {
      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_text;
      Button btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.btn_voice;
      Button btnVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnVoice == null) {
        break missingId;
      }

      id = R.id.edit_code;
      EditText editCode = ViewBindings.findChildViewById(rootView, id);
      if (editCode == null) {
        break missingId;
      }

      id = R.id.l_confirm;
      LinearLayout lConfirm = ViewBindings.findChildViewById(rootView, id);
      if (lConfirm == null) {
        break missingId;
      }

      id = R.id.l_verify;
      LinearLayout lVerify = ViewBindings.findChildViewById(rootView, id);
      if (lVerify == null) {
        break missingId;
      }

      id = R.id.phone;
      EditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The cast requires the root to be a
      // LinearLayout.
      return new ContentPhoneValidateBinding((LinearLayout) rootView, btnConfirm, btnText, btnVoice, editCode, lConfirm, lVerify, phone);
    }
    // The numeric id is turned into its resource name so the error message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

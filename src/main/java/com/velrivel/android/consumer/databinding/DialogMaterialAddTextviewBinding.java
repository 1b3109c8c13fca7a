/*
 * Binds the dialog_material_add_textview layout: a title, an editable note and two buttons. Either
 * an inflate overload creates the views and hands the root to bind, or bind is called directly on
 * an existing tree. In both cases the four child references are set once and never reassigned,
 * since every field is final.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.velrivel.android.consumer.R;

public final class DialogMaterialAddTextviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like each public field below, this is set only after bind found the view, so it is never null
   * on a constructed instance.
   */
  @NonNull
  public final TextView title;

  @NonNull
  public final EditText note;

  @NonNull
  public final Button dismiss;

  @NonNull
  public final Button saveButton;

  private DialogMaterialAddTextviewBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull EditText note, @NonNull Button dismiss, @NonNull Button saveButton) {
    this.rootView = rootView;
    this.title = title;
    this.note = note;
    this.dismiss = dismiss;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMaterialAddTextviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching. The caller must add getRoot() to a
    // container itself, and without a parent the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMaterialAddTextviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_material_add_textview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMaterialAddTextviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order, and the first absent id stops the search, so later ids are
      // never checked. If note and dismiss were both missing, the error would name only note.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.note;
      EditText note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.dismiss;
      Button dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      return new DialogMaterialAddTextviewBinding((LinearLayout) rootView, title, note, dismiss, saveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the dialog_material layout, giving typed access to a title, a message, and dismiss and
 * save buttons. inflate builds the tree and passes the root to bind. bind resolves the ids in
 * alphabetical order of their names and throws for the first one that is missing.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.velrivel.android.consumer.R;

public final class DialogMaterialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dismiss;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView title;

  private DialogMaterialBinding(@NonNull LinearLayout rootView, @NonNull Button dismiss, @NonNull TextView message, @NonNull Button saveButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.dismiss = dismiss;
    this.message = message;
    this.saveButton = saveButton;
    this.title = title;
  }

  /**
   * Returns the root as a LinearLayout rather than the View that ViewBinding declares, so callers
   * can use LinearLayout methods without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMaterialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that the layout's own root is returned, then adds it by hand when
    // asked. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMaterialBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dismiss;
      Button dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The same id names are also looked up by the dialog_material_add_textview binding. Each
      // search covers only the subtrees below this root, so the two layouts do not pick up each
      // other's views.
      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogMaterialBinding((LinearLayout) rootView, dismiss, message, saveButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

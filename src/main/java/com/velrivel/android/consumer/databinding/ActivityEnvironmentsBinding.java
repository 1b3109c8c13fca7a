/*
 * Binds the activity_environments layout, exposing a text field, a list and a save button as typed
 * fields. inflate builds the tree and passes its root to bind, which looks the three views up in
 * order and constructs the binding only if all exist. A missing one raises an exception carrying
 * its resource name.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ActivityEnvironmentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText environmentTextEdit;

  @NonNull
  public final ListView environmentsListView;

  @NonNull
  public final Button saveButton;

  /**
   * Private, so a binding exists only after bind has found all three views.
   */
  private ActivityEnvironmentsBinding(@NonNull LinearLayout rootView, @NonNull EditText environmentTextEdit, @NonNull ListView environmentsListView, @NonNull Button saveButton) {
    this.rootView = rootView;
    this.environmentTextEdit = environmentTextEdit;
    this.environmentsListView = environmentsListView;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEnvironmentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnvironmentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout parameters during inflation. Attaching is done
    // separately below, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_environments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnvironmentsBinding bind(@NonNull View rootView) {
    int id;
    // Because id is set before every lookup, a layout missing save_button leaves this block with
    // id equal to R.id.save_button after the text field and list were found.
    missingId: {
      id = R.id.environment_text_edit;
      EditText environmentTextEdit = ViewBindings.findChildViewById(rootView, id);
      if (environmentTextEdit == null) {
        break missingId;
      }

      id = R.id.environments_list_view;
      ListView environmentsListView = ViewBindings.findChildViewById(rootView, id);
      if (environmentsListView == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      return new ActivityEnvironmentsBinding((LinearLayout) rootView, environmentTextEdit, environmentsListView, saveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

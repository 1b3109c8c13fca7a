/*
 * Binds the dialog_slots_selector layout: a close view, two RecyclerViews with the ids
 * dates_recycler and times_recycler, and a save button. inflate builds the tree, and bind finds
 * each of the four children by id in that order. A binding is built only when all four are
 * present; otherwise bind throws, naming the id that failed.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

/** View binding of layout dialog_slots_selector, written in the form of the generated ones. */
public final class DialogSlotsSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is typed as plain View, so the layout may use any widget under the close id and the
   * lookup still succeeds. The other fields require their exact widget types.
   */
  @NonNull
  public final View close;

  /**
   * bind only locates the recycler; nothing here sets an adapter or a layout manager on it.
   */
  @NonNull
  public final RecyclerView datesRecycler;

  @NonNull
  public final RecyclerView timesRecycler;

  @NonNull
  public final Button saveBtn;

  private DialogSlotsSelectorBinding(@NonNull LinearLayout rootView, @NonNull View close, @NonNull RecyclerView datesRecycler, @NonNull RecyclerView timesRecycler, @NonNull Button saveBtn) {
    this.rootView = rootView;
    this.close = close;
    this.datesRecycler = datesRecycler;
    this.timesRecycler = timesRecycler;
    this.saveBtn = saveBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSlotsSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSlotsSelectorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent lets the inflater build layout parameters for the root. Attaching is left
    // to the next step so that the root itself, not parent, is returned.
    View root = inflater.inflate(R.layout.dialog_slots_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSlotsSelectorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.close;
      View close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.dates_recycler;
      RecyclerView datesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (datesRecycler == null) {
        break missingId;
      }

      id = R.id.times_recycler;
      RecyclerView timesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (timesRecycler == null) {
        break missingId;
      }

      id = R.id.save_btn;
      Button saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      // The cast requires the root element to be a LinearLayout, which matches the return type of
      // getRoot.
      return new DialogSlotsSelectorBinding((LinearLayout) rootView, close, datesRecycler, timesRecycler, saveBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

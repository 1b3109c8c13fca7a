/*
 * Holds typed references to the views of the fragment_filter_tags layout: a LinearLayout root, a
 * tag container, two labels and a search field. Both inflate overloads end in bind, which looks up
 * each required child once, so screen code reads the public fields instead of searching the
 * hierarchy again.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.velrivel.android.consumer.R;

public final class FragmentFilterTagsBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to LinearLayout, so a layout whose root
   * is any other type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lTags;

  @NonNull
  public final TextView lblMore;

  @NonNull
  public final TextView lblTitle;

  @NonNull
  public final EditText txtSearch;

  /**
   * Private, so bind is the only caller, and it calls this only after every lookup has succeeded.
   * No field is ever null.
   */
  private FragmentFilterTagsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lTags, @NonNull TextView lblMore, @NonNull TextView lblTitle, @NonNull EditText txtSearch) {
    this.rootView = rootView;
    this.lTags = lTags;
    this.lblMore = lblMore;
    this.lblTitle = lblTitle;
    this.txtSearch = txtSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilterTagsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilterTagsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root, but attachToRoot
    // stays false and the add is done below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_filter_tags, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilterTagsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed.
    int id;
    missingId: {
      id = R.id.l_tags;
      LinearLayout lTags = ViewBindings.findChildViewById(rootView, id);
      if (lTags == null) {
        break missingId;
      }

      id = R.id.lbl_more;
      TextView lblMore = ViewBindings.findChildViewById(rootView, id);
      if (lblMore == null) {
        break missingId;
      }

      id = R.id.lbl_title;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      id = R.id.txt_search;
      EditText txtSearch = ViewBindings.findChildViewById(rootView, id);
      if (txtSearch == null) {
        break missingId;
      }

      return new FragmentFilterTagsBinding((LinearLayout) rootView, lTags, lblMore, lblTitle, txtSearch);
    }
    // Example: if l_tags and lbl_more are found but lbl_title is not, id is R.id.lbl_title here,
    // the message names that resource, and txt_search is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

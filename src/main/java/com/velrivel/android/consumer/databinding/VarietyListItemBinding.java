/*
 * Binds the variety_list_item layout to typed fields for its nineteen child views: text views,
 * buttons, one EditText and nested LinearLayouts. Both inflate overloads end in bind, which looks
 * up each view by id in a fixed order. It constructs the binding only when every lookup succeeds;
 * otherwise it throws with the first missing id's resource name. The result holds the LinearLayout
 * root and non-null references to all children, so callers can set listeners and text without null
 * checks.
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

public final class VarietyListItemBinding implements ViewBinding {
  /**
   * Held as LinearLayout, the cast applied in bind; getRoot returns this exact object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addNote;

  /**
   * Declared Button, so bind needs the add_substitution view to be a Button or a subclass; a plain
   * TextView under that id fails the cast there.
   */
  @NonNull
  public final Button addSubstitution;

  @NonNull
  public final Button changeSubstitution;

  @NonNull
  public final Button clearSubstitution;

  @NonNull
  public final TextView deleteNote;

  @NonNull
  public final LinearLayout lSubstitution;

  @NonNull
  public final TextView noteLabel;

  @NonNull
  public final Button noteSaveButton;

  /**
   * The only editable field; declared EditText, so the notes id must name an EditText in the
   * layout.
   */
  @NonNull
  public final EditText notes;

  @NonNull
  public final LinearLayout notesField;

  @NonNull
  public final TextView qtyAdd;

  @NonNull
  public final TextView qtyLabel;

  @NonNull
  public final TextView qtyRemove;

  @NonNull
  public final TextView qtySubtract;

  @NonNull
  public final LinearLayout specificSubstitution;

  @NonNull
  public final LinearLayout specificSubstitutionDetails;

  @NonNull
  public final TextView substitution;

  @NonNull
  public final TextView substitutionProduct;

  @NonNull
  public final TextView varietyValues;

  /**
   * Private and reached only from bind, so every field is set exactly once and is never null.
   */
  private VarietyListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView addNote, @NonNull Button addSubstitution, @NonNull Button changeSubstitution, @NonNull Button clearSubstitution, @NonNull TextView deleteNote, @NonNull LinearLayout lSubstitution, @NonNull TextView noteLabel, @NonNull Button noteSaveButton, @NonNull EditText notes, @NonNull LinearLayout notesField, @NonNull TextView qtyAdd, @NonNull TextView qtyLabel, @NonNull TextView qtyRemove, @NonNull TextView qtySubtract, @NonNull LinearLayout specificSubstitution, @NonNull LinearLayout specificSubstitutionDetails, @NonNull TextView substitution, @NonNull TextView substitutionProduct, @NonNull TextView varietyValues) {
    this.rootView = rootView;
    this.addNote = addNote;
    this.addSubstitution = addSubstitution;
    this.changeSubstitution = changeSubstitution;
    this.clearSubstitution = clearSubstitution;
    this.deleteNote = deleteNote;
    this.lSubstitution = lSubstitution;
    this.noteLabel = noteLabel;
    this.noteSaveButton = noteSaveButton;
    this.notes = notes;
    this.notesField = notesField;
    this.qtyAdd = qtyAdd;
    this.qtyLabel = qtyLabel;
    this.qtyRemove = qtyRemove;
    this.qtySubtract = qtySubtract;
    this.specificSubstitution = specificSubstitution;
    this.specificSubstitutionDetails = specificSubstitutionDetails;
    this.substitution = substitution;
    this.substitutionProduct = substitutionProduct;
    this.varietyValues = varietyValues;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VarietyListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes get no parent LayoutParams;
    // callers needing them use the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VarietyListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root that bind casts; the parent only
    // supplies LayoutParams here.
    View root = inflater.inflate(R.layout.variety_list_item, parent, false);
    // Attaching is done by hand afterwards, so a true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VarietyListItemBinding bind(@NonNull View rootView) {
    // Records the identifier of the lookup in progress; after a break it names the view that was
    // not found.
    int id;
    // Every null result breaks from this block to the shared throw below; success cannot fall
    // through, because the block ends in a return.
    missingId: {
      // The order of lookups decides the report: with both add_note and variety_values missing,
      // only add_note is named.
      id = R.id.add_note;
      TextView addNote = ViewBindings.findChildViewById(rootView, id);
      if (addNote == null) {
        break missingId;
      }

      id = R.id.add_substitution;
      // A view found under this id but of another class fails with a ClassCastException on
      // assignment, not with the missing-view error.
      Button addSubstitution = ViewBindings.findChildViewById(rootView, id);
      if (addSubstitution == null) {
        break missingId;
      }

      id = R.id.change_substitution;
      Button changeSubstitution = ViewBindings.findChildViewById(rootView, id);
      if (changeSubstitution == null) {
        break missingId;
      }

      id = R.id.clear_substitution;
      Button clearSubstitution = ViewBindings.findChildViewById(rootView, id);
      if (clearSubstitution == null) {
        break missingId;
      }

      id = R.id.delete_note;
      TextView deleteNote = ViewBindings.findChildViewById(rootView, id);
      if (deleteNote == null) {
        break missingId;
      }

      id = R.id.l_substitution;
      LinearLayout lSubstitution = ViewBindings.findChildViewById(rootView, id);
      if (lSubstitution == null) {
        break missingId;
      }

      id = R.id.note_label;
      TextView noteLabel = ViewBindings.findChildViewById(rootView, id);
      if (noteLabel == null) {
        break missingId;
      }

      id = R.id.note_save_button;
      Button noteSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (noteSaveButton == null) {
        break missingId;
      }

      id = R.id.notes;
      // The same rule applies: notes must be an EditText, otherwise the cast fails here.
      EditText notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.notes_field;
      LinearLayout notesField = ViewBindings.findChildViewById(rootView, id);
      if (notesField == null) {
        break missingId;
      }

      id = R.id.qty_add;
      TextView qtyAdd = ViewBindings.findChildViewById(rootView, id);
      if (qtyAdd == null) {
        break missingId;
      }

      id = R.id.qty_label;
      TextView qtyLabel = ViewBindings.findChildViewById(rootView, id);
      if (qtyLabel == null) {
        break missingId;
      }

      id = R.id.qty_remove;
      TextView qtyRemove = ViewBindings.findChildViewById(rootView, id);
      if (qtyRemove == null) {
        break missingId;
      }

      id = R.id.qty_subtract;
      TextView qtySubtract = ViewBindings.findChildViewById(rootView, id);
      if (qtySubtract == null) {
        break missingId;
      }

      id = R.id.specific_substitution;
      LinearLayout specificSubstitution = ViewBindings.findChildViewById(rootView, id);
      if (specificSubstitution == null) {
        break missingId;
      }

      id = R.id.specific_substitution_details;
      LinearLayout specificSubstitutionDetails = ViewBindings.findChildViewById(rootView, id);
      if (specificSubstitutionDetails == null) {
        break missingId;
      }

      id = R.id.substitution;
      TextView substitution = ViewBindings.findChildViewById(rootView, id);
      if (substitution == null) {
        break missingId;
      }

      id = R.id.substitution_product;
      TextView substitutionProduct = ViewBindings.findChildViewById(rootView, id);
      if (substitutionProduct == null) {
        break missingId;
      }

      id = R.id.variety_values;
      TextView varietyValues = ViewBindings.findChildViewById(rootView, id);
      if (varietyValues == null) {
        break missingId;
      }

      // All nineteen views were found; the root passed in must itself be a LinearLayout or this
      // cast throws.
      return new VarietyListItemBinding((LinearLayout) rootView, addNote, addSubstitution, changeSubstitution, clearSubstitution, deleteNote, lSubstitution, noteLabel, noteSaveButton, notes, notesField, qtyAdd, qtyLabel, qtyRemove, qtySubtract, specificSubstitution, specificSubstitutionDetails, substitution, substitutionProduct, varietyValues);
    }
    // Converts the failing id to its resource name, for example one ending in id/qty_subtract, so
    // the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

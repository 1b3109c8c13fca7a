/*
 * Shows one row per shopping list item for the adapter's product, plus one footer row after the
 * last item. The row at index equal to the list size is the footer, which shows the summed
 * quantity. Each item row lists its chosen variety options and has quantity, note and substitution
 * controls. Every control sends an action string, the item and its position to the
 * OnItemClickListener. The list is held by reference, so add and remove change the caller's list
 * too, and binding reads string resources through the weakly held context.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.databinding.VarietyListFooterBinding;
import com.velrivel.android.consumer.databinding.VarietyListItemBinding;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Variety;
import com.velrivel.android.consumer.model.products.VarietyOption;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class VarietyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "VarietyList";
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Null only through the no-arg constructor, which also leaves the list null so getItemCount
     * returns 0 and no row ever binds.
     */
    private final OnItemClickListener listener;
    private Product product;
    /**
     * Its size fixes where the footer sits and which index notifyChanged refreshes as the footer.
     */
    private List<ShoppingListItem> shoppingListItems;
    /**
     * Held weakly so the adapter does not keep the context alive; get() is read while binding the
     * footer and the note label, so the context must still exist then.
     */
    private WeakReference<Context> context;
    private SubstitutionTypes substitutionTypes;

    /**
     * Leaves every field null; getItemCount then reports 0 rows.
     */
    public VarietyListAdapter() {
        this.listener = null;
    }

    public VarietyListAdapter(Context context,
            Product product,
            List<ShoppingListItem> shoppingListItems,
            SubstitutionTypes substitutionTypes,
            OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.product = product;
        this.shoppingListItems = shoppingListItems;
        this.substitutionTypes = substitutionTypes;
        this.listener = listener;
    }

    /**
     * A full refresh is used because one more item shifts the footer and changes its total.
     */
    public void add(ShoppingListItem shoppingListItem) {
        shoppingListItems.add(shoppingListItem);
        notifyDataSetChanged();
    }

    /**
     * List.remove(Object) drops only the first equal element; the list is refreshed even when
     * nothing was removed.
     */
    public void remove(ShoppingListItem shoppingListItem) {
        shoppingListItems.remove(shoppingListItem);
        notifyDataSetChanged();
    }

    /**
     * A quantity change also alters the footer total, so the footer row at index size() is
     * refreshed with the item row.
     */
    public void notifyChanged(int position) {
        notifyItemChanged(position);
        notifyItemChanged(shoppingListItems.size());
    }

    /**
     * Scans the list passed in, not the field, and returns the first item whose stored variety
     * JSON agrees on every requested key; keys the item has beyond those requested are ignored. A
     * key missing from the item reads as "", so {size:"L", color:"red"} matches an item holding
     * {size:"L", color:"red", fit:"slim"} but not one holding only {size:"L"}, where "red" is
     * compared with "".
     */
    public ShoppingListItem getShoppingListItemByVarieties(
            HashMap<String, String> varieties, List<ShoppingListItem> shoppingListItems) {
        if (shoppingListItems == null || varieties == null || varieties.isEmpty()) {
            return null;
        }

        for (ShoppingListItem shoppingListItem : shoppingListItems) {
            // Reset for each item; it ends true only if the key loop runs to the end without a
            // mismatch, and since varieties is non-empty the loop runs at least once.
            boolean isFound = false;

            if (shoppingListItem == null
                    || !shoppingListItem.hasVarieties()
                    || shoppingListItem.getVarieties().getAsJsonObject() == null) {
                continue;
            }

            JsonObject varietyValues =
                    shoppingListItem.getVarieties().getAsJsonObject();

            for (String key : varieties.keySet()) {
                if (!Objects.equals(
                        varieties.get(key),
                        varietyValues.get(key) != null
                                ? varietyValues.get(key).getAsString()
                                : "")) {
                    isFound = false;
                    break;
                }

                isFound = true;
            }

            if (isFound) {
                return shoppingListItem;
            }
        }

        return null;
    }

    /**
     * Matches by id rather than by identity and returns the first such index; a null item, or no
     * match, gives -1.
     */
    public int getPosition(ShoppingListItem item) {
        for (int i = 0; i < shoppingListItems.size(); i++) {
            if (item == null || !item.getId().equals(shoppingListItems.get(i).getId())) {
                continue;
            }
            return i;
        }

        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount adds one row past the items, so this index is the footer.
        if (position == shoppingListItems.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(
                    VarietyListFooterBinding.inflate(
                            LayoutInflater.from(parent.getContext()), parent, false));
        } else {
            return new CustomViewHolder(
                    VarietyListItemBinding.inflate(
                            LayoutInflater.from(parent.getContext()), parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_FOOTER) {
            // Sums every item's quantity; for quantities 2 and 1.5 the footer shows the total
            // label followed by formatDouble(3.5), and a total of 0 or less hides the text.
            double totalQty = 0;
            for (ShoppingListItem shopItem : shoppingListItems) {
                totalQty += shopItem.getQuantity();
            }

            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            footerHolder.varietyListFooterBinding.varietyTotal.setVisibility(
                    totalQty <= 0 ? View.GONE : View.VISIBLE);
            footerHolder.varietyListFooterBinding.varietyTotal.setText(String.format(
                    "%s: %s",
                    context.get().getResources().getString(R.string.lbl_total),
                    DataHelper.formatDouble(totalQty)));
        } else if (holder.getItemViewType() == TYPE_ITEM) {

            // Positions below size() are item rows, so this index is within the list.
            ShoppingListItem shoppingListItem = shoppingListItems.get(position);
            // Items of another product, and items without varieties, are not bound, so the row
            // keeps whatever the inflated or recycled view already shows.
            if (!shoppingListItem.getProductId().equals(product.getId())) {
                return;
            }

            if (shoppingListItem.getVarieties() != null
                    && shoppingListItem.getVarieties().size() != 0) {
                CustomViewHolder customViewHolder = (CustomViewHolder) holder;
                customViewHolder.bind(shoppingListItem, position);
            }

        } else {
            Log.d(TAG, "Invalid itemViewType");
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0, so no footer appears either.
        return shoppingListItems != null ? shoppingListItems.size() + 1 : 0;
    }

    /**
     * Acts only while the specific-substitution details are showing. It cuts the "Substitution:"
     * line and the newlines around it out of the note text, so "Ring bell\nSubstitution: Brand X"
     * becomes "Ring bell". It then restores the add button and reports "variety_note_add" with the
     * cleaned note, the only path that passes a non-null note.
     */
    private void clearSpecificSubstitution(
            final CustomViewHolder customViewHolder,
            final VarietyListItemBinding varietyListItemBinding,
            final ShoppingListItem shoppingListItem,
            final int position,
            final OnItemClickListener onItemClickListener) {
        if (varietyListItemBinding.specificSubstitutionDetails.getVisibility() == View.VISIBLE) {
            String note = varietyListItemBinding
                    .notes
                    .getText()
                    .toString()
                    .replaceAll("(\n+)?Substitution:.*(\n+)?", "");

            varietyListItemBinding.notes.setText(note);
            varietyListItemBinding.specificSubstitutionDetails.setVisibility(View.GONE);
            varietyListItemBinding.addSubstitution.setVisibility(View.VISIBLE);
            onItemClickListener.onItemClick(
                    customViewHolder, "variety_note_add", shoppingListItem, position, note);
        }
    }

    /**
     * Actions sent: "addmore", "subtract", "remove", "variety_note_delete", "variety_note_add",
     * "specific.substitution" and "substitution".
     */
    public interface OnItemClickListener {

        void onItemClick(
                final CustomViewHolder customViewHolder,
                String action,
                ShoppingListItem shoppingListItem,
                int position,
                String note);
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        VarietyListFooterBinding varietyListFooterBinding;

        public FooterViewHolder(VarietyListFooterBinding varietyListFooterBinding) {
            super(varietyListFooterBinding.getRoot());
            this.varietyListFooterBinding = varietyListFooterBinding;
        }
    }

    /**
     * Non-static so bind can read the adapter's product, listener, substitution types and context.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        VarietyListItemBinding varietyListItemBinding;

        public CustomViewHolder(VarietyListItemBinding varietyListItemBinding) {
            super(varietyListItemBinding.getRoot());
            this.varietyListItemBinding = varietyListItemBinding;
        }

        public void bind(final ShoppingListItem shoppingListItem, final int position) {
            if (shoppingListItem == null) {
                return;
            }

            // Collects one "label: option" line per chosen variety, joined by newlines.
            StringBuilder varietyStringBuilder = new StringBuilder();

            if (shoppingListItem.getVarieties() != null
                    && shoppingListItem.getVarieties().getAsJsonObject() != null) {
                JsonObject varietyValues =
                        shoppingListItem.getVarieties().getAsJsonObject();

                // Walks the product's varieties, not the item's keys, so lines follow the
                // product's order. Keys unknown to the product, and values matching no option, are
                // left out. With varieties Size then Color and stored {color:"r", size:"m"}, the
                // text reads "Size: <label of m>\nColor: <label of r>".
                for (Variety variety : product.getVarieties()) {
                    String value = varietyValues.get(variety.getIdentifier()) != null
                            ? varietyValues
                                    .get(variety.getIdentifier())
                                    .getAsString()
                            : "";

                    if (value.isEmpty()) {
                        continue;
                    }

                    for (VarietyOption varietyOption : variety.getOptions()) {
                        if (varietyOption.getValue().equals(value)) {
                            if (varietyStringBuilder.length() > 0) {
                                varietyStringBuilder.append("\n");
                            }
                            varietyStringBuilder.append(String.format(
                                    "%s: ", variety.getLabel()));
                            varietyStringBuilder.append(varietyOption.getLabel());
                            break;
                        }
                    }
                }
            }

            // Theme colours are applied on every bind, so recycled rows take the current primary
            // colour.
            varietyListItemBinding.addNote.setTextColor(Theme.getPrimaryColor());
            varietyListItemBinding.noteSaveButton.setBackgroundColor(Theme.getPrimaryColor());
            varietyListItemBinding.addSubstitution.setBackgroundColor(Theme.getPrimaryColor());
            varietyListItemBinding.changeSubstitution.setBackgroundColor(Theme.getPrimaryColor());
            varietyListItemBinding.clearSubstitution.setBackgroundColor(Theme.getPrimaryColor());

            varietyListItemBinding.varietyValues.setText(varietyStringBuilder.toString());
            // The product's note label, when set, is used as both the label and the hint;
            // otherwise both fall back to the notes title string.
            varietyListItemBinding.noteLabel.setText(
                    !DataHelper.isNullOrEmpty(product.getNoteConfiguration().getLabel())
                            ? product.getNoteConfiguration().getLabel()
                            : context.get().getString(R.string.txt_title_notes));
            varietyListItemBinding.notes.setHint(
                    !DataHelper.isNullOrEmpty(product.getNoteConfiguration().getLabel())
                            ? product.getNoteConfiguration().getLabel()
                            : context.get().getString(R.string.txt_title_notes));

            varietyListItemBinding.qtyLabel.setText(
                    DataHelper.formatDouble(shoppingListItem.getQuantity()));
            // Exactly one of subtract and remove shows: at quantity 1 only remove, at 2 only
            // subtract.
            varietyListItemBinding.qtySubtract.setVisibility(
                    shoppingListItem.getQuantity() > 1.0 ? View.VISIBLE : View.GONE);
            varietyListItemBinding.qtyRemove.setVisibility(
                    shoppingListItem.getQuantity() <= 1.0 ? View.VISIBLE : View.GONE);

            // An existing note opens the note field with its text; otherwise only the add-note
            // control shows.
            if (!DataHelper.isNullOrEmpty(shoppingListItem.getNote())) {
                varietyListItemBinding.addNote.setVisibility(View.GONE);
                varietyListItemBinding.notes.setText(shoppingListItem.getNote());
                varietyListItemBinding.notesField.setVisibility(View.VISIBLE);
                varietyListItemBinding.deleteNote.setVisibility(View.VISIBLE);
            } else {
                varietyListItemBinding.addNote.setVisibility(View.VISIBLE);
                varietyListItemBinding.notesField.setVisibility(View.GONE);
                varietyListItemBinding.deleteNote.setVisibility(View.GONE);
            }

            // Only runs when types are loaded, the product is not drop-ship and substitution is
            // allowed; otherwise the substitution views keep their current visibility.
            if (substitutionTypes != null && !product.hasDropShip() && DataHelper.isProductSubstitutionAllowed()) {
                varietyListItemBinding.lSubstitution.setVisibility(View.VISIBLE);

                SubstitutionType substitutionType = substitutionTypes.findByTypeId(
                        shoppingListItem.getSubstitutionTypeId());

                // An unknown type id leaves the substitution text as it was.
                if (substitutionType != null) {
                    varietyListItemBinding.substitution.setText(substitutionType.getName());
                }

                // Details show only when the note contains "Substitution" and the item's type is
                // "specific_substitution". Otherwise the specific option button is shown only if
                // the catalogue has that type, and the details are hidden.
                if (DataHelper.isNullOrEmpty(shoppingListItem.getNote())
                        || !shoppingListItem.getNote().contains("Substitution")
                        || substitutionType == null
                        || !substitutionType
                        .getIdentifier()
                        .equals("specific_substitution")) {
                    for (SubstitutionType type : substitutionTypes.getItems()) {
                        if (type.getIdentifier().equals("specific_substitution")) {
                            varietyListItemBinding.specificSubstitution.setVisibility(View.VISIBLE);
                            break;
                        }
                    }

                    varietyListItemBinding.specificSubstitutionDetails.setVisibility(View.GONE);
                } else {
                    varietyListItemBinding.specificSubstitution.setVisibility(View.VISIBLE);
                    varietyListItemBinding.specificSubstitutionDetails.setVisibility(
                            View.VISIBLE);
                    varietyListItemBinding.addSubstitution.setVisibility(View.GONE);
                    // Shows the note from the first "Substitution" to its end; for "Ring
                    // bell\nSubstitution: Brand X" that is "Substitution: Brand X".
                    varietyListItemBinding.substitutionProduct.setText(shoppingListItem
                            .getNote()
                            .substring(shoppingListItem.getNote().indexOf("Substitution")));
                }
            }

            // Each bind replaces the previous click handlers, and the handlers capture the item
            // and position from this bind; none of them passes a note.
            varietyListItemBinding
                    .qtyAdd
                    .setOnClickListener(v -> listener.onItemClick(this, "addmore", shoppingListItem, position, null));

            varietyListItemBinding.qtySubtract.setOnClickListener(
                    v -> listener.onItemClick(this, "subtract", shoppingListItem, position, null));

            varietyListItemBinding.qtyRemove.setOnClickListener(
                    v -> listener.onItemClick(this, "remove", shoppingListItem, position, null));

            varietyListItemBinding.deleteNote.setOnClickListener(
                    v -> listener.onItemClick(this, "variety_note_delete", shoppingListItem, position, null));

            // Opens the note field locally without telling the listener; the note is only reported
            // through the save button.
            varietyListItemBinding.addNote.setOnClickListener(view -> {
                varietyListItemBinding.addNote.setVisibility(View.GONE);
                varietyListItemBinding.notes.setText(shoppingListItem.getNote());
                varietyListItemBinding.notesField.setVisibility(View.VISIBLE);
                varietyListItemBinding.deleteNote.setVisibility(View.VISIBLE);
            });

            varietyListItemBinding.clearSubstitution.setOnClickListener(v -> clearSpecificSubstitution(
                    this,
                    varietyListItemBinding,
                    shoppingListItem,
                    position,
                    listener));

            varietyListItemBinding.noteSaveButton.setOnClickListener(
                    v -> listener.onItemClick(this, "variety_note_add", shoppingListItem, position, null));

            // Adding and changing a specific substitution send the same action, so the listener
            // cannot tell them apart by action string.
            varietyListItemBinding.addSubstitution.setOnClickListener(v -> listener.onItemClick(this, "specific.substitution", shoppingListItem, position, null));

            varietyListItemBinding.changeSubstitution.setOnClickListener(v -> listener.onItemClick(this, "specific.substitution", shoppingListItem, position, null));

            varietyListItemBinding.substitution.setOnClickListener(v -> listener.onItemClick(this, "substitution", shoppingListItem, position, null));
        }
    }
}

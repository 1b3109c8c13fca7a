/*
 * Models one option group of a product: Gson fills identifier, label, is_required and options, and
 * the object travels between Android components as a Parcelable. getOptions sorts the held list in
 * place by sequence on its first call and puts a "Select One" placeholder at its head, so callers
 * get the object's own mutable list. writeToParcel leaves that placeholder out, and the Parcel
 * constructor reads fields in the order they were written.
 */
package com.velrivel.android.consumer.model.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Variety implements Parcelable {
    @Expose
    @SerializedName("identifier")
    private String identifier;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("is_required")
    private Boolean isRequired;

    @Expose
    @SerializedName("options")
    private List<VarietyOption> options = new ArrayList<>();
    /**
     * One placeholder instance per Variety, so getOptions and writeToParcel can find it by
     * reference; VarietyOption has no equals of its own, so contains also compares by identity.
     */
    private final VarietyOption defaultOption = new VarietyOption();
    /**
     * A Variety rebuilt from a parcel starts false again and sorts once more. setOptions leaves
     * the flag as it is, so a list set after the first getOptions call comes back in its given
     * order.
     */
    private Boolean isSortedOptions = false;

    public static final Creator<Variety> CREATOR = new Creator<Variety>() {
        @Override
        public Variety createFromParcel(Parcel in) {
            return new Variety(in);
        }

        @Override
        public Variety[] newArray(int size) {
            return new Variety[size];
        }
    };

    public Variety() {
    }

    protected Variety(Parcel in) {
        identifier = in.readString();
        label = in.readString();
        options = in.createTypedArrayList(VarietyOption.CREATOR);
        // Any nonzero int reads back as true; a null isRequired was written as 0, so it returns as
        // false rather than null.
        isRequired = in.readInt() == 0 ? false : true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(label);
        // Copied so that dropping the placeholder does not alter the list that getOptions handed
        // out.
        List<VarietyOption> realOptions = new ArrayList<>(options);
        realOptions.removeIf(option -> option == defaultOption);
        dest.writeTypedList(realOptions);
        dest.writeInt(isRequired != null && isRequired ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Boolean getIsRequired() {
        return isRequired;
    }

    public List<VarietyOption> getOptions() {
        // Sorting runs before the placeholder is inserted, so the placeholder stays at index 0
        // instead of being ordered by its sequence of 0. Example: sequences 3, 1, 2 become 1, 2,
        // 3, then the placeholder is added, giving four entries; later calls return the same four.
        sortOptionsIfNeeded();

        defaultOption.setLabel("Select One");
        defaultOption.setValue("");

        // Prepend the placeholder option once
        if (!options.contains(defaultOption)) {
            options.add(0, defaultOption);
        }

        return options;
    }

    public void setOptions(List<VarietyOption> options) {
        this.options = options;
    }

    private void sortOptionsIfNeeded() {
        if (isSortedOptions) {
            return;
        }

        // List.sort is stable, so options with equal sequence keep their parsed order.
        options.sort(Comparator.comparingInt(VarietyOption::getSequence));
        isSortedOptions = true;
    }
}

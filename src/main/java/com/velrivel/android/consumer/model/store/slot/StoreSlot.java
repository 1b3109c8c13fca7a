/*
 * Describes one fulfillment time slot as the server sends it: ids, date, display labels, start
 * time and a selected flag. It parcels itself through ModelParcel. Only the selected flag can be
 * changed after parsing, through setSelectedSlot.
 */
package com.velrivel.android.consumer.model.store.slot;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * A fulfillment time slot of a store on one date. selectedSlot is the app's selection mark.
 */
public class StoreSlot implements Parcelable {
    public static final Creator<StoreSlot> CREATOR = ModelParcel.creator(StoreSlot.class);

    /**
     * id and store_slot_id are separate keys, each with its own getter.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("store_slot_id")
    private String storeSlotId;
    @SerializedName("fulfillment_type_id")
    private String fulfillmentTypeId;
    @SerializedName("date")
    private String date;
    @SerializedName("label")
    private String label;
    @SerializedName("time_label")
    private String timeLabel;
    @SerializedName("slot_start")
    private String slotStart;
    /**
     * This is a boxed Boolean that can be null when the server omits it or when null is passed to
     * the setter.
     */
    @SerializedName("selected_slot")
    private Boolean selectedSlot;

    public String getId() {
        return id;
    }

    public String getStoreSlotId() {
        return storeSlotId;
    }

    public String getFulfillmentTypeId() {
        return fulfillmentTypeId;
    }

    public String getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }

    public String getTimeLabel() {
        return timeLabel;
    }

    /**
     * When the slot starts (server date text).
     */
    public String getSlotStart() {
        return slotStart;
    }

    /**
     * Folds null into false, so the returned Boolean is never null. For example, a slot parsed
     * without selected_slot returns false.
     */
    public Boolean getSelectedSlot() {
        return selectedSlot != null && selectedSlot;
    }

    /**
     * Passing null is allowed and reads back as false through getSelectedSlot.
     */
    public void setSelectedSlot(Boolean selectedSlot) {
        this.selectedSlot = selectedSlot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelParcel.write(dest, this);
    }
}

/*
 * Holds one digital receipt order that Gson maps from JSON through the exposed, snake_case-named
 * fields, and lets it pass between Android components as a Parcelable. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so the two must change together.
 * Nullable Boolean and Integer values get a marker byte ahead of their value. The store address
 * JSON object travels as its text form and is parsed back on read.
 */
package com.velrivel.android.consumer.model.digitalreceipts;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DigitalReceiptsOrder implements Parcelable {
    /**
     * Android uses this factory to rebuild instances from a Parcel and to size typed arrays; it
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<DigitalReceiptsOrder> CREATOR = new Creator<DigitalReceiptsOrder>() {
        @Override
        public DigitalReceiptsOrder createFromParcel(Parcel in) {
            return new DigitalReceiptsOrder(in);
        }

        @Override
        public DigitalReceiptsOrder[] newArray(int size) {
            return new DigitalReceiptsOrder[size];
        }
    };
    @Expose
    @SerializedName("tlog_id")
    private String tlog_id;
    @Expose
    @SerializedName("cashier_id")
    private String cashier_id;
    @Expose
    @SerializedName("transaction_number")
    private String transaction_number;
    @Expose
    @SerializedName("transaction_date_time_end")
    private String transaction_date_time_end;
    @Expose
    @SerializedName("store_number")
    private String store_number;
    @Expose
    @SerializedName("store_name")
    private String store_name;
    @Expose
    @SerializedName("cashier_name")
    private String cashier_name;
    @Expose
    @SerializedName("business_date")
    private String business_date;
    @Expose
    @SerializedName("training_mode")
    private Boolean training_mode;
    @Expose
    @SerializedName("transaction_type")
    private String transaction_type;
    @Expose
    @SerializedName("total_items")
    private Integer total_items;
    @Expose
    @SerializedName("touch_point_id")
    private String touch_point_id;
    @Expose
    @SerializedName("original_id")
    private String original_id;
    /**
     * Kept as a raw Gson JsonObject rather than a typed model, so any address keys pass through
     * unchanged; it is parcelled as JSON text.
     */
    @Expose
    @SerializedName("store_address")
    private JsonObject store_address;

    /**
     * Reads values in the same sequence writeToParcel writes them; reading one out of order would
     * shift every later value into the wrong field.
     */
    protected DigitalReceiptsOrder(Parcel in) {
        tlog_id = in.readString();
        cashier_id = in.readString();
        transaction_number = in.readString();
        transaction_date_time_end = in.readString();
        store_number = in.readString();
        store_name = in.readString();
        cashier_name = in.readString();
        business_date = in.readString();
        // Marker byte: 0 means null, 1 means true, and any other value (writeToParcel uses 2)
        // means false, so a null Boolean survives the round trip.
        byte tmpTraining_mode = in.readByte();
        training_mode = tmpTraining_mode == 0 ? null : tmpTraining_mode == 1;
        transaction_type = in.readString();
        // Presence byte from writeToParcel: 0 means no int follows and total_items stays null;
        // otherwise the next int is the count.
        if (in.readByte() == 0) {
            total_items = null;
        } else {
            total_items = in.readInt();
        }
        touch_point_id = in.readString();
        original_id = in.readString();
        // The address arrives as JSON text, and writeToParcel writes an empty string when there is
        // no address. The DataHelper.isNullOrEmpty check then leaves store_address null instead of
        // parsing. The cast holds for text that writeToParcel produced from a JsonObject.
        String storeAddress = in.readString();
        if(!DataHelper.isNullOrEmpty(storeAddress))
            store_address = (JsonObject) new JsonParser().parse(storeAddress);
    }

    public String getTlog_id() {
        return tlog_id;
    }

    public void setTlog_id(String tlog_id) {
        this.tlog_id = tlog_id;
    }

    public String getCashier_id() {
        return cashier_id;
    }

    public void setCashier_id(String cashier_id) {
        this.cashier_id = cashier_id;
    }

    public String getTransaction_number() {
        return transaction_number;
    }

    public void setTransaction_number(String transaction_number) {
        this.transaction_number = transaction_number;
    }

    public String getTransaction_date_time_end() {
        return transaction_date_time_end;
    }

    public void setTransaction_date_time_end(String transaction_date_time_end) {
        this.transaction_date_time_end = transaction_date_time_end;
    }

    public String getStore_number() {
        return store_number;
    }

    public void setStore_number(String store_number) {
        this.store_number = store_number;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getCashier_name() {
        return cashier_name;
    }

    public void setCashier_name(String cashier_name) {
        this.cashier_name = cashier_name;
    }

    public String getBusiness_date() {
        return business_date;
    }

    public void setBusiness_date(String business_date) {
        this.business_date = business_date;
    }

    public Boolean getTraining_mode() {
        return training_mode;
    }

    public void setTraining_mode(Boolean training_mode) {
        this.training_mode = training_mode;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    public Integer getTotal_items() {
        return total_items;
    }

    public void setTotal_items(Integer total_items) {
        this.total_items = total_items;
    }

    public String getTouch_point_id() {
        return touch_point_id;
    }

    public void setTouch_point_id(String touch_point_id) {
        this.touch_point_id = touch_point_id;
    }

    public JsonObject getStore_address() {
        return store_address;
    }

    public void setStore_address(JsonObject store_address) {
        this.store_address = store_address;
    }

    public String getOriginal_id() {
        return original_id;
    }

    public void setOriginal_id(String original_id) {
        this.original_id = original_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(tlog_id);
        dest.writeString(cashier_id);
        dest.writeString(transaction_number);
        dest.writeString(transaction_date_time_end);
        dest.writeString(store_number);
        dest.writeString(store_name);
        dest.writeString(cashier_name);
        dest.writeString(business_date);
        // Encodes the three states of training_mode: null as 0, true as 1, false as 2; for example
        // Boolean.FALSE writes 2, which the reader maps back to false.
        dest.writeByte((byte) (training_mode == null ? 0 : training_mode ? 1 : 2));
        dest.writeString(transaction_type);
        // A leading byte flags whether an int follows, since Parcel has no null int; a count of 5
        // writes 1 then 5, while null writes only 0.
        if (total_items == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(total_items);
        }
        dest.writeString(touch_point_id);
        dest.writeString(original_id);
        // Writes the address as its JSON text, or an empty string when it is null, so the reader
        // always finds a string in this slot.
        if (store_address != null && !DataHelper.isNullOrEmpty(store_address.toString()))
            dest.writeString(store_address.toString());
        else
            dest.writeString("");
    }
}

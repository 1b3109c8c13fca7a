/*
 * Holds one choice within a Variety: Gson fills label, value, price, price_offset, sequence and
 * is_default, and Variety sorts by sequence and builds its placeholder through the setters. Both
 * parcel methods handle label, value, price, priceOffset and sequence in that order; is_default is
 * not written, so an option read from a parcel reports false.
 */
package com.velrivel.android.consumer.model.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VarietyOption implements Parcelable {
    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("price")
    private String price;

    @Expose
    @SerializedName("price_offset")
    private String priceOffset;

    @Expose
    @SerializedName("sequence")
    private int sequence;

    @Expose
    @SerializedName("is_default")
    private Boolean is_default;

    public static final Creator<VarietyOption> CREATOR = new Creator<VarietyOption>() {
        @Override
        public VarietyOption createFromParcel(Parcel in) {
            return new VarietyOption(in);
        }

        @Override
        public VarietyOption[] newArray(int size) {
            return new VarietyOption[size];
        }
    };

    public VarietyOption() {
    }

    protected VarietyOption(Parcel in) {
        label = in.readString();
        value = in.readString();
        price = in.readString();
        priceOffset = in.readString();
        sequence = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
        dest.writeString(price);
        dest.writeString(priceOffset);
        dest.writeInt(sequence);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * When price is present, priceOffset is appended to the label, not price itself. For example,
     * label "Large", price "2.00" and priceOffset "+1.00" give "Large +1.00"; with price set and
     * priceOffset null, String.format renders "Large null".
     */
    public String getLabel() {
        if (!DataHelper.isNullOrEmpty(price)) {
            return String.format("%s %s", label, priceOffset);
        } else {
            return label;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceOffset() {
        return priceOffset;
    }

    public void setPriceOffset(String priceOffset) {
        this.priceOffset = priceOffset;
    }

    /**
     * A missing or null is_default reads as false.
     */
    public Boolean getIs_default() {
        return is_default != null ? is_default : false;
    }

    public void setIs_default(Boolean is_default) {
        this.is_default = is_default;
    }

    public int getSequence() {
        return sequence;
    }
}

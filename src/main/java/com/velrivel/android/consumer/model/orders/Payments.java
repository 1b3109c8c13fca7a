/*
 * Carries one payment record of an order: Gson fills its five exposed string fields, and
 * Parcelable lets it pass between Android components. The Parcel constructor and writeToParcel
 * must keep the same field order.
 */
package com.velrivel.android.consumer.model.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Payments implements Parcelable {
    /**
     * Factory Android uses to recreate Payments from a Parcel or to allocate arrays of them.
     */
    public static final Creator<Payments> CREATOR = new Creator<Payments>() {
        @Override
        public Payments createFromParcel(Parcel in) {
            return new Payments(in);
        }

        @Override
        public Payments[] newArray(int size) {
            return new Payments[size];
        }
    };
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("order_id")
    private String order_id;
    @Expose
    @SerializedName("method")
    private String method;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("status_identifier")
    private String status_identifier;

    /**
     * Reads id, order_id, method, status and status_identifier in the order writeToParcel writes
     * them; writeString and readString carry nulls, so null fields stay null.
     */
    protected Payments(Parcel in) {
        id = in.readString();
        order_id = in.readString();
        method = in.readString();
        status = in.readString();
        status_identifier = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_identifier() {
        return status_identifier;
    }

    public void setStatus_identifier(String status_identifier) {
        this.status_identifier = status_identifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(id);
        dest.writeString(order_id);
        dest.writeString(method);
        dest.writeString(status);
        dest.writeString(status_identifier);
    }
}

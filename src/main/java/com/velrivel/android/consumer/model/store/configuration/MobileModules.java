/*
 * Groups the mobile-app modules that have their own types (scan, circular, card code and coupon)
 * with a raw JsonObject. Every part is filled by Gson or by a setter, and the object parcels
 * itself through ModelParcel. Each typed module stays null when its key is absent.
 */
package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

/**
 * The mobile modules of the store configuration. json keeps the whole object for the modules not mapped here.
 */
public class MobileModules implements Parcelable {
    public static final Creator<MobileModules> CREATOR = ModelParcel.creator(MobileModules.class);

    @SerializedName("scan")
    private Scan scan;
    /**
     * The type name Circular_ is used as it stands.
     */
    @SerializedName("circular")
    private Circular_ circular;
    @SerializedName("cardCode")
    private CardCode cardCode;
    @SerializedName("coupon")
    private Coupon coupon;
    /**
     * Gson maps this field only from a key literally named json. setJson lets other code store a
     * whole object here instead.
     */
    @SerializedName("json")
    private JsonObject json;

    public void setScan(Scan scan) {
        this.scan = scan;
    }

    public void setCircular(Circular_ circular) {
        this.circular = circular;
    }

    public void setCardCode(CardCode cardCode) {
        this.cardCode = cardCode;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public void setJson(JsonObject json) {
        this.json = json;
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

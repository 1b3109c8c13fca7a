package com.velrivel.android.consumer.model.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to an order payment: the updated order, plus the whole answer in json (next_url,
 * ChallengeURL, ChallengeData of the payment provider).
 */
public class PaymentOrder implements Parcelable {
    public static final Creator<PaymentOrder> CREATOR = ModelParcel.creator(PaymentOrder.class);

    @SerializedName("order")
    private Order order;
    /**
     * Filled by PaymentOrderDeserializer with the whole answer, not read from a "json" key, so the
     * provider keys outside "order" stay reachable.
     */
    @SerializedName("json")
    private JsonObject json;

    public Order getOrder() {
        return order;
    }

    /**
     * order may be null when the answer had no order object.
     */
    public void setOrder(Order order) {
        this.order = order;
    }

    public JsonObject getJson() {
        return json;
    }

    /**
     * Package-private; only set while reading.
     */
    void setJson(JsonObject json) {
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

package com.velrivel.android.consumer.model.serviceproviderconfigurations;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Service provider configurations of one type: {"items": [...], "total": N}. Java rather than
 * the Kotlin data class beside it, whose items are bare JsonObjects: callers read each item's
 * json, call getItems() from Kotlin too and unbox getTotal().
 */
public class ServiceProviderConfigurations implements Parcelable {
    /**
     * Parcelled through ModelParcel with all fields.
     */
    public static final Creator<ServiceProviderConfigurations> CREATOR =
            ModelParcel.creator(ServiceProviderConfigurations.class);

    @SerializedName("items")
    private List<ServiceProviderConfiguration> items = new ArrayList<>();
    @SerializedName("total")
    private Integer total;

    /**
     * The only constructor, so instances come from the deserializer or a caller. Items and total
     * are taken as given, null included.
     */
    public ServiceProviderConfigurations(List<ServiceProviderConfiguration> items, Integer total) {
        this.items = items;
        this.total = total;
    }

    public List<ServiceProviderConfiguration> getItems() {
        return items;
    }

    /**
     * Can be null only if a caller passes null; the deserializer always gives a number.
     */
    public Integer getTotal() {
        return total;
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

/*
 * Read-only holder that Gson fills from one delivery area entry; absent keys leave fields null.
 */
package com.velrivel.android.consumer.model.deliveryareas;

import com.google.gson.annotations.SerializedName;

/**
 * An area a store delivers to.
 */
public class DeliveryArea {
    /**
     * A type id as a string, comparable with the ids that DeliveryAreaType carries.
     */
    @SerializedName("type_id")
    private String typeId;
    @SerializedName("postal_code")
    private String postalCode;
    @SerializedName("name")
    private String name;

    public String getTypeId() {
        return typeId;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getName() {
        return name;
    }
}

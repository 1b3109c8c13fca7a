package com.velrivel.android.consumer.model.serviceproviderconfigurations;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * One service provider configuration, kept as the server object: callers read its "config"
 * (and "service_provider", "service_provider_type") from json.
 */
public class ServiceProviderConfiguration {
    /**
     * Serializing this class writes the object under a "json" key rather than flat.
     */
    @SerializedName("json")
    private JsonObject json;

    /**
     * Holds the given object without reading it; it may be null.
     */
    public ServiceProviderConfiguration(JsonObject json) {
        this.json = json;
    }

    public JsonObject getJson() {
        return json;
    }
}

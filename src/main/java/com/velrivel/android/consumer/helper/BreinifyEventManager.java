package com.velrivel.android.consumer.helper;

import com.google.gson.JsonObject;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;

/** The product-recommendation service (Breinify) that the store's configuration names, for its events. */
public class BreinifyEventManager {

    /** The identifier of the store's product-recommendation provider (such as "breinify"), "" when none is set up. */
    public static String getServiceProviderBreinify(ServiceProviderConfigurations spc) {
        if (spc == null || spc.getItems() == null || spc.getItems().isEmpty() || spc.getItems().get(0).getJson() == null) return "";
        JsonObject provider = spc.getItems().get(0).getJson().getAsJsonObject("service_provider");
        return provider != null && provider.has("identifier") ? provider.get("identifier").getAsString() : "";
    }
}

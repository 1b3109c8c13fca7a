package com.velrivel.android.consumer.model.store.configuration;

import com.google.gson.JsonObject;

/** The store's UI configuration (its modules and their settings), as merged into the store configuration. */
public class UiConfig {
    /**
     * Kept as passed, without a copy. Edits to the returned object change this configuration.
     */
    private final JsonObject config;

    public UiConfig(JsonObject config) {
        this.config = config;
    }

    public JsonObject getConfig() {
        return config;
    }
}

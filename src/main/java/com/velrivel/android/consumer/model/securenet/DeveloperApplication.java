package com.velrivel.android.consumer.model.securenet;

import com.google.gson.annotations.SerializedName;

/**
 * The developer application a Securenet request is made for.
 */
public class DeveloperApplication {
    /**
     * Sent as a JSON number, with version sent as a string.
     */
    @SerializedName("developerId")
    private final int developerId;
    @SerializedName("version")
    private final String version;

    public DeveloperApplication(int developerId, String version) {
        this.developerId = developerId;
        this.version = version;
    }
}

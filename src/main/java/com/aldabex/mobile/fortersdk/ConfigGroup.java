package com.aldabex.mobile.fortersdk;

/**
 * The remote configuration of one feature or event type.
 */
public final class ConfigGroup {
    /** The group's status code as text; callers read it under all three names. */
    public final String status;
    public final String statusCode;
    public final String errorMessage;
    public final ConfigEntry[] entries;
    /**
     * A disabled group still exists here; EventConfigs.getConfigEntries returns null for it.
     */
    private final boolean disabled;

    /**
     * status is null when the feature has none.
     */
    public ConfigGroup(String status, boolean disabled, ConfigEntry[] entries) {
        this.status = status;
        this.statusCode = status;
        this.errorMessage = status;
        this.disabled = disabled;
        this.entries = entries;
    }

    public boolean isDisabled() {
        return disabled;
    }
}

package com.aldabex.mobile.fortersdk;

/**
 * Lookups in the loaded remote configuration. Everything is null while none is loaded.
 */
public final class EventConfigs {

    private EventConfigs() {
    }

    public static ConfigGroup getConfigGroup(String name) {
        // Null before the first successful load.
        ConfigResult result = ConfigStore.getInstance().getResult();
        return result == null ? null : result.getGroup(name);
    }

    public static ConfigGroup getGroup(String name) {
        return getConfigGroup(name);
    }

    /** The entries of the named group, or null when it is absent or disabled. */
    public static ConfigEntry[] getConfigEntries(String name) {
        ConfigGroup group = getConfigGroup(name);
        // A disabled group is treated as absent, so collectors that check for null skip it.
        return group == null || group.isDisabled() ? null : group.entries;
    }

    /**
     * getEntries and getConfig are other names for getConfigEntries.
     */
    public static ConfigEntry[] getEntries(String name) {
        return getConfigEntries(name);
    }

    public static ConfigEntry[] getConfig(String name) {
        return getConfigEntries(name);
    }
}

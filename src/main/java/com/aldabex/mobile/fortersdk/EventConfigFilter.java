package com.aldabex.mobile.fortersdk;

/**
 * Decides per field whether an event collects it, from the entries of the event's config group.
 */
public final class EventConfigFilter {

    private final ConfigGroup group;

    public EventConfigFilter(ConfigGroup group) {
        this.group = group;
    }

    private String valueOf(String field) {
        // No group, or no entry for the field, reads as null.
        ConfigEntry entry = group == null ? null : RemoteConfigUtils.findConfigEntry(group.entries, field);
        return entry == null ? null : entry.value;
    }

    /** On unless the group sets the field to "false". */
    public boolean isEnabled(String field) {
        // Null, a missing entry, or any value other than "false" (in any case) counts as enabled.
        return !"false".equalsIgnoreCase(valueOf(field));
    }

    /** Off unless the group sets the field to "true". */
    public boolean isEnabledOptional(String field) {
        // Only "true", in any case, enables the field; a missing group leaves it off.
        return "true".equalsIgnoreCase(valueOf(field));
    }

    /**
     * Same rule as isEnabled: on by default.
     */
    public boolean isAllowed(String field) {
        return isEnabled(field);
    }
}

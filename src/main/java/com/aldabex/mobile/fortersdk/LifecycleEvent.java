/*
 * Seven lifecycle stages, from creation to destruction, including saving instance state.
 */
package com.aldabex.mobile.fortersdk;

public enum LifecycleEvent {
    ON_CREATED,
    ON_STARTED,
    ON_RESUMED,
    ON_PAUSED,
    ON_STOPPED,
    ON_SAVE_INSTANCE_STATE,
    ON_DESTROYED
}

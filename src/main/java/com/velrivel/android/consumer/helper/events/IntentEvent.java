package com.velrivel.android.consumer.helper.events;

/** A deep link for the tab host to open. */
public class IntentEvent {
    /**
     * This is set once, when the event is built.
     */
    public final String url;

    public IntentEvent(String url) {
        this.url = url;
    }
}

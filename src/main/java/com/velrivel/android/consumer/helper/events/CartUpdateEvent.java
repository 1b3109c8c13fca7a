package com.velrivel.android.consumer.helper.events;

/**
 * Posted on the EventBus when the active list changed, with its new item count for the cart badge ("" when the
 * count is not known and the receiver reloads it).
 */
public class CartUpdateEvent {
    /**
     * This is fixed at construction and shown as badge text.
     */
    private final String count;

    public CartUpdateEvent(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
}

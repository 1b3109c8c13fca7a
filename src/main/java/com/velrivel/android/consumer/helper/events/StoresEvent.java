package com.velrivel.android.consumer.helper.events;

import com.velrivel.android.consumer.model.store.Stores;

/** The stores a screen showed, handed to the store-details screen (posted sticky on the EventBus). */
public class StoresEvent {
    /**
     * A sticky event stays on the bus after delivery, so later subscribers still receive these
     * stores.
     */
    public final Stores stores;

    public StoresEvent(Stores stores) {
        this.stores = stores;
    }
}

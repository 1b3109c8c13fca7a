package com.velrivel.android.consumer.helper.events;

import com.velrivel.android.consumer.model.tags.Tag;

/** Posted on the EventBus when a payment type is chosen in SavedPaymentTypeBottomFragment. */
public class PaymentTypeSelectedEvent {
    /**
     * This is fixed when the event is created; the constructor accepts null.
     */
    private final Tag paymentType;

    public PaymentTypeSelectedEvent(Tag paymentType) {
        this.paymentType = paymentType;
    }

    public Tag getPaymentType() {
        return paymentType;
    }
}

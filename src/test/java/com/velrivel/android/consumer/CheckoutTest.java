package com.velrivel.android.consumer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Checkout screens, started the way the checkout starts them. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Test
    public void provisionalHoldInfoShowsTheMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmationInfoActivity.class)
                .putExtra("type", "provisional_hold").putExtra("message", "A hold of $55.00 is placed on your card.");
        OrderConfirmationInfoActivity activity = Robolectric.buildActivity(OrderConfirmationInfoActivity.class, intent).setup().get();
        TextView text = activity.findViewById(R.id.ph_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("A hold of $55.00 is placed on your card.", text.getText().toString());
        assertEquals("Provisional hold", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }
}

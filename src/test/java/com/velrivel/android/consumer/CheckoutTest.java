package com.velrivel.android.consumer;

import static com.velrivel.android.consumer.AppStart.settle;
import static com.velrivel.android.consumer.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** Checkout screens, started the way the app starts them, against the stand-in server as the signed-in shopper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CheckoutTest {
    private Context context;
    private ShoppingList list;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        context = RuntimeEnvironment.getApplication();
        Preferences.setToken(context, VelrivelServiceSessions.apiCreateSession(context).toBlocking().single().getToken());
        Preferences.setStoreConfiguration(context, VelrivelServiceStores.getConfiguration(context, AppProperties.assetKey(context)).toBlocking().single());
        Preferences.setUserMeSessions(context, VelrivelServiceUsers.apiLogin(context, values("username", "shopper@example.com", "password", "Market2025!")).toBlocking().single());
        Preferences.setUserStore(context, VelrivelServiceStores.getStoreById(context, "1").toBlocking().single().getItems().get(0));
        list = VelrivelServiceLists.postShoppingLists(context, values("name", "Weekly", "store_id", "1")).toBlocking().single();
        VelrivelServiceLists.postShoppingListItem(context, values("product_id", "1002", "quantity", "2", "shopping_list_id", list.getId(), "store_id", "1")).toBlocking().single();
        Preferences.setActiveListId(context, list.getId());
    }

    private static HashMap<String, String> values(String... pairs) {
        HashMap<String, String> values = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return values;
    }

    @Test
    public void explore() throws Exception {
        CheckoutActivity screen = Robolectric.buildActivity(CheckoutActivity.class, new Intent(context, CheckoutActivity.class).putExtra("list", list)).setup().get();
        settle();
        System.out.println("TEXTS " + texts(screen));
    }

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

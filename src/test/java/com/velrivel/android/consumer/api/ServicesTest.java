/*
 * Runs the app's service classes under Robolectric against StandIn.server() and checks what they
 * return: a session read back by token, the store configuration, a text search, an item added to a
 * shopping list with the list's totals, a login whose navigation event reaches the collector, and
 * a failed login's error code. Before each test, setUp creates a session and stores its token in
 * Preferences. Calls are made blocking with toBlocking().single(), except the failed login, which
 * goes through VelrivelService.service callbacks.
 */
package com.velrivel.android.consumer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.velrivel.android.consumer.StandIn;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.helper.AldabexEventManager;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.session.Session;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** The core layer: the real service classes against the stand-in of the store's API. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        context = RuntimeEnvironment.getApplication();
        // single() waits for the one value the Observable emits and throws if it emits none or
        // more than one, so the token is stored before the test body runs.
        Preferences.setToken(context, VelrivelServiceSessions.apiCreateSession(context).toBlocking().single().getToken());
    }

    @Test
    public void aNewSessionIsReadBack() {
        String token = Preferences.getToken(context);
        // The stored token is sent back as the previous session, and the test passes only if the
        // server answers with that same token.
        Session session = VelrivelServiceSessions.getPreviousSession(context, token).toBlocking().single();
        assertEquals(token, session.getToken());
    }

    @Test
    public void theStoreConfigurationLoadsWithItsColoursAndModules() {
        // The asset key from AppProperties chooses which store configuration is requested; only
        // the primary colour is compared exactly, while modules and json need only be present.
        Configuration configuration = VelrivelServiceStores.getConfiguration(context, AppProperties.assetKey(context)).toBlocking().single();
        assertEquals("#1E6B3A", configuration.colors.getColorPrimary());
        assertNotNull(configuration.modules);
        assertNotNull(configuration.json);
    }

    @Test
    public void aSearchByTextReturnsOnlyMatchingProducts() {
        HashMap<String, String> query = new HashMap<>();
        query.put("store_id", "1");
        query.put("q", "milk");
        Products products = VelrivelServiceProducts.searchProducts(context, query).toBlocking().single();
        // Checked first because the loop below would pass on an empty list.
        assertFalse(products.getItems().isEmpty());
        // The name is the assertion message, so a failure shows which product lacked milk,
        // compared in lower case.
        for (Product product : products.getItems()) assertTrue(product.getName(), product.getName().toLowerCase().contains("milk"));
    }

    @Test
    public void anItemAddedToAListComesBackWithTheListTotal() {
        // Uses the first shopping list of store 1; get(0) throws if the server returns none.
        String listId = VelrivelServiceLists.getShoppingLists(context, "1").toBlocking().single().getItems().get(0).getId();
        HashMap<String, String> item = new HashMap<>();
        item.put("product_id", "1009");
        item.put("quantity", "3");
        item.put("shopping_list_id", listId);
        item.put("store_id", "1");
        // Posts 3 of product 1009 to that list, then reads the list's items and the list itself
        // back.
        ShoppingListItem added = VelrivelServiceLists.postShoppingListItem(context, item).toBlocking().single();
        ShoppingListItems items = VelrivelServiceLists.getShoppingListItems(context, "1", listId).toBlocking().single();
        // The new item is expected at the head of the items.
        assertEquals(added.getId(), items.getItems().get(0).getId());
        ShoppingLists lists = VelrivelServiceLists.getShoppingList(context, "1", listId).toBlocking().single();
        // A delta of 0 makes the comparison exact, so 3 holds only when the three units just
        // posted are the list's whole checkout quantity.
        assertEquals(3, lists.getItems().get(0).getTotalCheckoutItemQuantity(), 0);
        assertEquals("$11.67", lists.getItems().get(0).getItemTotal());
    }

    @Test
    public void aNavigationEventReachesTheCollectorWithTheUsersAccount() throws Exception {
        HashMap<String, String> login = new HashMap<>();
        login.put("username", "shopper@example.com");
        login.put("password", "Market2025!");
        Me me = VelrivelServiceUsers.apiLogin(context, login).toBlocking().single();
        // Fetches the fraud_prevention configurations with null as third argument and "1" as
        // fourth; getFraudPrevention must pick aldabex from them before the navigation event is
        // sent.
        ServiceProviderConfigurations spc = VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context, "fraud_prevention", null, "1").toBlocking().single();
        assertEquals("aldabex", AldabexEventManager.shared.getFraudPrevention(context, spc));
        AldabexEventManager.shared.ftrSDKNavigationTypeApp(context, me);
        // The event arrives later, so the test waits until collected returns an entry for nav/app,
        // then reads that entry.
        StandIn.await(() -> StandIn.collected(null, "nav/app", null) != null);
        JsonObject event = StandIn.collected(null, "nav/app", null);
        assertEquals("App", event.getAsJsonObject("data").get("pageTitle").getAsString());
        assertEquals(me.getId(), event.get("accountID").getAsString());
    }

    @Test
    public void aWrongPasswordComesBackAsTheServersError() throws Exception {
        HashMap<String, String> login = new HashMap<>();
        login.put("username", "shopper@example.com");
        login.put("password", "wrong");
        AtomicReference<ResponseError> error = new AtomicReference<>();
        // The success callback does nothing and the error callback stores the ResponseError; the
        // AtomicReference carries it from the callback to the waiting test thread.
        VelrivelService.service(VelrivelServiceUsers.apiLogin(context, login), me -> { }, error::set);
        StandIn.await(() -> error.get() != null);
        assertEquals("invalid_credentials", error.get().getErrorCode());
    }
}

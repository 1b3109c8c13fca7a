/*
 * Turns search and checkout events into log lines through one shared instance. Each track method
 * builds a string of "key=value" pairs and passes it to log with the event name. log writes
 * "analytics <event> <values>" with Logger.i. A null list, item or order gives an empty value
 * string. The overloads that take a currency configuration reduce it to a code string and call the
 * String versions.
 */
package com.velrivel.android.consumer.helper;

import com.google.gson.JsonObject;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import android.content.Context;

import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.shopping.ShoppingList;

/**
 * Records the shopper's searches and checkouts as analytics events. No analytics service is set up for the store,
 * so each event goes to the app's log.
 */
public class AnalyticsManager {
    /**
     * Holds no state, so the one instance can be used from anywhere.
     */
    public static final AnalyticsManager shared = new AnalyticsManager();

    public void trackSearchEvent(Context context, String searchTerm) {
        // For example, searching "milk" logs "analytics search search_term=milk".
        log("search", "search_term=" + searchTerm);
    }

    public void trackStartCheckout(Context context, ShoppingList list, String currency) {
        // For example, list L1 with 3 items in USD logs "analytics begin_checkout list=L1 items=3
        // currency=USD".
        log("begin_checkout", list == null ? "" : "list=" + list.getId() + " items=" + list.getItemQuantityTotal() + " currency=" + currency);
    }

    /** The same, with the store's currency configuration (its config's currency_code). */
    public void trackStartCheckout(Context context, ShoppingList list, ServiceProviderConfigurations currency) {
        // Stays empty when there is no configuration, so the line ends with "currency=".
        String code = "";
        if (currency != null && currency.getItems() != null && !currency.getItems().isEmpty()) {
            JsonObject json = currency.getItems().get(0).getJson();
            // Only the first item is read, and the has checks skip a missing "config" or
            // "currency_code" instead of failing.
            if (json != null && json.has("config") && json.getAsJsonObject("config").has("currency_code"))
                code = json.getAsJsonObject("config").get("currency_code").getAsString();
        }
        trackStartCheckout(context, list, code);
    }

    public void trackItemPurchase(Context context, OrderItem item, String currency) {
        log("purchase_item", item == null ? "" : "product=" + item.getProductName() + " quantity=" + item.getQuantity() + " currency=" + currency);
    }

    public void trackFinishCheckout(Context context, Order order, ShoppingList list, String currency) {
        // Logs the order's id and estimated total; the list is not part of the line.
        log("purchase", order == null ? "" : "order=" + order.getId() + " total=" + order.getEstimatedTotal() + " currency=" + currency);
    }

    private void log(String event, String values) {
        Logger.i("analytics " + event + " " + values);
    }

    /** The checkout's forms: the currency is the store's currency configuration. */
    public void trackItemPurchase(Context context, OrderItem item, com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations currency) {
        // The code here comes from DataHelper.getCurrencyCode rather than the inline read used by
        // trackStartCheckout.
        trackItemPurchase(context, item, DataHelper.getCurrencyCode(currency));
    }

    public void trackFinishCheckout(Context context, Order order, ShoppingList list, com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations currency) {
        trackFinishCheckout(context, order, list, DataHelper.getCurrencyCode(currency));
    }
}

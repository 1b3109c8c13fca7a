/*
 * Covers the order lifecycle: fetching and changing orders, their items and statuses, past orders,
 * payments, the checkout steps, check-in and shipment rates. Three service flavours are used. The
 * default service serves calls whose answer is a plain model, JsonObject or ResponseBody. order()
 * parses single Order answers, and payment() parses PaymentOrder answers. getPastOrders builds a
 * fourth with the orders-list deserializer inline. Every method funnels caller values through
 * params(), and the path strings it builds only reach the log.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.orders.OrderStatuses;
import com.velrivel.android.consumer.model.orders.Orders;
import com.velrivel.android.consumer.model.orders.PaymentOrder;
import com.velrivel.android.consumer.utils.Params;

import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observable;

public class VelrivelServiceOrders {

    /**
     * Default service for item, status, checkout and check-in calls; path is logged only.
     */
    private static VelrivelApi api(Context context, String path) {
        Logger.d(AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + path);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService();
    }

    /**
     * Custom service under the key "order.deserializer", so answers parse into a single Order.
     */
    private static VelrivelApi order(Context context, String path) {
        Logger.d(AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + path);
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonOrderDeserializerBuilder(), "order.deserializer").getService();
    }

    /**
     * The one place that wraps caller values in a context-bound Params. Several methods pass null
     * here when they have no caller values and then put their own keys.
     */
    private static Params<String, Object> params(Context context, Map<String, ?> values) {
        return new Params<>(context, values);
    }

    public static Observable<Order> getOrderById(Context context, String orderId) {
        // Forwards with null values, so no caller map is supplied.
        return getOrderById(context, orderId, null);
    }

    public static Observable<Order> getOrderById(Context context, String orderId, Map<String, ?> values) {
        // orderId is passed to getOrderById and also logged as part of the path.
        return order(context, "orders/" + orderId).getOrderById(orderId, params(context, values));
    }

    public static Observable<Order> postOrder(Context context, Map<String, ?> values) {
        return order(context, "orders").postOrder(params(context, values));
    }

    public static Observable<Order> postOrderNew(Context context, Map<String, ?> values) {
        // Has no behaviour of its own: it forwards unchanged to postOrder.
        return postOrder(context, values);
    }

    public static Observable<Order> updateOrder(Context context, String orderId, Map<String, ?> values) {
        return order(context, "orders/" + orderId).updateOrder(orderId, params(context, values));
    }

    public static Observable<Order> updateOrderNew(Context context, String orderId, Map<String, ?> values) {
        // Has no behaviour of its own: it forwards unchanged to updateOrder.
        return updateOrder(context, orderId, values);
    }

    public static Observable<OrderItems> getOrderItems(Context context, String orderId) {
        // No caller map; order_id is the only key this method adds.
        Params<String, Object> params = params(context, null);
        params.put("order_id", orderId);
        return api(context, "order_items").getOrderItems(params);
    }

    /** The order's items together with the items of a list that are not in the order yet. */
    public static Observable<OrderItems> getOrderItemsMerged(Context context, String orderId, String listId) {
        // Both keys are added to the same request: order_id selects the order and
        // merge_shopping_list_id names the list to merge from.
        Params<String, Object> params = params(context, null);
        params.put("order_id", orderId);
        params.put("merge_shopping_list_id", listId);
        return api(context, "order_items").getOrderItems(params);
    }

    /**
     * The default service parses the answer as a single OrderItem.
     */
    public static Observable<OrderItem> updateOrderItem(Context context, String orderItemId, Map<String, ?> values) {
        return api(context, "order_items/" + orderItemId).updateOrderItem(orderItemId, params(context, values));
    }

    public static Observable<OrderItem> createOrderItem(Context context, Map<String, ?> values) {
        return api(context, "order_items").createOrderItem(params(context, values));
    }

    /**
     * The answer comes back as a raw ResponseBody, unparsed.
     */
    public static Observable<ResponseBody> deleteOrderItem(Context context, String orderItemId, Map<String, ?> values) {
        return api(context, "order_items/" + orderItemId).deleteOrderItem(orderItemId, params(context, values));
    }

    public static Observable<OrderStatuses> getOrderStatuses(Context context) {
        // All statuses, with no filter key added.
        return api(context, "order_statuses").getOrderStatuses(params(context, null));
    }

    public static Observable<OrderStatuses> getOrderStatusesWithIdentifier(Context context, String identifier) {
        // Same endpoint as getOrderStatuses, narrowed by an added identifier key.
        Params<String, Object> params = params(context, null);
        params.put("identifier", identifier);
        return api(context, "order_statuses").getOrderStatuses(params);
    }

    public static Observable<Orders> getPastOrders(Context context, Map<String, ?> values) {
        Logger.d(AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + "orders");
        // Builds its own service with the orders-list deserializer under "orders.deserializer", so
        // the answer parses into Orders. The single-order service in order() would not fit this
        // shape.
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonOrdersDeserializerBuilder(), "orders.deserializer")
                .getService().getPastOrders(params(context, values));
    }

    public static Observable<Orders> getPastOrders(Context context) {
        // Adds intent=past_orders. This Params is then passed as the values map, so the overload
        // wraps it in a second Params.
        Params<String, Object> params = params(context, null);
        params.put("intent", "past_orders");
        return getPastOrders(context, params);
    }

    /**
     * Custom service under "paymentorder.deserializer", so payment answers parse into
     * PaymentOrder.
     */
    private static VelrivelApi payment(Context context, String path) {
        Logger.d(AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + path);
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonPaymentOrderDeserializerBuilder(), "paymentorder.deserializer").getService();
    }

    public static Observable<PaymentOrder> postOrderPayment(Context context, String orderId, String paymentTypeIdentifier, Map<String, ?> values) {
        // paymentTypeIdentifier is the last path segment and is also passed to postOrderPayment on
        // its own.
        return payment(context, "orders/" + orderId + "/payments/" + paymentTypeIdentifier).postOrderPayment(orderId, paymentTypeIdentifier, params(context, values));
    }

    public static Observable<PaymentOrder> cancelOrderPayment(Context context, String orderId, String paymentId) {
        // Same path shape as postOrderPayment, but the last segment is the payment's id rather
        // than a type, and no caller values are sent.
        return payment(context, "orders/" + orderId + "/payments/" + paymentId).cancelOrderPayment(orderId, paymentId, params(context, null));
    }

    public static Observable<ResponseBody> deleteOrderPayment(Context context, String orderId) {
        // Uses the default service and returns the raw body; only orderId identifies what is
        // removed.
        return api(context, "orders/" + orderId + "/payments").deleteOrderPayment(orderId, params(context, null));
    }

    public static Observable<JsonObject> postOrderSavedCheckout(Context context, String orderId, Map<String, ?> values) {
        // The answer is a raw JsonObject from the default service.
        return api(context, "orders/" + orderId + "/saved_checkout").postOrderSavedCheckout(orderId, params(context, values));
    }

    public static Observable<JsonObject> postOrderCheckout(Context context, String orderId, String paymentType, Map<String, ?> values) {
        // orderId and paymentType are both sent to the API method. For order "12" and type "card"
        // the log shows .../orders/12/checkout/card.
        return api(context, "orders/" + orderId + "/checkout/" + paymentType).postOrderCheckout(orderId, paymentType, params(context, values));
    }

    public static Observable<JsonObject> postOrderCheckoutInitiate(Context context, String orderId, String paymentType, Map<String, ?> values) {
        // Same inputs as postOrderCheckout; the log path gains an initiate segment and a different
        // API method is called.
        return api(context, "orders/" + orderId + "/checkout/" + paymentType + "/initiate").postOrderCheckoutInitiate(orderId, paymentType, params(context, values));
    }

    public static Observable<JsonObject> postOrderCheckoutGetSession(Context context, String orderId, String paymentType, Map<String, ?> values) {
        // Same inputs again; the log path ends in session and postOrderCheckoutGetSession is
        // called.
        return api(context, "orders/" + orderId + "/checkout/" + paymentType + "/session").postOrderCheckoutGetSession(orderId, paymentType, params(context, values));
    }

    public static Observable<JsonObject> postOrderCheckoutBalanceCheck(Context context, String orderId, String paymentType, Map<String, ?> values) {
        // Same inputs; the log path ends in balance. The wrapper below fixes the type to a
        // literal.
        return api(context, "orders/" + orderId + "/checkout/" + paymentType + "/balance").postOrderCheckoutBalanceCheck(orderId, paymentType, params(context, values));
    }

    public static Observable<JsonObject> postViewPayeezyBalance(Context context, String orderId, Map<String, ?> values) {
        // Forwards with the payment type fixed to the literal shown, so callers give only orderId
        // and values.
        return postOrderCheckoutBalanceCheck(context, orderId, "payeezy", values);
    }

    public static Observable<JsonObject> postPayeezyInitiate(Context context, String orderId, Map<String, ?> values) {
        // Forwards to the initiate step with the literal payment type shown; the next two methods
        // do the same with their own literals.
        return postOrderCheckoutInitiate(context, orderId, "payeezy", values);
    }

    public static Observable<JsonObject> postCloverInitiate(Context context, String orderId, Map<String, ?> values) {
        return postOrderCheckoutInitiate(context, orderId, "clover", values);
    }

    public static Observable<JsonObject> postCommerceHubInitiate(Context context, String orderId, Map<String, ?> values) {
        return postOrderCheckoutInitiate(context, orderId, "commerce_hub", values);
    }

    public static Observable<JsonObject> postOrderCheckin(Context context, String orderId, Map<String, ?> values) {
        // Creating and updating a check-in share this path and differ only in the API method
        // called.
        return api(context, "orders/" + orderId + "/checkin").postOrderCheckin(orderId, params(context, values));
    }

    public static Observable<JsonObject> updateOrderCheckin(Context context, String orderId, Map<String, ?> values) {
        return api(context, "orders/" + orderId + "/checkin").updateOrderCheckin(orderId, params(context, values));
    }

    public static Observable<JsonObject> getOrderShipmentsRates(Context context, String orderId) {
        // Only orderId identifies the request; no caller values are sent.
        return api(context, "orders/" + orderId + "/shipments/rates").getOrderShipmentsRates(orderId, params(context, null));
    }

    public static Observable<ResponseBody> updateOrderShipmentsRates(Context context, Map<String, ?> values) {
        // Not scoped to an order in the path; any order reference must come from values. The body
        // is returned raw.
        return api(context, "shipments/rates").updateOrderShipmentsRates(params(context, values));
    }
}

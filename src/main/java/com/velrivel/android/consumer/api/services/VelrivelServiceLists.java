/*
 * Reads and writes shopping lists and their items, always through a custom service whose Gson
 * matches the shape of the answer. lists() pairs the shopping-list deserializer with the
 * ShoppingList and ShoppingLists results, and item() pairs the item deserializer with single
 * ShoppingListItem results. The item collection uses a third deserializer set up inline. Each
 * public method fills a Params, either from the caller's map or key by key, and calls one
 * VelrivelApi method.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.google.gson.Gson;
import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.utils.Params;

import java.util.Map;

import rx.Observable;

public class VelrivelServiceLists {

    /**
     * Every request in this file comes through here: it logs the path and gets a service built
     * from the given Gson under the given id string. The path is used only for logging.
     */
    private static VelrivelApi api(Context context, String path, Gson gson, String id) {
        Logger.d(AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + path);
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, gson, id).getService();
    }

    /**
     * For calls whose answer is a ShoppingList or ShoppingLists.
     */
    private static VelrivelApi lists(Context context, String path) {
        return api(context, path, ApiBuilder.gsonShoppingListDeserializerBuilder(), "shoppinglist.deserializer");
    }

    /**
     * For calls whose answer is a single ShoppingListItem. The item collection instead uses the
     * items deserializer in getShoppingListItems.
     */
    private static VelrivelApi item(Context context, String path) {
        return api(context, path, ApiBuilder.gsonShoppingListItemDeserializerBuilder(), "shoppinglistitem.deserializer");
    }

    /**
     * Fills only store_id, so every list for the store is asked for.
     */
    public static Observable<ShoppingLists> getShoppingLists(Context context, String storeId) {
        Params<String, Object> params = new Params<>(context);
        params.put("store_id", storeId);
        return lists(context, "shopping_lists").getShoppingLists(params);
    }

    /** The lists that match the id, in a list container. */
    public static Observable<ShoppingLists> getShoppingList(Context context, String storeId, String listId) {
        // Same endpoint and method as getShoppingLists, narrowed by an added id key. The answer
        // therefore stays a ShoppingLists container even when one list matches.
        Params<String, Object> params = new Params<>(context);
        params.put("store_id", storeId);
        params.put("id", listId);
        return lists(context, "shopping_lists").getShoppingLists(params);
    }

    /**
     * Returns the query-style container. The three-argument overload instead returns one
     * ShoppingList fetched by its id in the path.
     */
    public static Observable<ShoppingLists> getShoppingListWithId(Context context, Map<String, ?> values) {
        return lists(context, "shopping_lists").getShoppingLists(new Params<String, Object>(context, values));
    }

    public static Observable<ShoppingList> getShoppingListWithId(Context context, Map<String, ?> values, String listId) {
        // listId goes both into the logged path and to getShoppingList as its own argument. The
        // map supplies the remaining parameters.
        return lists(context, "shopping_lists/" + listId).getShoppingList(listId, new Params<String, Object>(context, values));
    }

    public static Observable<ShoppingList> postShoppingLists(Context context, Map<String, ?> values) {
        // Creates a list from the caller's map and gets back the single created ShoppingList.
        return lists(context, "shopping_lists").postShoppingLists(new Params<String, Object>(context, values));
    }

    public static Observable<ShoppingList> updateShoppingLists(Context context, Map<String, ?> values, String listId) {
        // Argument order is values then listId. updateShoppingList below takes them the other way
        // round and forwards here unchanged.
        return lists(context, "shopping_lists/" + listId).updateShoppingList(listId, new Params<String, Object>(context, values));
    }

    public static Observable<ShoppingList> updateShoppingList(Context context, String listId, Map<String, ?> values) {
        // Has no behaviour of its own: it swaps the arguments into updateShoppingLists' order.
        return updateShoppingLists(context, values, listId);
    }

    public static Observable<ShoppingListItems> getShoppingListItems(Context context, String storeId, String listId) {
        Params<String, Object> params = new Params<>(context);
        params.put("store_id", storeId);
        params.put("shopping_list_id", listId);
        // Uses the items deserializer, so the answer parses as ShoppingListItems. store_id and
        // shopping_list_id are the only keys added.
        return api(context, "shopping_list_items", ApiBuilder.gsonShoppingListItemsDeserializerBuilder(), "shoppinglistitems.deserializer")
                .getShoppingListItems(params);
    }

    public static Observable<ShoppingListItem> postShoppingListItem(Context context, Map<String, ?> values) {
        // The new item's fields come entirely from the caller's map.
        return item(context, "shopping_list_items").postShoppingListItem(new Params<String, Object>(context, values));
    }

    public static Observable<ShoppingListItem> updateShoppingListItem(Context context, Map<String, ?> values, String itemId) {
        // itemId is passed to the API method and also appears in the logged path.
        return item(context, "shopping_list_items/" + itemId).updateShoppingListItem(itemId, new Params<String, Object>(context, values));
    }

    public static Observable<ShoppingListItem> deleteShoppingListItem(Context context, Map<String, ?> values, String itemId) {
        // Parsed with the single-item deserializer, so the answer is a ShoppingListItem rather
        // than a raw body.
        return item(context, "shopping_list_items/" + itemId).deleteShoppingListItem(itemId, new Params<String, Object>(context, values));
    }

    /** Adds the products of an order to a list. */
    public static Observable<ShoppingList> addProductsToList(Context context, String listId, String storeId, String orderId) {
        // store_id and order_id name the order whose products are copied; listId travels
        // separately as the target list.
        Params<String, Object> params = new Params<>(context);
        params.put("store_id", storeId);
        params.put("order_id", orderId);
        // The logged path ends in order_items under the list; the API method receives listId and
        // these params.
        return lists(context, "shopping_lists/" + listId + "/order_items").addProductsToList(listId, params);
    }

    /** Makes a new list from the products of an order. */
    public static Observable<ShoppingList> reorderNew(Context context, String orderId, String storeId) {
        // Only store_id goes into params; orderId is passed to reorderNew, and the answer parses
        // as the new ShoppingList.
        Params<String, Object> params = new Params<>(context);
        params.put("store_id", storeId);
        return lists(context, "orders/" + orderId + "/reorder").reorderNew(orderId, params);
    }
}

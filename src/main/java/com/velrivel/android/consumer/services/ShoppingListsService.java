/*
 * Loads shopping lists for a store and hands the results to listener callbacks. getShoppingLists
 * and getShoppingListById make one request each. getShoppingList chains two requests: it fetches
 * all lists, picks the active one through DataHelper, and then fetches that list's details with
 * store and preferred-fulfillment parameters. The requests share the inherited subscription field,
 * hud and onError and onComplete handlers.
 */
package com.velrivel.android.consumer.services;

import android.content.Context;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;

public class ShoppingListsService extends BaseService {

    public ShoppingListsService(Context context) {
        super(context);
    }

    /**
     * Throws at once on a null or empty store id, before any hud or request. The hud, when
     * present, gets the loading label and is shown, and onComplete is passed as the completion
     * handler.
     */
    public void getShoppingLists(String storeId, final GetShoppingListsListener listener) {
        if (DataHelper.isNullOrEmpty(storeId)) throw new IllegalArgumentException("storeId can not be null");
        if (hud != null) hud.setLabel(context.get().getString(R.string.hud_loading_lists)).show();

        subscription = VelrivelService.service(
                VelrivelServiceLists.getShoppingLists(context.get(), storeId), shoppingLists -> {
                    // A null response or null item list is dropped silently, so the listener is
                    // not called.
                    if (shoppingLists == null) return;
                    if (shoppingLists.getItems() == null) return;
                    if (listener != null) listener.onGetShoppingLists(shoppingLists);
                }, this::onError, this::onComplete
        );
    }

    /**
     * The params map is passed to the request as given, with storeId as the last argument.
     */
    public void getShoppingListById(String storeId, HashMap<String,String> params, final GetShoppingListWithIdListener getShoppingListWithIdListener) {
        if (DataHelper.isNullOrEmpty(storeId)) throw new IllegalArgumentException("storeId can not be null");
        if (hud != null) hud.setLabel(context.get().getString(R.string.hud_loading_lists)).show();

        subscription = VelrivelService.service(
                VelrivelServiceLists.getShoppingListWithId(context.get(), params, storeId), shoppingListWithId -> {
                    // A null response is dropped without notifying the listener.
                    if (shoppingListWithId == null) return;
                    if (getShoppingListWithIdListener != null) getShoppingListWithIdListener.onGetShoppingList(shoppingListWithId);
                }, this::onError, this::onComplete
        );
    }

    /**
     * Unlike the methods above, storeId is not validated and no hud is shown. The listener gets
     * (null, null) for a null response, and (lists, null) when the items are null or no list is
     * active. It gets (lists, list) only after the detail request succeeds.
     */
    public void getShoppingList(String storeId, final GetShoppingListListener listener) {
        subscription = VelrivelService.service(
                VelrivelServiceLists.getShoppingLists(context.get(), storeId),shoppingLists -> {
                    if (shoppingLists == null) {
                        if (listener != null) listener.onGetShoppingList(null, null);
                        return;
                    }
                    if (shoppingLists.getItems() == null) {
                        if (listener != null) listener.onGetShoppingList(shoppingLists, null);
                        return;
                    }

                    ShoppingList list = DataHelper.getActiveShoppingList(context.get(), shoppingLists);
                    if (list != null) {
                        // The detail request always sends store_id, plus fulfillment_type_id for
                        // signed-in users with a non-empty preferred type.
                        HashMap<String, String> params = new Params(context.get());
                        params.put("store_id", storeId);
                        if (!Preferences.getGuestLogin(context.get())) {
                            String fulfillmentTypeId = Preferences.getUserMeSessions(context.get()).getPreferredFulfillmentTypeId();
                            if (!DataHelper.isNullOrEmpty(fulfillmentTypeId)) {
                                params.put("fulfillment_type_id", fulfillmentTypeId);
                            }
                        }
                        String listId = list.getId();
                        // An active list with an empty id gets no detail request and no listener
                        // call.
                        if (!DataHelper.isNullOrEmpty(listId)) {
                            // The inner request replaces the outer one in subscription. Each of
                            // the two requests is given onComplete as its completion handler.
                            subscription = VelrivelService.service(
                                    VelrivelServiceLists.getShoppingListWithId(context.get(), params, listId),
                                    shoppingListWithId -> {
                                        if (listener != null) listener.onGetShoppingList(shoppingLists, shoppingListWithId);
                                    },this::onError, this::onComplete
                            );
                        }
                    } else {
                        if (listener != null) listener.onGetShoppingList(shoppingLists, null);
                    }
                },this::onError, this::onComplete
        );
    }

    public void updateStore(final ShoppingList store, final String type, final UpdateShoppingListListener listener) {
        if (store == null) throw new IllegalArgumentException("store can not be null");
    }

    private void createShoppingList(final String type, final UpdateShoppingListListener listener) {
        if (type == null) throw new IllegalArgumentException("store can not be null");
        if (hud != null) hud.setLabel(context.get().getString(R.string.hud_updating_list)).show();
    }

    public interface UpdateShoppingListListener { void onUpdateStore(ShoppingList store); }
    public interface GetShoppingListsListener { void onGetShoppingLists(ShoppingLists shoppingLists); }
    public interface GetShoppingListListener {
        void onGetShoppingList(ShoppingLists shoppingLists, ShoppingList shoppingList);
    }
    public interface GetShoppingListWithIdListener {
        void onGetShoppingList(ShoppingList shoppingListWithId);
    }
}

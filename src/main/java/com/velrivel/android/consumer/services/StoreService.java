package com.velrivel.android.consumer.services;

import android.content.Context;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a screen's store requests: fetching a store, and making a store the user's current one (saved as the
 * signed-in user's selected store, and kept in the preferences).
 */
public class StoreService extends BaseService {

    public interface StoreListener {
        void onStore(Store store);
    }

    public StoreService(Context context) {
        super(context);
    }

    /** The store of that id; params is unused by the store endpoint and may be null. */
    public void getStore(String storeId, Map<String, ?> params, StoreListener listener) {
        // hud may be null; the store is still fetched, only without the loading label.
        if (hud != null) hud.setLabel(context.get().getString(R.string.lbl_loading)).show();
        subscription = VelrivelService.service(VelrivelServiceStores.getStore(context.get(), storeId),
                store -> {
                    onComplete();
                    listener.onStore(store);
                }, this::onError);
    }

    /** Makes the store the user's current store; a guest's is only kept on this device. */
    public void updateStore(Store store, StoreListener listener) {
        Context screen = context.get();
        Me me = Preferences.getUserMeSessions(screen);
        // A guest, or a device with no saved user, gets no server call and no loading view. The
        // store goes to both the user store and the guest store, and the listener is answered at
        // once.
        if (me == null || Preferences.getGuestLogin(screen)) {
            Preferences.setUserStore(screen, store);
            Preferences.setGuestSelectedStore(screen, store);
            listener.onStore(store);
            return;
        }
        if (hud != null) hud.setLabel(screen.getString(R.string.lbl_loading)).show();
        HashMap<String, Object> params = new HashMap<>();
        // Only the store's id is sent; the server keeps it as the user's selected_store_id.
        params.put("selected_store_id", store.getId());
        subscription = VelrivelService.service(VelrivelServiceUsers.updateUser(screen, params), updated -> {
            onComplete();
            // The updated user and the store are both saved before the listener is told, so it can
            // read them from the preferences.
            Preferences.setUserMeSessions(screen, updated);
            Preferences.setUserStore(screen, store);
            listener.onStore(store);
        }, this::onError);
    }
}

/*
 * Reads and writes the app's stored values through two private SharedPreferences files. Objects
 * are stored as Gson JSON strings under fixed keys, and plain strings and flags are stored
 * directly. Each getter builds a fresh object from the stored text, so a change to a returned
 * object is only kept after its setter is called again. Writes use apply, so the in-memory value
 * changes at once and the disk write follows later. Other classes rely on several keys: the store
 * configuration, the edit order and the environment keys.
 */
package com.velrivel.android.consumer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;

import java.util.ArrayList;
import com.velrivel.android.consumer.model.session.Session;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.subapps.SubApp;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.orders.Order;

/**
 * The app's stored values: the session and the user's data in one file, and the chosen API and
 * asset environments in another, which clearPreferences leaves alone.
 */
public class Preferences {

    /**
     * The user-data file: clearPreferences wipes it, and signOutPreferenceClear removes only some
     * of its keys.
     */
    private static final String DATA = "velrivel.preferences";
    /**
     * The environment file: only clearEnviroment empties it.
     */
    private static final String ENVIRONMENT = "velrivel.environment";

    /**
     * MODE_PRIVATE keeps the file readable by this app alone.
     */
    private static SharedPreferences data(Context context) {
        return context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
    }

    private static SharedPreferences environment(Context context) {
        return context.getSharedPreferences(ENVIRONMENT, Context.MODE_PRIVATE);
    }

    /**
     * A null value is written as a null string, which SharedPreferences treats as removing the
     * key. Passing null to any object setter therefore deletes that entry, and its getter then
     * returns null.
     */
    private static void putObject(Context context, String key, Object value) {
        data(context).edit().putString(key, value == null ? null : new Gson().toJson(value)).apply();
    }

    /**
     * Returns null when the key was never set or was removed. Otherwise a new instance is parsed
     * from the stored JSON on every call.
     */
    private static <T> T getObject(Context context, String key, Class<T> type) {
        String json = data(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    /**
     * Null when the key is absent. Shared by the string getters below.
     */
    public static String getValue(Context context, String key) {
        return data(context).getString(key, null);
    }

    /**
     * A null value removes the key, so the matching getter returns null again.
     */
    public static void saveValue(Context context, String key, String value) {
        data(context).edit().putString(key, value).apply();
    }

    public static void deleteValue(Context context, String key) {
        data(context).edit().remove(key).apply();
    }

    /** The session token, empty before a session is made. */
    public static String getToken(Context context) {
        return data(context).getString("velrivel.TOKEN", "");
    }

    public static void setToken(Context context, String token) {
        saveValue(context, "velrivel.TOKEN", token);
    }

    /**
     * Afterwards getToken falls back to its default.
     */
    public static void clearToken(Context context) {
        deleteValue(context, "velrivel.TOKEN");
    }

    public static Session getSession(Context context) {
        return getObject(context, "velrivel.SESSION", Session.class);
    }

    public static void setSession(Context context, Session session) {
        putObject(context, "velrivel.SESSION", session);
    }

    /**
     * Kept under its own key, apart from the signed-in session. Sign-out leaves it in place.
     */
    public static Session getGuestSession(Context context) {
        return getObject(context, "velrivel.GUEST_SESSION", Session.class);
    }

    public static void setGuestSession(Context context, Session session) {
        putObject(context, "velrivel.GUEST_SESSION", session);
    }

    /**
     * False until set, and false again after signOutPreferenceClear removes the flag.
     */
    public static boolean getGuestLogin(Context context) {
        return data(context).getBoolean("velrivel.GUEST_LOGIN", false);
    }

    public static void setGuestLogin(Context context, boolean guest) {
        data(context).edit().putBoolean("velrivel.GUEST_LOGIN", guest).apply();
    }

    /**
     * StoreService.updateStore treats a null here, or a guest login, as a guest: the store is then
     * only stored locally.
     */
    public static Me getUserMeSessions(Context context) {
        return getObject(context, "velrivel.USER_ME", Me.class);
    }

    public static void setUserMeSessions(Context context, Me me) {
        putObject(context, "velrivel.USER_ME", me);
    }

    public static Store getUserStore(Context context) {
        return getObject(context, "velrivel.USER_STORE", Store.class);
    }

    /**
     * Both StoreService paths write this, for a guest and after the server accepts a new selected
     * store.
     */
    public static void setUserStore(Context context, Store store) {
        putObject(context, "velrivel.USER_STORE", store);
    }

    /**
     * Not removed by signOutPreferenceClear, so a guest's store choice stays after signing out.
     */
    public static Store getGuestSelectedStore(Context context) {
        return getObject(context, "velrivel.GUEST_STORE", Store.class);
    }

    public static void setGuestSelectedStore(Context context, Store store) {
        putObject(context, "velrivel.GUEST_STORE", store);
    }

    /**
     * BaseService reads this when it is built, and getUIConfig builds on it. Sign-out keeps it.
     */
    public static Configuration getStoreConfiguration(Context context) {
        return getObject(context, "velrivel.STORE_CONFIGURATION", Configuration.class);
    }

    public static void setStoreConfiguration(Context context, Configuration configuration) {
        putObject(context, "velrivel.STORE_CONFIGURATION", configuration);
    }

    /**
     * Plain text id. It is removed together with the last used list on sign-out.
     */
    public static String getActiveListId(Context context) {
        return getValue(context, "velrivel.ACTIVE_LIST_ID");
    }

    public static void setActiveListId(Context context, String listId) {
        saveValue(context, "velrivel.ACTIVE_LIST_ID", listId);
    }

    public static ShoppingList getLastUsedList(Context context) {
        return getObject(context, "velrivel.LAST_USED_LIST", ShoppingList.class);
    }

    public static void setLastUsedList(Context context, ShoppingList list) {
        putObject(context, "velrivel.LAST_USED_LIST", list);
    }

    /** The provider of the store's fraud prevention ("aldabex" switches its events on). */
    public static String getFraudPreventionIdentifier(Context context) {
        return getValue(context, "velrivel.FRAUD_PREVENTION");
    }

    public static void setFraudPreventionIdentifier(Context context, String identifier) {
        saveValue(context, "velrivel.FRAUD_PREVENTION", identifier);
    }

    /** The store (sub-app) chosen in the store selector of a multi-store app. */
    public static SubApp getSelectedSubApp(Context context) {
        return getObject(context, "velrivel.SELECTED_SUBAPP", SubApp.class);
    }

    public static void setSelectedSubApp(Context context, SubApp subApp) {
        putObject(context, "velrivel.SELECTED_SUBAPP", subApp);
    }

    /**
     * No setter is defined here. It stays false unless something writes this key in the same file.
     */
    public static boolean getBiometricEnabled(Context context) {
        return data(context).getBoolean("velrivel.BIOMETRIC", false);
    }

    public static Stores getSelectableStores(Context context) {
        return getObject(context, "velrivel.SELECTABLE_STORES", Stores.class);
    }

    public static void setSelectableStores(Context context, Stores stores) {
        putObject(context, "velrivel.SELECTABLE_STORES", stores);
    }

    /** How the guest said they want to shop (a fulfilment identifier, or "shop"). */
    public static String getIntentType(Context context) {
        return getValue(context, "velrivel.INTENT_TYPE");
    }

    public static void setIntentType(Context context, String identifier) {
        saveValue(context, "velrivel.INTENT_TYPE", identifier);
    }

    /**
     * No getter is defined in this class. Readers need getValue-style access to the raw boolean
     * key.
     */
    public static void setAppGate(Context context, boolean passed) {
        data(context).edit().putBoolean("velrivel.APP_GATE", passed).apply();
    }

    /** Wipes the session and the user's data; the chosen environment stays. */
    public static void clearPreferences(Context context) {
        // Clears every key of the data file: sessions, token, guest store, searches and service
        // provider configurations. The environment file is untouched, so Config.appKey still sees
        // a saved key.
        data(context).edit().clear().apply();
    }

    /** Drops what belongs to the signed-in user; the session's store configuration stays. */
    public static void signOutPreferenceClear(Context context) {
        // Removes exactly seven keys, including GUEST_LOGIN. The token, guest session, guest
        // store, store configuration, searches and checkout choices stay. Because EDIT_ORDER goes,
        // CloudFirestoreManager.newInstance returns null afterwards.
        data(context).edit().remove("velrivel.USER_ME").remove("velrivel.USER_STORE").remove("velrivel.SESSION")
                .remove("velrivel.ACTIVE_LIST_ID").remove("velrivel.LAST_USED_LIST").remove("velrivel.EDIT_ORDER")
                .remove("velrivel.GUEST_LOGIN").apply();
    }

    public static String getCurrentApiEnv(Context context) {
        // Null until an environment is chosen.
        return environment(context).getString("api_env", null);
    }

    public static void setCurrentApiEnv(Context context, String env) {
        environment(context).edit().putString("api_env", env).apply();
    }

    public static String getCurrentAssetEnv(Context context) {
        return environment(context).getString("asset_env", null);
    }

    public static void setCurrentAssetEnv(Context context, String env) {
        environment(context).edit().putString("asset_env", env).apply();
    }

    /**
     * Config.appKey uses this key when it is non-empty. Otherwise it falls back to the properties
     * file.
     */
    public static String getCurrentApiKey(Context context) {
        return environment(context).getString("api_key", null);
    }

    public static void setCurrentApiKey(Context context, String key) {
        environment(context).edit().putString("api_key", key).apply();
    }

    /**
     * Used by Config.appKey for ASSET requests in the same way as the API key.
     */
    public static String getCurrentAssetKey(Context context) {
        return environment(context).getString("asset_key", null);
    }

    public static void setCurrentAssetKey(Context context, String key) {
        environment(context).edit().putString("asset_key", key).apply();
    }

    /**
     * After this, every environment getter returns null, and Config.appKey falls back to the
     * properties file.
     */
    public static void clearEnviroment(Context context) {
        environment(context).edit().clear().apply();
    }
    /** The store's currency and date settings (a service provider configuration), or null. */
    public static ServiceProviderConfigurations getCurrencyConfig(Context context) {
        // No setter is defined here. It is null until the key is written by other means.
        return getObject(context, "velrivel.CURRENCY_CONFIG", ServiceProviderConfigurations.class);
    }

    /** The store's product settings (a service provider configuration, e.g. config.disallow_substitutions), or null. */
    public static ServiceProviderConfigurations getProductConfigurationSpc(Context context) {
        return getObject(context, "velrivel.PRODUCT_CONFIG", ServiceProviderConfigurations.class);
    }

    /** The store-card service provider configuration (card number rules, barcode format). */
    public static ServiceProviderConfigurations getStoreCardSpc(Context context) {
        // The key has no "velrivel." prefix but lives in the same data file, so clearPreferences
        // still removes it. Sign-out does not.
        return getObject(context, "store_card_spc", ServiceProviderConfigurations.class);
    }

    public static void setStoreCardSpc(Context context, ServiceProviderConfigurations spc) {
        putObject(context, "store_card_spc", spc);
    }

    /** The reward-history service provider configuration (which history screen, its labels and paging). */
    public static ServiceProviderConfigurations getRewardHistorySpc(Context context) {
        // Like the store-card entry, it survives sign-out and is cleared only by clearPreferences.
        return getObject(context, "reward_history_spc", ServiceProviderConfigurations.class);
    }

    public static void setRewardHistorySpc(Context context, ServiceProviderConfigurations spc) {
        putObject(context, "reward_history_spc", spc);
    }

    /** The recent product searches, oldest first. */
    public static ArrayList<String> getRecentSearchValues(Context context) {
        // Stored as a JSON array of strings. A missing key gives an empty list. Each call returns
        // a new list, so editing it does not change what is stored.
        String json = getValue(context, "velrivel.RECENT_SEARCHES");
        ArrayList<String> values = new ArrayList<>();
        if (json != null) for (JsonElement value : JsonParser.parseString(json).getAsJsonArray()) values.add(value.getAsString());
        return values;
    }

    public static void clearRecentSearchValues(Context context) {
        // Afterwards getRecentSearchValues returns an empty list.
        deleteValue(context, "velrivel.RECENT_SEARCHES");
    }

    /** The product search provider's settings, when stored. */
    public static ServiceProviderConfigurations getProductSearchSpc(Context context) {
        return getObject(context, "velrivel.PRODUCT_SEARCH_SPC", ServiceProviderConfigurations.class);
    }

    /** Keeps a value for the next screen (null drops it). */
    public static void setStringValue(Context context, String value) {
        // No matching getter is defined here. Readers use getValue with the same key.
        saveValue(context, "velrivel.STRING_VALUE", value);
    }

    /** Whether the shopper was found in the store (its Scan & Go QR code scanned, or a store geofence entered). */
    public static boolean getGeoFence(Context context) {
        // False until set. It is not reset on sign-out.
        return data(context).getBoolean("velrivel.GEOFENCE", false);
    }

    public static void setGeoFence(Context context, boolean inStore) {
        data(context).edit().putBoolean("velrivel.GEOFENCE", inStore).apply();
    }

    /** The open order being edited (the Scan & Go order), null when none. */
    public static Order getEditOrder(Context context) {
        // CloudFirestoreManager.newInstance needs this order and its id to build the checkout
        // ticket. Sign-out removes it.
        return getObject(context, "velrivel.EDIT_ORDER", Order.class);
    }

    public static void setEditOrder(Context context, Order order) {
        putObject(context, "velrivel.EDIT_ORDER", order);
    }

    /** The store's UI configuration: the kept store configuration, which the UI configuration is merged into; null without one. */
    public static com.velrivel.android.consumer.model.store.configuration.UiConfig getUIConfig(Context context) {
        // A new UiConfig is built on every call. The result is null when no configuration is
        // stored or when the stored one has no json.
        Configuration configuration = getStoreConfiguration(context);
        return configuration == null || configuration.json == null ? null
                : new com.velrivel.android.consumer.model.store.configuration.UiConfig(configuration.json);
    }

    /** The bagging type chosen at checkout, kept for the next checkout and the order review. */
    public static com.velrivel.android.consumer.model.baggingtypes.BaggingType getBaggingType(Context context) {
        // Survives sign-out and is cleared only by clearPreferences or by setting null.
        return getObject(context, "velrivel.BAGGING_TYPE", com.velrivel.android.consumer.model.baggingtypes.BaggingType.class);
    }

    public static void setBaggingType(Context context, com.velrivel.android.consumer.model.baggingtypes.BaggingType type) {
        putObject(context, "velrivel.BAGGING_TYPE", type);
    }

    /** The fulfilment instructions typed at checkout (until the order is saved). */
    public static String getCheckoutInstructions(Context context) {
        // Plain text. Passing null to the setter removes it.
        return getValue(context, "velrivel.INSTRUCTIONS");
    }

    public static void setCheckoutInstructions(Context context, String instructions) {
        saveValue(context, "velrivel.INSTRUCTIONS", instructions);
    }

    /** The fulfilment type last chosen at checkout (its id). */
    public static String getFulfillmentTypeId(Context context) {
        // Kept as the id's text. Sign-out does not remove it.
        return getValue(context, "velrivel.FULFILLMENT_TYPE_ID");
    }

    public static void setFulfillmentTypeId(Context context, String id) {
        saveValue(context, "velrivel.FULFILLMENT_TYPE_ID", id);
    }

    /** The fulfilment type tag last chosen at checkout. */
    public static com.velrivel.android.consumer.model.tags.Tag getTagsfulFillmentType(Context context) {
        return getObject(context, "velrivel.FULFILLMENT_TYPE_TAG", com.velrivel.android.consumer.model.tags.Tag.class);
    }

    public static void setTagsfulFillmentType(Context context, com.velrivel.android.consumer.model.tags.Tag tag) {
        putObject(context, "velrivel.FULFILLMENT_TYPE_TAG", tag);
    }

    /** The payment answer of the order last paid at the order review. */
    public static com.velrivel.android.consumer.model.orders.PaymentOrder getPaymentOrder(Context context) {
        // Holds only the most recent payment answer. Each set replaces it.
        return getObject(context, "velrivel.PAYMENT_ORDER", com.velrivel.android.consumer.model.orders.PaymentOrder.class);
    }

    public static void setPaymentOrder(Context context, com.velrivel.android.consumer.model.orders.PaymentOrder paymentOrder) {
        putObject(context, "velrivel.PAYMENT_ORDER", paymentOrder);
    }

    /** The store's rewards-redemption service provider configuration (show_rewards_modal), or null. */
    public static ServiceProviderConfigurations getRewardsSpc(Context context) {
        // Null until set. Setting null deletes it.
        return getObject(context, "velrivel.REWARDS_SPC", ServiceProviderConfigurations.class);
    }

    public static void setRewardsSpc(Context context, ServiceProviderConfigurations spc) {
        putObject(context, "velrivel.REWARDS_SPC", spc);
    }
}

package com.velrivel.android.consumer.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.velrivel.android.consumer.VelrivelApplication;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.WebViewActivity;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.ArrayList;
import java.util.List;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.configuration.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.utils.Preferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Small checks used while reading server JSON by hand: a missing key, a JSON null or a value of
 * another type never throws, it gives the fallback instead.
 */
public class DataHelper {

    /**
     * A blank string such as " " is not empty here; callers trim first where that matters.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The int to write for a nullable Integer: 0 for null.
     */
    public static int validateInteger(Integer value) {
        return value != null ? value : 0;
    }

    /**
     * The primitive at key as text (a number gives its digits), or null.
     */
    public static String validateObjectString(JsonObject object, String key) {
        // getAsString gives a number's or a boolean's text, e.g. 12 gives "12" and true gives
        // "true".
        JsonElement element = primitive(object, key);
        return element != null ? element.getAsString() : null;
    }

    /**
     * The number at key as an int, or null when it is missing or not a number.
     */
    public static Integer validateObjectInt(JsonObject object, String key) {
        JsonElement element = primitive(object, key);
        // A numeric string such as "5" is not a number primitive and gives null. getAsInt drops a
        // fraction, so 2.7 gives 2.
        if (element == null || !element.getAsJsonPrimitive().isNumber()) return null;
        return element.getAsInt();
    }

    public static boolean validateObjectBoolean(JsonObject object, String key) {
        return validateObjectBoolean(object, key, false);
    }

    /**
     * The boolean at key; fallback when it is missing or not a boolean.
     */
    public static boolean validateObjectBoolean(JsonObject object, String key, boolean fallback) {
        JsonElement element = primitive(object, key);
        // A string "true" is not a boolean primitive, so it gives the fallback.
        if (element == null || !element.getAsJsonPrimitive().isBoolean()) return fallback;
        return element.getAsBoolean();
    }

    /**
     * Whether key holds a JSON object.
     */
    public static boolean validateObjectObject(JsonObject object, String key) {
        return object != null && key != null && object.has(key) && object.get(key).isJsonObject();
    }

    /**
     * Whether key holds a JSON array.
     */
    public static boolean validateObjectArray(JsonObject object, String key) {
        return object != null && key != null && object.has(key) && object.get(key).isJsonArray();
    }

    /** The text at key, or "" when there is none. */
    public static String optString(JsonObject object, String key) {
        String value = validateObjectString(object, key);
        return value != null ? value : "";
    }

    /** The store's logos by density ("1x", "2x", "3x"), or null. */
    public static JsonObject getLogos(Configuration configuration) {
        JsonObject json = configuration == null ? null : configuration.json;
        return validateObjectObject(json, "rectangleLogo") ? json.getAsJsonObject("rectangleLogo") : null;
    }

    /** Whether the configuration names API or asset servers other than the ones in use. */
    public static boolean shouldUpdateApiFromConfig(Context context, Configuration configuration) {
        JsonObject json = configuration == null ? null : configuration.json;
        String api = validateObjectString(json, "mobileAPIUrl"), asset = validateObjectString(json, "mobileAssetAPIUrl");
        // && binds before ||, so a change in either server is enough. A missing or empty value
        // never counts as a change.
        return !isNullOrEmpty(api) && !api.equals(Preferences.getCurrentApiEnv(context))
                || !isNullOrEmpty(asset) && !asset.equals(Preferences.getCurrentAssetEnv(context));
    }

    /** Switches to the API and asset servers that the configuration names, if it names any. */
    public static void setApiFromConfig(Context context, Configuration configuration) {
        JsonObject json = configuration == null ? null : configuration.json;
        String api = validateObjectString(json, "mobileAPIUrl"), asset = validateObjectString(json, "mobileAssetAPIUrl");
        // Each server is switched on its own; a missing value keeps the one in use.
        if (!isNullOrEmpty(api)) Preferences.setCurrentApiEnv(context, api);
        if (!isNullOrEmpty(asset)) Preferences.setCurrentAssetEnv(context, asset);
    }

    public static JsonObject getTermsOfService(JsonObject configuration) {
        return mobileUrl(configuration, "termsOfService");
    }

    public static JsonObject getPrivacyPolicy(JsonObject configuration) {
        return mobileUrl(configuration, "privacyPolicy");
    }

    private static JsonObject mobileUrl(JsonObject configuration, String identifier) {
        // Only object entries are looked at, and the first whose identifier matches wins.
        if (!validateObjectArray(configuration, "mobileUrls")) return null;
        for (JsonElement e : configuration.getAsJsonArray("mobileUrls"))
            if (e.isJsonObject() && identifier.equals(validateObjectString(e.getAsJsonObject(), "identifier"))) return e.getAsJsonObject();
        return null;
    }

    /** Opens an agreement (terms, privacy): in the browser when external, else in the app's web view. */
    public static void usesAgreementType(Context context, JsonObject agreement) {
        String url = validateObjectString(agreement, "url");
        // Without a URL an error dialog shows instead of an empty page or browser.
        if (isNullOrEmpty(url)) {
            AlertDialogs.simpleErrorDialog(context, context.getString(R.string.err_url_not_set)).show();
        } else if (validateObjectBoolean(agreement, "isExternal")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            context.startActivity(new Intent(context, WebViewActivity.class).putExtra("webviewurl", url)
                    .putExtra("mobileurl.label", validateObjectString(agreement, "label")));
        }
    }

    /** Markdown's bold, italics, links and line breaks as styled text. */
    public static Spanned markdownToHtml(String markdown) {
        // Escaping comes first, so HTML in the text shows literally and the tags added here are
        // the only markup. Bold is replaced before italics so "**a**" is not read as two italic
        // stars, e.g. "**Hi** *you*" gives "<b>Hi</b> <i>you</i>".
        String html = markdown == null ? "" : Html.escapeHtml(markdown)
                .replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>").replaceAll("\\*(.+?)\\*", "<i>$1</i>")
                .replaceAll("\\[(.+?)\\]\\((.+?)\\)", "<a href=\"$2\">$1</a>").replace("\n", "<br>");
        return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
    }

    /** Forgets the signed-in user and the guest's choices; the session token stays for the next sign-in. */
    public static void clearPreferencesForSignOut(Context context) {
        Preferences.signOutPreferenceClear(context);
        Preferences.deleteValue(context, "velrivel.GUEST_SESSION");
        Preferences.deleteValue(context, "velrivel.GUEST_STORE");
    }

    /** The list the user last worked on, else the first one; null when there are none. */
    public static ShoppingList getActiveShoppingList(Context context, ShoppingLists lists) {
        if (lists == null || lists.getItems() == null || lists.getItems().isEmpty()) return null;
        // An active id that matches no list falls back to the first list.
        String activeId = Preferences.getActiveListId(context);
        for (ShoppingList list : lists.getItems()) if (list.getId() != null && list.getId().equals(activeId)) return list;
        return lists.getItems().get(0);
    }

    public static boolean hasInAppChat(Context context) {
        Configuration configuration = Preferences.getStoreConfiguration(context);
        return configuration != null && validateObjectBoolean(configuration.json, "hasInAppChat");
    }

    /** Whether a guest must place a store near them before shopping. */
    public static boolean requireStoreLocation(Configuration configuration) {
        return configuration != null && validateObjectBoolean(configuration.json, "requireStoreLocation");
    }

    /** The store's "shopIntent" settings: the dialog that asks a new guest how they want to shop. */
    private static JsonObject shopIntent(Configuration configuration) {
        JsonObject json = configuration == null ? null : configuration.json;
        return validateObjectObject(json, "shopIntent") ? json.getAsJsonObject("shopIntent") : null;
    }

    public static boolean showShopperIntent(Configuration configuration) {
        return validateObjectBoolean(shopIntent(configuration), "enabled");
    }

    /** The fulfilment identifiers the dialog offers; empty for all of the store's. */
    public static List<String> shopperIntentFulfillmentTypes(Configuration configuration) {
        List<String> identifiers = new ArrayList<>();
        JsonObject intent = shopIntent(configuration);
        if (validateObjectArray(intent, "fulfillmentTypes"))
            for (JsonElement e : intent.getAsJsonArray("fulfillmentTypes")) identifiers.add(e.getAsString());
        return identifiers;
    }

    public static String shopperIntentModalSubTitle(Configuration configuration) {
        return validateObjectString(shopIntent(configuration), "modalSubTitle");
    }

    public static String shopperIntentModalActionTitle(Configuration configuration, String fallback) {
        String title = validateObjectString(shopIntent(configuration), "modalActionTitle");
        // Only a missing or non-primitive title uses the fallback; an empty title is returned as
        // it is.
        return title != null ? title : fallback;
    }

    public static boolean shopperIntentDisablePlanShopping(Configuration configuration) {
        return validateObjectBoolean(shopIntent(configuration), "disablePlanShopping");
    }

    /** Whether the dialog's choices stay locked until the user ticks the age gate. */
    public static boolean appGateEnabled(Configuration configuration) {
        return validateObjectBoolean(shopIntent(configuration), "appGate");
    }

    private static JsonElement primitive(JsonObject object, String key) {
        // JSON null is not a primitive, so a key set to null reads as missing in every
        // validateObject helper.
        if (object == null || key == null || !object.has(key)) return null;
        JsonElement element = object.get(key);
        return element.isJsonPrimitive() ? element : null;
    }

    /** Names each order's status, fulfilment type and store from the lookup lists; without a match the order keeps its own. */
    public static void updateOrders(com.velrivel.android.consumer.model.orders.Orders orders,
                                    com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentTypes fulfillmentTypes,
                                    com.velrivel.android.consumer.model.store.Stores stores,
                                    com.velrivel.android.consumer.model.orders.OrderStatuses orderStatuses) {
        if (orders == null || orders.getItems() == null) return;
        for (com.velrivel.android.consumer.model.orders.Order order : orders.getItems()) {
            // Empty orders keep their names unchanged.
            if (order == null || order.getEmpty_order()) continue;
            // Each lookup that finds nothing leaves the order's own value.
            com.velrivel.android.consumer.model.orders.OrderStatus status = orderStatuses != null ? orderStatuses.findByIdentifier(order.getStatus()) : null;
            if (status != null) order.setStatusName(status.getName());
            com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentType type = fulfillmentTypes != null ? fulfillmentTypes.findById(order.getFulfillmentTypeId()) : null;
            if (type != null) {
                order.setFulfillmentTypeIdentifier(type.getIdentifier());
                order.setFulfillmentTypeName(type.getName());
            }
            if (stores != null && stores.getItems() != null)
                for (com.velrivel.android.consumer.model.store.Store store : stores.getItems())
                    if (store.getId().equals(order.getStoreId())) order.setStoreName(store.getName());
        }
    }

    /** The icon of an order's fulfilment type: delivery, or pick-up for the rest. */
    public static Integer getOrderFulfillmentTypeIcon(String identifier) {
        // Any other identifier, null included, gets the pick-up icon.
        return "delivery".equals(identifier) ? R.drawable.ic_delivery : R.drawable.ic_pickup;
    }

    /** A server date and time in this device's time zone, e.g. "Mar 2, 2025 3:30 PM"; null when it cannot be read. */
    public static String serverDateToDisplayWithTimeZone(String date) {
        if (isNullOrEmpty(date)) return null;
        try {
            // The text must carry an offset (Z or +hh:mm); without one parsing throws and the
            // result is null.
            return java.time.OffsetDateTime.parse(date).atZoneSameInstant(java.time.ZoneId.systemDefault())
                    .format(java.time.format.DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a", java.util.Locale.getDefault()));
        } catch (java.time.DateTimeException e) {
            return null;
        }
    }

    /** A slot's start as its weekday, the date in the given pattern and the time, e.g. "Sun 03/09 10:00 AM". */
    public static String longDateToDisplay(String date, String datePattern) {
        if (isNullOrEmpty(date)) return null;
        try {
            // The pattern comes from the configuration; unknown pattern letters throw
            // IllegalArgumentException, which also gives null.
            return java.time.OffsetDateTime.parse(date).atZoneSameInstant(java.time.ZoneId.systemDefault())
                    .format(java.time.format.DateTimeFormatter.ofPattern("EEE " + datePattern + " h:mm a", java.util.Locale.getDefault()));
        } catch (java.time.DateTimeException | IllegalArgumentException e) {
            return null;
        }
    }

    /** A quantity as a picker shows it, to three decimals without trailing zeros: 2.0 gives "2", 0.1 * 3 gives "0.3". */
    public static String fmt(double value) {
        // HALF_UP at three places gives "1.001" for 1.0005. toPlainString keeps 10 as "10" where
        // toString after stripTrailingZeros would give "1E+1".
        return java.math.BigDecimal.valueOf(value).setScale(3, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** The label of the "add all to list" button: the store configuration's "addAllToListLabel", else the default. */
    public static String addAllListLabelText(Configuration configuration, String defaultLabel) {
        String label = configuration != null ? validateObjectString(configuration.json, "addAllToListLabel") : null;
        // An empty label falls back to the default too.
        return isNullOrEmpty(label) ? defaultLabel : label;
    }

    /** A text field with the placeholder as its floating hint. */
    public static com.google.android.material.textfield.TextInputLayout editTextInput(Context context, String placeholder) {
        com.google.android.material.textfield.TextInputLayout layout = new com.google.android.material.textfield.TextInputLayout(context);
        com.google.android.material.textfield.TextInputEditText field = new com.google.android.material.textfield.TextInputEditText(layout.getContext());
        field.setSingleLine(true);
        layout.addView(field);
        // The hint is set on the layout, so it floats above the field once text is typed.
        layout.setHint(placeholder);
        return layout;
    }

    private static final String[] COUPON_FILTER_FLAGS = {"filter.featured", "filter.just_for_me", "filter.purchased_by_me",
            "filter.my_favorites", "filter.on_sale", "filter.store_specials", "filter.has_digital_coupons",
            "filter.include_out_of_stock", "filter.include_in_stock", "filter.my_digital_coupons",
            "filter.available_unclipped", "filter.redeemed_by_me"};

    /**
     * Copies the coupon filters of a filter result (flags, shelf tags, sort and the chosen names) into an intent
     * for the filter screen (source 3) or a coupon list, which "filter.has_filters" tells that filters came along.
     */
    public static void addCouponFilterParams(Intent intent, Bundle extras) {
        // The source is set even without extras; "filter.has_filters" is only set when extras
        // came.
        intent.putExtra("filter.source", 3);
        if (extras == null) return;
        intent.putExtra("filter.has_filters", true);
        // Every flag is written, false when absent, so a flag left true on a reused intent is
        // turned off.
        for (String key : COUPON_FILTER_FLAGS) intent.putExtra(key, extras.getBoolean(key, false));
        for (String key : new String[]{"filter.shelf_tags", "filters.names.list"}) {
            // A list is copied only when the extras hold that key.
            if (extras.containsKey(key)) intent.putStringArrayListExtra(key, extras.getStringArrayList(key));
        }
        if (extras.containsKey("filter.sort")) intent.putExtra("filter.sort", extras.getString("filter.sort"));
    }

    /** True when the filters ask for the coupons personalised for the user only. */
    public static boolean isJustForMe(Intent filters) {
        return filters != null && filters.getBooleanExtra("filter.just_for_me", false);
    }

    /** Whether the store lists an "Uncategorized" department among the top ones. */
    public static boolean showsUncategorizedTopLevelInApp(Configuration configuration) {
        return configuration != null && validateObjectBoolean(configuration.json, "showUncategorizedTopLevelInApp");
    }

    /**
     * The top departments of a list (those whose parent is not in it); each stands for its sub-departments, whose
     * items the server counts in it. "Uncategorized" is left out unless the store shows it.
     */
    public static Departments getParentDepartmentWithSubDepartments(List<Department> departments, boolean showUncategorized) {
        List<String> ids = new ArrayList<>();
        // All ids are collected before the second pass, so a child listed before its parent is
        // still left out. With ids 1, 2 and 3, where 2's parent is 1 and 3's parent is not in the
        // list, the top departments are 1 and 3.
        if (departments != null) for (Department d : departments) ids.add(d.getId());
        List<Department> parents = new ArrayList<>();
        if (departments != null) for (Department d : departments) {
            if (ids.contains(d.getParentId())) continue;
            // The name is matched without regard to case.
            if (!showUncategorized && "uncategorized".equalsIgnoreCase(d.getName())) continue;
            parents.add(d);
        }
        Departments result = new Departments();
        result.setItems(parents);
        return result;
    }

    /** Gives each circular offer the quantity of its products on the list. */
    public static void updateOffersWithListItems(List<Offer> offers, ShoppingListItems listItems) {
        if (offers == null || listItems == null || listItems.getItems() == null) return;
        for (Offer offer : offers) {
            // The quantities of every line whose product is one of the offer's add up, e.g. lines
            // of 1 and 2.5 give 3.5. An offer with no line gets 0.
            double quantity = 0;
            for (ShoppingListItem item : listItems.getItems()) {
                if (offer.getProductIds() != null && offer.getProductIds().contains(item.getProductId()) && item.getQuantity() != null) {
                    quantity += item.getQuantity();
                }
            }
            offer.setQuantityInTheList(quantity);
        }
    }

    /** The number a quantity label shows, 0 when it shows none. */
    public static double textViewValueToDouble(TextView textView) {
        try {
            // Text that is not a plain number, such as "1,5", gives 0.
            return textView == null ? 0 : Double.parseDouble(textView.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A quantity without trailing zeros: 2.0 gives "2", 1.5 gives "1.5"; null gives "0". */
    public static String formatDouble(Double value) {
        if (value == null) return "0";
        // No rounding here, unlike fmt: 0.1 + 0.2 gives "0.30000000000000004".
        return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** Whether sale prices show with their sale dates (the store configuration's "enableSaleDateMd"). */
    public static boolean enableSaleDateMd(Configuration configuration) {
        return configuration != null && validateObjectBoolean(configuration.json, "enableSaleDateMd");
    }

    /** The sale price shown on a list item's row: its product's. */
    public static String getSalePrice(ShoppingListItem item, Product product) {
        return product != null ? product.getSalePrice() : null;
    }

    /** The sale price in markdown shown on a list item's row: its product's. */
    public static String getSalePriceMd(ShoppingListItem item, Product product) {
        return product != null ? product.getSalePriceMd() : null;
    }

    /** The value an item chose for its product's first variety, from the item's {identifier: value}; null if none. */
    public static String getVarietiesValue(JsonObject varieties, Product product) {
        if (product == null || product.getVarieties() == null || product.getVarieties().isEmpty()) return null;
        return validateObjectString(varieties, product.getVarieties().get(0).getIdentifier());
    }

    /** The date pattern of the currency configuration's "date_format", else month/day. */
    public static String getDateFormat(ServiceProviderConfigurations currency) {
        if (currency != null && currency.getItems() != null) for (ServiceProviderConfiguration c : currency.getItems()) {
            JsonObject config = c.getJson() != null && validateObjectObject(c.getJson(), "config") ? c.getJson().getAsJsonObject("config") : null;
            if (!isNullOrEmpty(validateObjectString(config, "date_format"))) return validateObjectString(config, "date_format");
        }
        return "MM/dd";
    }

    /** A server date (yyyy-MM-dd, with or without a time) in the given pattern; ParseException for no date. */
    public static String saleDateWithFormat(String date, String pattern) throws java.text.ParseException {
        if (date == null) throw new java.text.ParseException("no date", 0);
        java.util.Date parsed = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(date);
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(parsed);
    }

    /** Whether the regular price stays unstruck beside a sale price: for deal sales (e.g. 2 for $5), not plain ones. */
    public static boolean dontCrossPrice(Product product) {
        String type = product != null ? product.getSaleConfigurationType() : null;
        return !isNullOrEmpty(type) && !"simple".equals(type);
    }

    /** The date given in one pattern, written in another; a date that does not parse is shown as it came. */
    public static String dateToDisplay(String date, String fromPattern, String toPattern) {
        if (isNullOrEmpty(date)) return "";
        try {
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** The barcode format of the stored store-card configuration (store_card.card_code_format), CODE_128 by default. */
    public static BarcodeFormat getCardCodeFormat(Context context) {
        ServiceProviderConfigurations spc = context == null ? null : Preferences.getStoreCardSpc(context);
        if (spc != null && spc.getItems() != null && !spc.getItems().isEmpty()) {
            JsonObject config = spc.getItems().get(0).getJson().getAsJsonObject("config");
            JsonObject storeCard = config == null ? null : config.getAsJsonObject("store_card");
            String format = validateObjectString(storeCard, "card_code_format");
            try {
                if (format != null) return BarcodeFormat.valueOf(format.toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignored) {
                // an unknown name keeps the default
            }
        }
        return BarcodeFormat.CODE_128;
    }
    /** The currency code of the currency configuration's "currency_code", else USD. */
    public static String getCurrencyCode(ServiceProviderConfigurations currency) {
        if (currency != null && currency.getItems() != null) for (ServiceProviderConfiguration c : currency.getItems()) {
            JsonObject config = c.getJson() != null && validateObjectObject(c.getJson(), "config") ? c.getJson().getAsJsonObject("config") : null;
            if (!isNullOrEmpty(validateObjectString(config, "currency_code"))) return validateObjectString(config, "currency_code");
        }
        return "USD";
    }

    /** A money text ("$12.50", "12.50") as a number; 0.0 when it does not read as money. */
    public static Double currencyToDouble(String currencyCode, String value) {
        java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance(java.util.Locale.US);
        format.setCurrency(java.util.Currency.getInstance(currencyCode));
        String text = value == null ? "" : value.trim();
        // The currency parser needs the symbol, so it is added when missing: "12.50" with USD is
        // parsed as "$12.50" and gives 12.5.
        if (!text.startsWith(format.getCurrency().getSymbol(java.util.Locale.US))) text = format.getCurrency().getSymbol(java.util.Locale.US) + text;
        try {
            return format.parse(text).doubleValue();
        } catch (java.text.ParseException e) {
            return 0.0;
        }
    }

    /** The heading of a product tag type: "shelf_tags" gives "Shelf tags", "ranges" gives "Price". */
    public static String getTagTitle(String type) {
        if (isNullOrEmpty(type)) return "";
        if (type.equals("ranges")) return "Price";
        String title = type.replace("_", " ");
        return title.substring(0, 1).toUpperCase(Locale.getDefault()) + title.substring(1);
    }

    /** Empties a search field and hides its clear button. */
    public static void clearSearchText(TextView searchField, ImageView clearButton) {
        if (searchField != null) searchField.setText("");
        if (clearButton != null) clearButton.setVisibility(View.GONE);
    }

    /** Keeps a search term as the newest of the ten recent searches, once. */
    public static void saveRecentSearchValues(Context context, String value) {
        if (context == null || isNullOrEmpty(value) || value.trim().isEmpty()) return;
        List<String> values = Preferences.getRecentSearchValues(context);
        // Removing before adding moves a repeated term to the newest end, so each term is kept
        // once. Trimming makes " milk" and "milk" the same entry. Of eleven terms, the oldest is
        // dropped.
        values.remove(value.trim());
        values.add(value.trim());
        Preferences.saveValue(context, "velrivel.RECENT_SEARCHES", new Gson().toJson(values.subList(Math.max(0, values.size() - 10), values.size())));
    }

    /**
     * Turns the filters that FiltersActivity returned into product query parameters: the sort, on_sale, the price
     * range and, for each tag type, &lt;type without its last letter&gt;_id with the chosen ids ("filter.shelf_tags" gives
     * shelf_tag_id).
     */
    /** The circular's filter extras as request parameters, as for products and coupons. */
    public static void filterParams(Context context, Map<String, String> params, Intent filters) {
        addFilterParams(context, params, filters);
    }

    public static void addFilterParams(Context context, Map<String, String> params, Intent filters) {
        if (params == null || filters == null || filters.getExtras() == null) return;
        for (String key : filters.getExtras().keySet()) {
            // Only "filter." extras become parameters; "filter.tags" is always left out.
            if (!key.startsWith("filter.") || key.equals("filter.tags")) continue;
            Object value = filters.getExtras().get(key);
            String name = key.substring("filter.".length());
            if (name.equals("sort") && value instanceof String) params.put("sort", (String) value);
            else if (name.equals("range") && value instanceof String) {
                // The range is JSON text with min and max, e.g. {"min":"1","max":"5"} gives
                // unit_price_minimum 1 and unit_price_maximum 5.
                JsonObject range = JsonParser.parseString((String) value).getAsJsonObject();
                params.put("unit_price_minimum", range.get("min").getAsString());
                params.put("unit_price_maximum", range.get("max").getAsString());
            } else if (value instanceof Boolean && (Boolean) value) params.put(name, "true");
            else if (value instanceof ArrayList && !((ArrayList<?>) value).isEmpty())
                params.put(name.substring(0, name.length() - 1) + "_id", android.text.TextUtils.join(",", (ArrayList<?>) value));
        }
    }

    /** Marks each product with its line in the list: in the list or not, the quantity and the line's id; gives the products back. */
    public static List<Product> updateProductsWithFavAndListItems(List<Product> products, ShoppingListItems shoppingListItems) {
        if (products == null) return null;
        for (Product product : products) {
            double quantity = product.getQuantityInTheList(shoppingListItems);
            product.setQuantityInTheList(quantity);
            product.setIsInTheList(quantity > 0);
            // A product that is not on the list also loses its line id, so it does not point at a
            // removed line.
            if (quantity <= 0) product.setShoppingListItemId(null);
        }
        return products;
    }

    /** The step by which a product's quantity changes: its own, or 1. */
    public static Double productQuantityStep(Double quantityStep) {
        // A zero or negative step also gives 1, so a step always changes the quantity.
        return quantityStep != null && quantityStep > 0 ? quantityStep : 1.0;
    }

    /** The quantity part of an "added to list" message, e.g. "1 x " or "0.5 x ". */
    public static String productQuantityStepForMsg(Double quantityStep) {
        return formatDouble(productQuantityStep(quantityStep)) + " x ";
    }

    /** A number given as text (an amount's currency sign and commas aside), written as formatDouble writes it; NumberFormatException when it is none. */
    public static String numberToString(String value) {
        // Every character but digits, dots and minus signs is dropped: "$1,234.50" gives "1234.5".
        return formatDouble(Double.parseDouble(value.replaceAll("[^0-9.\\-]", "")));
    }

    /** Whether the store takes substitution choices for list items. */
    public static boolean isProductSubstitutionAllowed() {
        Configuration configuration = Preferences.getStoreConfiguration(VelrivelApplication.getAppContext());
        return configuration != null && configuration.getHasSubstitutions();
    }

    /**
     * The sort options of a filter source (1 products, 2 circular, 3 coupons), key to label; the key is the sort
     * parameter (a trailing "!" sorts descending). A search adds "relevance" first.
     */
    public static LinkedHashMap<String, String> sortFilters(Context context, int source, boolean search) {
        // The options come back in insertion order, with "relevance" first for a search. Coupons
        // (source 3) get popularity and expiry only.
        LinkedHashMap<String, String> sorts = new LinkedHashMap<>();
        if (search) sorts.put("relevance", context.getString(R.string.sort_relevance));
        if (source == 3) {
            sorts.put("popularity", context.getString(R.string.sort_popularity));
            sorts.put("finish_date", context.getString(R.string.sort_expiring));
            return sorts;
        }
        sorts.put("popularity", context.getString(R.string.sort_popularity));
        sorts.put("name", context.getString(R.string.sort_alphabetical));
        sorts.put("price!", context.getString(R.string.sort_high_to_low));
        sorts.put("price", context.getString(R.string.sort_low_to_high));
        return sorts;
    }

    /** Whether the app runs on a Zebra device with the EMDK (its built-in scanner); these hosts are not such devices. */
    public static boolean isEMDKAvailable() {
        return false;
    }

    /** Whether the store's "user_authentication_type"/"guest_user" configuration is there and active. */
    public static boolean guestCheckoutEnabled(ServiceProviderConfigurations spc) {
        if (spc == null || spc.getItems() == null) return false;
        for (ServiceProviderConfiguration c : spc.getItems()) {
            JsonObject json = c.getJson();
            // An item with no "is_active" counts as active, and the first active item is enough.
            if (json != null && (!json.has("is_active") || json.get("is_active").getAsBoolean())) return true;
        }
        return false;
    }

    /** The id of the app's drawable (or else mipmap) of that name; 0 when there is none. */
    public static int getLocalResourceId(Context context, String name) {
        if (context == null || isNullOrEmpty(name)) return 0;
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // Drawables are looked up first and mipmaps only when no drawable has the name;
        // getIdentifier gives 0 for no match.
        return id != 0 ? id : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /** A server date and time as a date, e.g. "Feb 1, 2025"; ParseException when it cannot be read. */
    public static String formatDate(String date) throws java.text.ParseException {
        try {
            return java.time.OffsetDateTime.parse(date).atZoneSameInstant(java.time.ZoneId.systemDefault())
                    .format(java.time.format.DateTimeFormatter.ofPattern("MMM d, yyyy", java.util.Locale.getDefault()));
        } catch (java.time.DateTimeException | NullPointerException e) {
            // A null date throws from parse and is reported as a ParseException whose text is
            // "null".
            throw new java.text.ParseException(String.valueOf(date), 0);
        }
    }

    /** Whole minutes from a server date and time until now; DateTimeException when it cannot be read. */
    public static long getDiffInMinsWithCurrentTime(String date) {
        // Positive for a past time, negative for a future one. toMinutes truncates toward zero, so
        // 90 seconds ago gives 1.
        return java.time.Duration.between(java.time.OffsetDateTime.parse(date), java.time.OffsetDateTime.now()).toMinutes();
    }

    /** A recipe image's identifier: the element's "identifier" when it is an object, else its text; "" for neither. */
    public static String parseRecipeImagefromJsonElement(JsonElement element) {
        if (element == null || element.isJsonNull()) return "";
        if (element.isJsonObject()) {
            JsonElement id = element.getAsJsonObject().get("identifier");
            // A JSON null identifier gives "".
            return id == null || id.isJsonNull() ? "" : id.getAsString();
        }
        return element.isJsonPrimitive() ? element.getAsString() : "";
    }

    /** The video id of a YouTube address (watch?v=, youtu.be/, embed/), or null when the address names none. */
    public static String getYoutubeId(String url) {
        if (url == null) return null;
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([A-Za-z0-9_-]{6,})").matcher(url);
        return m.find() ? m.group(1) : null;
    }

    /** Records a screen's analytics event with its values. No analytics service is set up, so it goes to the app's log. */
    public static void appAnalytics(Context context, Bundle bundle, String event, android.app.Application application, String screen) {
        StringBuilder values = new StringBuilder();
        // Each value is written as " key=value" in the bundle's key order.
        if (bundle != null) for (String key : bundle.keySet()) values.append(' ').append(key).append('=').append(bundle.get(key));
        Logger.i("analytics " + event + " screen=" + screen + values);
    }

    /** Whether a sale's regular price is struck through: for plain sales, not deals (see dontCrossPrice). */
    public static boolean shouldStrikethroughBasePrice(String saleConfigurationType) {
        // The exact opposite of dontCrossPrice for every input: an empty or "simple" type strikes
        // the regular price, and any other type does not.
        return isNullOrEmpty(saleConfigurationType) || "simple".equals(saleConfigurationType);
    }

    /** Whether a "yyyy-MM-dd" date (a store slot's date) is today. */
    public static boolean isToday(String date) {
        try {
            // Only the yyyy-MM-dd part of a longer text is read, compared with the device's date.
            // A null or unreadable date gives false.
            return java.time.LocalDate.parse(date.length() > 10 ? date.substring(0, 10) : date).equals(java.time.LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A product's quantity step as text, e.g. "1" or "0.5". */
    public static String productQuantityStepToString(Double quantityStep) {
        return formatDouble(productQuantityStep(quantityStep));
    }

    /** The list's items in the server's sequence (a copy, so headers can be put in without touching the answer). */
    public static ShoppingListItems sortBySequence(ShoppingListItems shoppingListItems) {
        ShoppingListItems sorted = new ShoppingListItems();
        // Only the list is copied; the items are the same objects as in the answer.
        sorted.setItems(new ArrayList<>(shoppingListItems.getItems()));
        return sorted;
    }

    /** Departments by their sequence, lowest first. */
    public static List<Department> sortBySequence(List<Department> departments) {
        List<Department> sorted = new ArrayList<>(departments);
        // The sort is stable, so departments with the same sequence keep their given order.
        sorted.sort((a, b) -> Integer.compare(a.getSequence(), b.getSequence()));
        return sorted;
    }

    /** The list's items with the just-scanned product's line first. */
    public static ShoppingListItems sortedShoppingListItems(ShoppingListItems shoppingListItems, Product product) {
        ShoppingListItems sorted = sortBySequence(shoppingListItems);
        List<ShoppingListItem> items = sorted.getItems();
        for (int i = 0; i < items.size(); i++) {
            // Only the first matching line moves. Moving it to the front shifts the lines before
            // it down by one, and the rest keep their order.
            if (product != null && items.get(i).getProduct() != null && product.getId().equals(items.get(i).getProduct().getId())) {
                items.add(0, items.remove(i));
                break;
            }
        }
        return sorted;
    }

    /** Whether the store turns list notes off; its configuration has no such setting, so notes show. */
    public static boolean shouldHideNotes(Configuration configuration) {
        return false;
    }

    // ---- checkout ----

    /** Whether a checkout time-slot switch (e.g. "enableCalendarDisplay") is on in the store configuration's checkoutTimeSlot. */
    public static boolean getCheckoutTimeSlotEnabled(Context context, Configuration configuration, String key) {
        JsonObject slots = checkoutTimeSlot(configuration);
        // A string "true" also counts as on, since getAsBoolean reads a string primitive.
        return slots != null && slots.has(key) && slots.get(key).isJsonPrimitive() && slots.get(key).getAsBoolean();
    }

    /** How many days ahead the slot calendar reaches (the configuration's checkoutTimeSlot value, else 180). */
    public static int getCalendarDisplayLimit(Context context, Configuration configuration, String key) {
        JsonObject slots = checkoutTimeSlot(configuration);
        // A numeric string such as "30" is read as a number; a missing key gives 180.
        return slots != null && slots.has(key) && slots.get(key).isJsonPrimitive() ? slots.get(key).getAsInt() : 180;
    }

    /** Whether checkout fills the contact fields from the user's profile (the configuration's checkout switch). */
    public static boolean getEnableAutoPopulateEnabled(Context context, Configuration configuration, String key) {
        JsonObject checkout = configuration == null || configuration.json == null || !configuration.json.has("checkout")
                || !configuration.json.get("checkout").isJsonObject() ? null : configuration.json.getAsJsonObject("checkout");
        return checkout != null && checkout.has(key) && checkout.get(key).getAsBoolean();
    }

    private static JsonObject checkoutTimeSlot(Configuration configuration) {
        if (configuration == null || configuration.json == null) return null;
        JsonElement e = configuration.json.get("checkoutTimeSlot");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The server's reasons (a "reasons" array of texts) joined by lines, or null when there are none. */
    public static String getErrorReasonsMessages(JsonObject json) {
        if (json == null || !json.has("reasons") || !json.get("reasons").isJsonArray()) return null;
        StringBuilder out = new StringBuilder();
        for (JsonElement reason : json.getAsJsonArray("reasons")) {
            // Lines go between reasons only. A reason that is not a primitive is written as JSON
            // text, and an empty array gives null.
            if (out.length() > 0) out.append('\n');
            out.append(reason.isJsonPrimitive() ? reason.getAsString() : reason.toString());
        }
        return out.length() == 0 ? null : out.toString();
    }

    /** The store's pricing disclaimer (the configuration's pricingDisclaimer), empty when it has none. */
    public static String getPricingDisclaimer(Context context, com.velrivel.android.consumer.model.orders.Order order) {
        Configuration configuration = Preferences.getStoreConfiguration(context);
        if (configuration == null || configuration.json == null) return "";
        JsonElement e = configuration.json.get("pricingDisclaimer");
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** A slot as shown at checkout: its day label and its time. */
    public static String getStoreSlotLabel(Context context, com.velrivel.android.consumer.model.store.slot.StoreSlot slot) {
        if (slot == null) return "";
        String label = slot.getLabel() == null ? "" : slot.getLabel();
        // Without a time label the day label is shown alone.
        return isNullOrEmpty(slot.getTimeLabel()) ? label : label + " " + slot.getTimeLabel();
    }

    /** A drop-off location on one line: name, street, city, state and postal code. */
    public static String formatLocation(com.velrivel.android.consumer.model.locations.Location location) {
        if (location == null) return "";
        StringBuilder out = new StringBuilder();
        // Empty parts are skipped, so no commas double up. State and postal code share the last
        // part: a location with only a city and a state gives "City, ST".
        for (String part : new String[] {location.getName(), location.getAddress1(), location.getCity()})
            if (!isNullOrEmpty(part)) out.append(out.length() > 0 ? ", " : "").append(part);
        String tail = ((location.getState() == null ? "" : location.getState()) + " " + (location.getPostalCode() == null ? "" : location.getPostalCode())).trim();
        if (!tail.isEmpty()) out.append(out.length() > 0 ? ", " : "").append(tail);
        return out.toString();
    }

    /** A country code ("US") as its flag emoji; empty for anything but two letters. */
    public static String countryToEmojiCode(String countryCode) {
        if (countryCode == null || !countryCode.matches("[A-Za-z]{2}")) return "";
        String code = countryCode.toUpperCase(Locale.US);
        // Each letter maps to the Unicode regional indicator 0x1F1E6 + (letter − 'A'), and a pair
        // of them shows as the flag. Lower case is raised first, so "us" works too.
        return new String(Character.toChars(0x1F1E6 + code.charAt(0) - 'A')) + new String(Character.toChars(0x1F1E6 + code.charAt(1) - 'A'));
    }

    public static String doubleToCurrency(double value) {
        // Always a dollar sign, whatever the currency. Locale.US keeps a dot as the decimal point
        // on every device, so 3.456 gives "$3.46".
        return String.format(Locale.US, "$%.2f", value);
    }

    /** An amount in the store's currency (the code's symbol, two decimals). */
    public static String doubleToCurrency(Context context, String currencyCode, double value) {
        try {
            java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance(Locale.US);
            // An empty code keeps the US locale's dollar, e.g. 5 gives "$5.00". An unknown code
            // throws IllegalArgumentException and falls back to the dollar format.
            if (!isNullOrEmpty(currencyCode)) format.setCurrency(java.util.Currency.getInstance(currencyCode));
            return format.format(value);
        } catch (IllegalArgumentException e) {
            return doubleToCurrency(value);
        }
    }

    /** A typed amount as a number ("$12.50" gives 12.5); 0 when there is none. */
    public static Double stringToDouble(String value) {
        if (value == null) return 0.0;
        // "$1,234.50" gives 1234.5. Text that still does not parse once stripped, such as "-" or
        // "1.2.3", gives 0.0.
        String digits = value.replaceAll("[^0-9.\\-]", "");
        try {
            return digits.isEmpty() ? 0.0 : Double.parseDouble(digits);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public static String removeSpaces(String value) {
        return value == null ? "" : value.replaceAll("\\s", "");
    }

    public static String getLastTwoChars(String value) {
        if (value == null) return "";
        // A value of two characters or fewer is returned whole.
        return value.length() <= 2 ? value : value.substring(value.length() - 2);
    }

    /** The card brand of a card number by its leading digits. */
    public static String getCCType(String cardNumber) {
        String n = removeSpaces(cardNumber);
        // The checks run in this order and the first match wins; spaces are removed first. A
        // number starting 36 is diners club and one starting 35 is jcb.
        if (n.startsWith("4")) return "visa";
        if (n.matches("^(5[1-5]|2[2-7]).*")) return "mastercard";
        if (n.matches("^3[47].*")) return "american express";
        if (n.matches("^(6011|65|64[4-9]).*")) return "discover";
        if (n.matches("^3(0[0-5]|[68]).*")) return "diners club";
        if (n.matches("^35.*")) return "jcb";
        return "";
    }

    public static String generateGuid() {
        return java.util.UUID.randomUUID().toString();
    }

    /** Base64 HMAC-SHA256, keyed with the secret, of api key + client request id + timestamp + body. */
    public static String generateHMAC(String apiKey, String secret, String body, String timestamp, String clientRequestId) {
        try {
            // The message is the four values joined with no separator in this order: key, request
            // id, timestamp, body. Changing the order changes the signature. A failure gives "".
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(secret.getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] raw = mac.doFinal((apiKey + clientRequestId + timestamp + body).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 output on one line.
            return android.util.Base64.encodeToString(raw, android.util.Base64.NO_WRAP);
        } catch (java.security.GeneralSecurityException e) {
            return "";
        }
    }

    /** The payment fields' values joined in order, the block that is encrypted. */
    public static String getEncryptionBlock(Map<String, String> fields) {
        StringBuilder out = new StringBuilder();
        // The map's iteration order decides the block's order, and getEncryptionBlockFields walks
        // the same map, so the two agree. A null value adds nothing here and is listed with length
        // 0 there.
        for (String value : fields.values()) out.append(value == null ? "" : value);
        return out.toString();
    }

    /** The layout of the encrypted block: each field's name and length ("cardData:16,..."). */
    public static String getEncryptionBlockFields(Map<String, String> fields) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (out.length() > 0) out.append(',');
            out.append(e.getKey()).append(':').append(e.getValue() == null ? 0 : e.getValue().length());
        }
        return out.toString();
    }

    /** RSA (PKCS#1) encryption of the text with a Base64 X.509 public key, in Base64. */
    public static String encrypt(String base64PublicKey, String text) throws Exception {
        java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA")
                .generatePublic(new java.security.spec.X509EncodedKeySpec(android.util.Base64.decode(base64PublicKey, android.util.Base64.DEFAULT)));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding limits the text to the key's size in bytes minus 11, e.g. 245 bytes
        // for a 2048-bit key; longer text throws.
        return android.util.Base64.encodeToString(cipher.doFinal(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)), android.util.Base64.NO_WRAP);
    }

    /**
     * An address ends at whitespace, ")" or "]", so a markdown link's target stops before its
     * closing parenthesis.
     */
    private static final java.util.regex.Pattern URL = java.util.regex.Pattern.compile("https?://[^\\s)\\]]+");
    private static final java.util.regex.Pattern MD_LINK = java.util.regex.Pattern.compile("\\[([^\\]]*)\\]\\(([^)]*)\\)");

    /** The first web address in a text (a markdown link's target or a bare URL), empty when none. */
    public static String extractUrl(String text) {
        if (text == null) return "";
        java.util.regex.Matcher m = URL.matcher(text);
        // Only the first address is returned; in a markdown link that is its target.
        return m.find() ? m.group() : "";
    }

    /** The deep link of a warning (a markdown link's target), empty when it has none. */
    public static String getWarningDeeplink(String warning) {
        if (warning == null) return "";
        java.util.regex.Matcher m = MD_LINK.matcher(warning);
        // Group 2 is the link's target; only the first link is read.
        return m.find() ? m.group(2) : "";
    }

    /** A warning's text with its markdown links reduced to their words. */
    public static String getWarningTextWithoutDeeplink(String warning) {
        // Every link, not only the first, is reduced to its words.
        return warning == null ? "" : MD_LINK.matcher(warning).replaceAll("$1");
    }

    /** Shows markdown in the text view (as HTML). */
    public static void markwonToHtml(Context context, TextView textView, String markdown) {
        textView.setText(markdown == null ? "" : markdownToHtml(markdown));
    }

    /** Scrolls the checkout so that the view is at the top. */
    public static void scrollToView(android.widget.ScrollView scrollView, View view) {
        if (scrollView == null || view == null) return;
        // post() waits until layout has run, so getTop() has its value. getTop() is measured from
        // the view's own parent.
        scrollView.post(() -> scrollView.smoothScrollTo(0, view.getTop()));
    }

    /** Whether a payment type offers slot options (config.slot_selection.options). */
    public static boolean slotSelectionAvailable(com.velrivel.android.consumer.model.tags.Tag paymentType) {
        JsonObject config = paymentType == null ? null : paymentType.getConfig();
        if (config == null || !config.has("slot_selection") || !config.get("slot_selection").isJsonObject()) return false;
        JsonObject selection = config.getAsJsonObject("slot_selection");
        // An empty options array counts as no options.
        return selection.has("options") && selection.get("options").isJsonArray() && selection.getAsJsonArray("options").size() > 0;
    }

    /** The objects of a JSON array in order of their "sequence". */
    public static ArrayList<JsonObject> jsonArrayToArrayListAndSort(com.google.gson.JsonArray array) {
        ArrayList<JsonObject> out = new ArrayList<>();
        if (array != null) for (JsonElement e : array) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        // Entries that are not objects are dropped, and a missing sequence sorts as 0. The sort is
        // stable, so equal sequences keep the array's order.
        out.sort((a, b) -> Integer.compare(a.has("sequence") ? a.get("sequence").getAsInt() : 0, b.has("sequence") ? b.get("sequence").getAsInt() : 0));
        return out;
    }

    /** Whether a slot option asks for available slots only (its available_only or is_available flag). */
    public static boolean timeSlotIsAvailable(JsonObject timeSlot) {
        if (timeSlot == null) return false;
        for (String key : new String[] {"available_only", "is_available"})
            if (timeSlot.has(key) && timeSlot.get(key).isJsonPrimitive() && timeSlot.get(key).getAsBoolean()) return true;
        return false;
    }

    /**
     * Lets a checkout field be cleared: a long press empties it. The card field's scan button, when given, shows
     * only while the field is empty.
     */
    public static void clearTextOfCheckOutInformation(Context context, android.widget.EditText field, View scanButton) {
        if (field == null) return;
        field.setOnLongClickListener(v -> {
            field.setText("");
            // Returning false does not consume the long press, so its normal handling still runs
            // after the field is emptied.
            return false;
        });
        if (scanButton != null) {
            field.addTextChangedListener(new android.text.TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override public void afterTextChanged(android.text.Editable s) {
                    // Visibility only changes on edits. Until the first edit the button stays as
                    // the layout set it.
                    scanButton.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}

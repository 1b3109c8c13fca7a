/*
 * Decides from the site configuration whether a shopper must pick how to shop before continuing,
 * and reports the choice through a CompleteListener. When shopper intent is enabled and the
 * session has a store id, it fetches that store's fulfillment types and its location_autocomplete
 * provider configuration in one zipped request. It then applies label, instruction and title
 * overrides from the configuration's shopIntent object and builds a non-cancelable dialog with one
 * button per kept type, an optional plan-shopping button, an optional login link and an optional
 * app-gate checkbox. Dialog actions call onComplete and dismiss the dialog before notifying the
 * listener. Without shopper intent, the listener is called at once.
 */
package com.velrivel.android.consumer.services;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentType;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentTypes;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.session.Session;
import com.velrivel.android.consumer.utils.Listeners;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the context, configuration and subscription fields and the onComplete and onError handlers
 * inherited from BaseService.
 */
public class AuthenticationService extends BaseService {

    private static final int INTENT_LOCATIONS_REQUEST_CODE = 11;
    /**
     * Holds the provider configuration JSON stored by the response callback and read later by the
     * button click handlers. It is never reset to null between calls on the same instance.
     */
    private JsonObject locationConfig = null;

    public AuthenticationService(Context context) {
        super(context);
    }

    /**
     * The flow depends on three checks in order: shopper intent, then required store location,
     * then neither. showLogin only controls whether the login link is visible; its click handler
     * is attached either way.
     */
    public void handleAgeGate(Listeners.CompleteListener listener, Session session, boolean showLogin) {
        // If the context is already gone, nothing happens and the listener is never called.
        if (context.get() == null) {
            return;
        }
        if (DataHelper.showShopperIntent(configuration)) {
            final List list = DataHelper.shopperIntentFulfillmentTypes(configuration);
            final List<FulfillmentType> finalFulfillments = new ArrayList<>();
            // An absent session leaves storeId empty, which skips the request below, so no dialog
            // appears and the listener is not called.
            String storeId = "";
            if (session != null) {
                storeId = session.getStoreId();
            }

            if ((storeId != null) && !storeId.isEmpty()) {
                // Both requests are zipped, so the callback runs once with both results as object1
                // and object2. A failure in either goes to onError through
                // AlertDialogs.throwableToResponseError instead, with no listener call.
                subscription = NetworkRequest.asyncZipTaskForTwo(VelrivelServiceStores.getFulfillmentTypesByStoreId(context.get(), storeId), VelrivelServiceProviderConfigurations
                        .getServiceProviderConfigurations(context.get(), "location_autocomplete", null, storeId), response -> {
                    JsonObject shopIntentJsonObject = null;
                    FulfillmentTypes types = (FulfillmentTypes) response.object1;
                    ServiceProviderConfigurations configurations = (ServiceProviderConfigurations) response.object2;
                    // shopIntent must be a JSON object. Any other type leaves shopIntentJsonObject
                    // null, which fails the check below and skips the dialog.
                    if (configuration.json.has("shopIntent") && configuration.json.get("shopIntent").isJsonObject()) {
                        shopIntentJsonObject = configuration.json.get("shopIntent").getAsJsonObject();
                    }
                    // A null or empty type list also ends the callback here, without a dialog or a
                    // listener call.
                    if (types != null && types.getItems() != null && types.getItems().size() > 0 && shopIntentJsonObject != null) {

                        // With a non-empty allowed list, only types whose identifier equals an
                        // entry in it are kept, in the server's order. An identifier listed twice
                        // is added twice.
                        if (list.size() > 0) {
                            for (int i = 0; i < types.getItems().size(); i++) {
                                for (int j = 0; j < list.size(); j++) {
                                    if (types.getItems().get(i) != null && types.getItems().get(i).getIdentifier().equals(list.get(j))) {
                                        if (shopIntentJsonObject != null && shopIntentJsonObject.has(types.getItems().get(i).getIdentifier())) {
                                            // For a kept type with a shopIntent entry, all three
                                            // fields are overwritten. Each gets an empty string
                                            // when the entry is not an object or its key is
                                            // missing or not a primitive.
                                            types.getItems().get(i).setFulfillmentLabel(shopIntentJsonObject.get(types.getItems().get(i).getIdentifier()).isJsonObject() &&
                                                    shopIntentJsonObject.get(types.getItems().get(i).getIdentifier()).getAsJsonObject().has("fulfillmentLabel") &&
                                                    shopIntentJsonObject.get(types.getItems().get(i).getIdentifier()).getAsJsonObject().get("fulfillmentLabel").isJsonPrimitive() ?
                                                    shopIntentJsonObject.get(types.getItems().get(i).getIdentifier()).getAsJsonObject().get("fulfillmentLabel").getAsString() : "");
                                            types.getItems().get(i).setStoreLocatorSearchInstructions(shopIntentJsonObject.get(types.getItems().get(i).getIdentifier()).isJsonObject() &&
                                                    shopIntentJsonObject.get(types.getItems().get(i).getIdentifier()).getAsJsonObject().has("storeLocatorSearchInstructions") &&
                                                    shopIntentJsonObject.get(types.getItems().get(i).getIdentifier()).getAsJsonObject().get("storeLocatorSearchInstructions").isJsonPrimitive() ?
                                                    shopIntentJsonObject.get(types.getItems().get(i).getIdentifier()).getAsJsonObject().get("storeLocatorSearchInstructions").getAsString() : "");
                                            types.getItems().get(i).setTitle(shopIntentJsonObject.get(types.getItems().get(i).getIdentifier()).isJsonObject() &&
                                                    shopIntentJsonObject.get(types.getItems().get(i).getIdentifier()).getAsJsonObject().has("title") &&
                                                    shopIntentJsonObject.get(types.getItems().get(i).getIdentifier()).getAsJsonObject().get("title").isJsonPrimitive() ?
                                                    shopIntentJsonObject.get(types.getItems().get(i).getIdentifier()).getAsJsonObject().get("title").getAsString() : "");
                                        }
                                        // Added whether or not shopIntent had an entry for this
                                        // identifier.
                                        finalFulfillments.add(types.getItems().get(i));
                                    }
                                }
                            }
                        } else {
                            // With no allowed list, every non-null type is kept, and only
                            // non-empty override values replace the server's text. Example: an
                            // entry with title "" leaves the existing title unchanged here, while
                            // the branch above would set it to "".
                            for (int i = 0; i < types.getItems().size(); i++) {
                                FulfillmentType type = types.getItems().get(i);
                                if (type != null) {
                                    if (shopIntentJsonObject.has(type.getIdentifier()) && shopIntentJsonObject.get(type.getIdentifier()).isJsonObject()) {
                                        JsonObject object = shopIntentJsonObject.get(type.getIdentifier()).getAsJsonObject();
                                        String str = DataHelper.optString(object, "fulfillmentLabel");
                                        if (!DataHelper.isNullOrEmpty(str)) {
                                            type.setFulfillmentLabel(str);
                                        }
                                        str = DataHelper.optString(object, "storeLocatorSearchInstructions");
                                        if (!DataHelper.isNullOrEmpty(str)) {
                                            type.setStoreLocatorSearchInstructions(str);
                                        }
                                        str = DataHelper.optString(object, "title");
                                        if (!DataHelper.isNullOrEmpty(str)) {
                                            type.setTitle(str);
                                        }
                                    }
                                    finalFulfillments.add(types.getItems().get(i));
                                }
                            }
                        }
                        // Only the first configuration item is used. With none, locationConfig
                        // keeps whatever an earlier call stored.
                        if (configurations != null && configurations.getItems() != null && configurations.getItems().size() > 0) {
                            locationConfig = configurations.getItems().get(0).getJson();
                        }
                        // The context can disappear while the requests run, so it is checked again
                        // before any views are built.
                        if (context.get() == null) {
                            return;
                        }
                        final Dialog dialog = new Dialog(context.get());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Because the dialog is not cancelable, the back key cannot close it; only
                        // the actions below dismiss it.
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.intent_dialog);

                        ((TextView) dialog.findViewById(R.id.title)).setText(String.format(context.get().getString(R.string.lbl_welcome_to), configuration.siteTitle));

                        // The subtitle is shown only when configured. Its text is wrapped in <u>
                        // tags and rendered as HTML, and tapping it reports the shop choice with a
                        // null location config.
                        if (!DataHelper.isNullOrEmpty(DataHelper.shopperIntentModalSubTitle(configuration))) {
                            TextView subTitle = dialog.findViewById(R.id.subTitle);
                            subTitle.setVisibility(View.VISIBLE);
                            subTitle.setText(Html.fromHtml("<u>" + DataHelper.shopperIntentModalSubTitle(configuration) + "</u>"));
                            subTitle.setOnClickListener(view -> {
                                onComplete();
                                dialog.dismiss();
                                listener.onComplete(true, true, false, null, "shop", finalFulfillments);
                            });
                        }
                        // When app gate is on, the checkbox below and the buttons disabled at
                        // creation work together: buttons added to actions stay disabled until the
                        // box is checked.
                        boolean appGate = DataHelper.appGateEnabled(configuration);
                        LinearLayout actions = dialog.findViewById(R.id.actions);
                        ImageView close = dialog.findViewById(R.id.close);
                        if (appGate) {
                            // Close is hidden unless the host is a MainActivity and the user is
                            // not a guest login.
                            if (!(context.get() instanceof MainActivity) || Preferences.getGuestLogin(context.get())) {
                                close.setVisibility(View.GONE);
                            } else {
                                close.setVisibility(View.VISIBLE);
                            }
                            ((LinearLayout) dialog.findViewById(R.id.l_appgate)).setVisibility(View.VISIBLE);
                            CheckBox appgate = dialog.findViewById(R.id.appgate);
                            appgate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                    // Checking the box saves the app-gate preference as true and
                                    // enables every Button child of actions. Unchecking it saves
                                    // false and disables them. Non-Button children are left alone.
                                    if (isChecked && actions != null && actions.getChildCount() > 0) {
                                        Preferences.setAppGate(context.get(), true);
                                        for (int j = 0; j < actions.getChildCount(); j++) {
                                            View view = actions.getChildAt(j);
                                            if (view instanceof Button) {
                                                Button b = (Button) view;
                                                b.setEnabled(true);
                                            }
                                        }
                                    } else {
                                        Preferences.setAppGate(context.get(), false);
                                        for (int j = 0; j < actions.getChildCount(); j++) {
                                            View view = actions.getChildAt(j);
                                            if (view instanceof Button) {
                                                Button b = (Button) view;
                                                b.setEnabled(false);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        // Close reports no intent: the second flag is false, the identifier is
                        // empty and the fulfillment list is null.
                        close.setOnClickListener(view -> {
                            onComplete();
                            dialog.dismiss();
                            listener.onComplete(true, false, false, null, "", null);
                        });
                        TextView actionTitle = dialog.findViewById(R.id.actionTitle);
                        // Passing an empty default means an unset action title hides the view.
                        if (DataHelper.shopperIntentModalActionTitle(configuration, "").isEmpty()) {
                            actionTitle.setVisibility(View.GONE);
                        } else {
                            actionTitle.setText(DataHelper.shopperIntentModalActionTitle(configuration, ""));
                        }
                        if (finalFulfillments != null && finalFulfillments.size() > 0) {
                            LayoutInflater inflater = LayoutInflater.from(context.get());

                            // The plan-shopping button is added before the per-type buttons, so it
                            // sits above them. It reports "shop" with locationConfig read at click
                            // time.
                            if (!DataHelper.shopperIntentDisablePlanShopping(configuration)) {
                                Button btnPlanning = (Button) inflater.inflate(R.layout.intent_button, null);
                                btnPlanning.setText(context.get().getResources().getString(R.string.lbl_plan_your_shopping));
                                FrameLayout.LayoutParams btnPlanningParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                // The margins are in pixels, 20 above and below each button.
                                btnPlanningParams.setMargins(0, 20, 0, 20);
                                btnPlanning.setLayoutParams(btnPlanningParams);
                                btnPlanning.requestLayout();
                                actions.addView(btnPlanning);
                                btnPlanning.setOnClickListener(view -> {
                                    onComplete();
                                    dialog.dismiss();
                                    listener.onComplete(true, true, false, locationConfig, "shop", finalFulfillments);
                                });
                                if (appGate == true) {
                                    btnPlanning.setEnabled(false);
                                }
                            }
                            // Adds one button per kept type. When a type has no fulfillment label,
                            // the text falls back to lbl_place_a_order formatted with the
                            // lowercased name. Example: a type named "Delivery" with an empty
                            // label gets the format string filled with "delivery".
                            for (int j = 0; j < finalFulfillments.size(); j++) {
                                Button button = (Button) inflater.inflate(R.layout.intent_button, null);
                                String lbl_order = context.get().getString(R.string.lbl_place_a_order);
                                final String strTitle = finalFulfillments.get(j).getName().toLowerCase();
                                String strTitleFormatted = finalFulfillments.get(j).getFulfillmentLabel();
                                if (DataHelper.isNullOrEmpty(finalFulfillments.get(j).getFulfillmentLabel())) {
                                    strTitleFormatted = String.format(lbl_order, strTitle);
                                }
                                button.setText(strTitleFormatted);
                                FrameLayout.LayoutParams btnOrderParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                btnOrderParams.setMargins(0, 20, 0, 20);
                                button.setBackgroundColor(Theme.primaryColor);
                                button.setLayoutParams(btnOrderParams);
                                button.requestLayout();
                                actions.addView(button);
                                // The identifier is captured per iteration, so each button reports
                                // its own type.
                                final String identifier = finalFulfillments.get(j).getIdentifier();
                                button.setOnClickListener(view -> {
                                    onComplete();
                                    dialog.dismiss();
                                    listener.onComplete(true, true, false, locationConfig, identifier, finalFulfillments);
                                });
                                if (appGate == true) {
                                    button.setEnabled(false);
                                }
                            }
                        }
                        TextView login = dialog.findViewById(R.id.login);
                        if (showLogin) {
                            login.setVisibility(View.VISIBLE);
                            login.setTextColor(Theme.primaryColor);
                        }
                        login.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onComplete();
                                // Inside LoginActivity the dialog just closes without notifying
                                // the listener. Elsewhere the listener gets the third flag set to
                                // true, along with the kept types.
                                if (context != null && context.get() != null && context.get() instanceof LoginActivity) {
                                    onComplete();
                                    dialog.dismiss();
                                } else if (context != null && context.get() != null) {
                                    onComplete();
                                    dialog.dismiss();
                                    listener.onComplete(true, true, true, null, "", finalFulfillments);
                                }
                            }
                        });

                        // The dialog width is six sevenths of the screen width in whole pixels.
                        // For a 1080-pixel screen, 1080 * 6 = 6480, and 6480 / 7 gives 925.
                        int displayWidth = context.get().getResources().getDisplayMetrics().widthPixels;
                        int dialogWindowWidth = (int) (displayWidth * 6 / 7);
                        dialog
                                .getWindow()
                                .setLayout(dialogWindowWidth, WindowManager.LayoutParams.WRAP_CONTENT);

                        if (context != null && context.get() != null) {
                            dialog.show();
                        }
                    }

                }, throwable -> onError(AlertDialogs.throwableToResponseError(throwable)));
            }
        } else if (DataHelper.requireStoreLocation(configuration)) {
            // Without shopper intent but with a required store location, the listener gets the
            // shop choice at once, with no fulfillment list.
            listener.onComplete(true, true, false, null, "shop", null);
        } else {
            // Otherwise it completes immediately with no intent.
            listener.onComplete(true, false, false, null, "", null);
        }
    }
}

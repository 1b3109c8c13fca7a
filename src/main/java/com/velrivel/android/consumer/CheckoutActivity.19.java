package com.velrivel.android.consumer;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceReference;
import com.velrivel.android.consumer.api.services.VelrivelServiceRegions;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.baggingtypes.BaggingTypes;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreaTypes;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreas;
import com.velrivel.android.consumer.model.locations.Locations;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.regions.Regions;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;

public class CheckoutActivity extends BaseActivity implements
        ViewTheme, FisListener {

    // region ButterKnife References

    @BindView(R.id.radio_fulfillment_types)
    RadioGroup radio_fulfillment_types;

    @BindView(R.id.btn_continue)
    Button btn_continue;

    @BindView(R.id.l_shipping_rates)
    LinearLayout l_shipping_rates;

    @BindView(R.id.radio_shipments_rates)
    RadioGroup radio_shipments_rates;

    @BindView(R.id.l_payment_types)
    LinearLayout l_payment_types;

    @BindView(R.id.btn_place_order)
    Button btn_place_order;
    @BindView(R.id.step_payment)
    TextView step_payment;

    // endregion Butterknife References

    // region Private Members

    private BaggingTypes baggingTypes;
    private CheckoutService checkoutService;
    private ShoppingList currentList;
    private DeliveryAreaTypes deliveryAreaTypes;
    private DeliveryAreas deliveryAreas;
    private Locations locations;
    private Regions regions;
    private ServiceProviderConfigurations spcOrderOtherAttributes;
    private String storeId;
    private Subscription subscriptionCall;
    private UserAddresses userAddresses;
    private boolean guestCheckoutEnabled = false;

    // endregion

    // region Interfaces

    private interface FulfillmentTypeUpdatedListener {
        void onFulfillmentTypeUpdated();
    }

    private interface ShipmentsRatesViewUpdatedListener {
        void onShipmentsRatesViewUpdated(boolean shipmentsRatesSelected);
    }

    // endregion Interfaces

    // region Private class

    private final class CheckoutService {

        private Order order;

        private Tags fulfillmentTypes;

        private WeakReference<Context> context;

        public void updateFulfillmentType(Tag fulfillmentType, FulfillmentTypeUpdatedListener fulfillmentTypeUpdatedListener) {
            // The context is held weakly. Once the activity is gone, the method returns without
            // changing the order or the preferences.
            if (context.get() == null) {
                return;
            }
            checkoutService.getOrder().setFulfillmentTypeId(fulfillmentType.getId());
            checkoutService.getOrder().setFulfillmentTypeIdentifier(fulfillmentType.getIdentifier());
            checkoutService.getOrder().setFulfillmentType(fulfillmentType);
            // The choice is stored in preferences before the order update and the network calls.
            // It stays saved even if the requests below fail.
            Preferences.setFulfillmentTypeId(CheckoutActivity.this, fulfillmentType.getId());
            updateOrderIfNeeded(
                    fulfillmentType,
                    // Order updated listener
                    order1 -> {
                        hud.setLabel(getResources().getString(R.string.hud_updating_fulfillment));
                        hud.show();
                        // Every source starts as an Observable.just(null) placeholder, so the zip
                        // always has eight inputs. A call that is not needed for this fulfillment
                        // type still emits, and its field is then set to null.
                        Observable<ShoppingLists> callGetShoppingList = Observable.just(null);
                        Observable<DeliveryAreaTypes> callGetDeliveryAreaTypes = Observable.just(null);
                        Observable<DeliveryAreas> callGetDeliveryAreas = Observable.just(null);
                        Observable<Regions> callGetRegions = Observable.just(null);
                        final Observable<Locations> callGetLocations = Observable.just(null);
                        final Observable<UserAddresses> callGetUserAddresses = Observable.just(null);

                        if (currentList != null) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("store_id", storeId);
                            params.put("fulfillment_type_id", fulfillmentType.getId());
                            params.put("id", currentList.getId());

                            callGetShoppingList = VelrivelServiceLists.getShoppingListWithId(context.get(), params);
                        }
                        // The delivery-only lookups run only when the identifier equals the
                        // delivery identifier resource. Any other type leaves them as
                        // placeholders.
                        if (fulfillmentType.getIdentifier().equals(getResources().getString(R.string.actual_delivery_identifier))) {
                            callGetDeliveryAreaTypes = VelrivelServiceReference.getDeliveryAreaTypes(context.get());
                            callGetDeliveryAreas = VelrivelServiceReference.getDeliveryAreas(context.get(), storeId);
                            callGetRegions = VelrivelServiceRegions.getRegions(context.get(), storeId);
                        }
                        final Observable<Locations> finalCallGetLocations;
                        if (fulfillmentType.getIdentifier().equals(getResources().getString(R.string.actual_drop_off_identifier))) {
                            finalCallGetLocations = VelrivelServiceReference.getLocations(context.get(), storeId);
                        } else {
                            finalCallGetLocations = callGetLocations;
                        }
                        final Observable<UserAddresses> finalCallGetUserAddresses;
                        // Saved default delivery addresses are fetched only for signed-in
                        // checkout. A guest checkout gets null addresses.
                        if (!guestCheckoutEnabled) {
                            finalCallGetUserAddresses = VelrivelServiceUsers.getDefaultDeliveryUserAddresses(context.get());
                        } else {
                            finalCallGetUserAddresses = callGetUserAddresses;
                        }
                        // Zips exactly eight sources. The order of the arguments must match the
                        // object1 to object8 casts in the callback. Reordering either side puts
                        // the wrong type into a field and fails the cast.
                        subscriptionCall = NetworkRequest.asyncZipTaskForEight(
                                callGetShoppingList,
                                VelrivelServiceReference.getBaggingTypes(context.get(), storeId),
                                VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context.get(), "order_other_attribute", "other_attributes", null, storeId, fulfillmentType.getId()),
                                finalCallGetUserAddresses,
                                callGetDeliveryAreaTypes,
                                callGetDeliveryAreas,
                                callGetRegions,
                                finalCallGetLocations,
                                response -> {
                                    Theme.hudDismiss(hud);
                                    // Fields whose call was a placeholder are overwritten with
                                    // null here. Code reading deliveryAreas, regions, locations or
                                    // userAddresses must handle null for fulfillment types that
                                    // did not fetch them.
                                    ShoppingLists shoppingLists = (ShoppingLists) response.object1;
                                    baggingTypes = (BaggingTypes) response.object2;
                                    spcOrderOtherAttributes = (ServiceProviderConfigurations) response.object3;
                                    userAddresses = (UserAddresses) response.object4;
                                    deliveryAreaTypes = (DeliveryAreaTypes) response.object5;
                                    deliveryAreas = (DeliveryAreas) response.object6;
                                    regions = (Regions) response.object7;
                                    locations = (Locations) response.object8;
                                    // currentList is replaced only when a non-empty list comes
                                    // back. A null or empty result keeps the previous list rather
                                    // than clearing it.
                                    if (shoppingLists != null && shoppingLists.getItems() != null && shoppingLists.getItems().size() > 0) {
                                        currentList = shoppingLists.getItems().get(0);
                                    }
                                    // The listener is called only on success. On error, the caller
                                    // gets only the alert dialog.
                                    fulfillmentTypeUpdatedListener.onFulfillmentTypeUpdated();
                                }, throwable -> {
                                    // The HUD is dismissed on both the success path and the error
                                    // path, so a failed request does not leave it on screen.
                                    Theme.hudDismiss(hud);
                                    CheckoutActivity.this.handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                                });
                    }
            );
        }

        public void updateFulfillmentTypesViews() {
            if (context.get() == null) {
                return;
            }
            // The group is cleared first so repeated calls rebuild the buttons instead of
            // appending duplicates.
            radio_fulfillment_types.removeAllViews();
            List<Tag> fulfillmentTypeList = fulfillmentTypes.getItems();
            // Sorts the list returned by getItems in place by ascending sequence, so the buttons
            // appear in sequence order.
            Collections.sort(fulfillmentTypeList, (fulfillmentType1, fulfillmentType2) -> fulfillmentType1.getSequence().compareTo(fulfillmentType2.getSequence()));
            if (fulfillmentTypeList.size() > 0) {
                for (int i = 0; i < fulfillmentTypeList.size(); i++) {
                    Tag fulfillmentType = fulfillmentTypeList.get(i);

                    int paddingTop = getResources().getDimensionPixelSize(R.dimen.fp_margin_16);
                    RadioButton radioButton = new RadioButton(context.get());
                    radioButton.setText(fulfillmentType.getName());
                    radioButton.setPadding(0, paddingTop, 0, paddingTop);
                    // The whole Tag is attached to the button under tag_fulfillment_type, so a
                    // checked button can be mapped back to its fulfillment type.
                    radioButton.setTag(R.id.tag_fulfillment_type, fulfillmentType);
                    radio_fulfillment_types.addView(radioButton);
                }
            }
        }

        /**
         * When show is true, the payment section and the place-order button replace the continue
         * button, and the payment step is tinted with the primary color. When false, the reverse
         * happens and the step is tinted gray.
         */
        private void togglePaymentSteps(boolean show) {
            if (show) {
                btn_continue.setVisibility(View.GONE);
                l_payment_types.setVisibility(View.VISIBLE);
                btn_place_order.setVisibility(View.VISIBLE);
                step_payment.setBackgroundTintList(ColorStateList.valueOf(Theme.primaryColor));
            } else {
                btn_continue.setVisibility(View.VISIBLE);
                l_payment_types.setVisibility(View.GONE);
                btn_place_order.setVisibility(View.GONE);
                step_payment.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGray)));
            }
        }

        public void updateShipmentsRatesViews(final JsonObject jShipmentsRates, final ShipmentsRatesViewUpdatedListener shipmentsRatesViewUpdatedListener) {
            if (context.get() == null) {
                return;
            }
            // The rates section stays hidden unless items is a non-empty JSON array.
            l_shipping_rates.setVisibility(View.GONE);
            radio_shipments_rates.removeAllViews();

            boolean shipmentsRatesSelected = false;

            if (jShipmentsRates != null
                    && jShipmentsRates.isJsonObject()
                    && jShipmentsRates.has("items")
                    && jShipmentsRates.get("items") != null
                    && jShipmentsRates.get("items").isJsonArray()
                    && jShipmentsRates.get("items").getAsJsonArray() != null
                    && jShipmentsRates.get("items").getAsJsonArray().size() > 0
            ) {
                l_shipping_rates.setVisibility(View.VISIBLE);

                JsonArray jShipmentsRatesItems = jShipmentsRates.get("items").getAsJsonArray();
                // Carries over to the following rates until one sets "is_selected" again
                boolean isSelected = false;
                for (int i = 0; i < jShipmentsRatesItems.size(); i++) {
                    JsonObject jShipmentsRate = jShipmentsRatesItems.get(i).getAsJsonObject();
                    if (jShipmentsRate != null) {
                        // Joins the service, carrier and delivery-days label, skipping any that
                        // are missing. For example, "Express", "Post" and "2 days" become "Express
                        // Post 2 days".
                        String rateString = String.format("%s%s%s",
                                (jShipmentsRate.has("service") && jShipmentsRate.get("service") != null && jShipmentsRate.get("service").isJsonPrimitive()) ? String.format("%s ", jShipmentsRate.get("service").getAsString()) : "",
                                (jShipmentsRate.has("carrier") && jShipmentsRate.get("carrier") != null && jShipmentsRate.get("carrier").isJsonPrimitive()) ? String.format("%s ", jShipmentsRate.get("carrier").getAsString()) : "",
                                (jShipmentsRate.has("delivery_days_label") && jShipmentsRate.get("delivery_days_label") != null && jShipmentsRate.get("delivery_days_label").isJsonPrimitive()) ? jShipmentsRate.get("delivery_days_label").getAsString() : "");
                        if (jShipmentsRate.has("rate") && jShipmentsRate.get("rate") != null && jShipmentsRate.get("rate").isJsonPrimitive()) {
                            String shipmentsRatePrice;
                            // The currency symbol is prefixed only when a non-empty currency code
                            // is present. The symbol comes from java.util.Currency for the default
                            // locale.
                            if (jShipmentsRate.has("currency") && jShipmentsRate.get("currency") != null && jShipmentsRate.get("currency").isJsonPrimitive() && !DataHelper.isNullOrEmpty(jShipmentsRate.get("currency").getAsString())) {
                                String currency = "";
                                if (Currency.getInstance(jShipmentsRate.get("currency").getAsString()) != null) {
                                    currency = Currency.getInstance(jShipmentsRate.get("currency").getAsString()).getSymbol();
                                }
                                // The amount always uses Locale.US with two decimals, so the
                                // decimal separator is a dot. For example, rate 5 with USD gives
                                // "$5.00", and the label becomes "Express Post 2 days - $5.00".
                                shipmentsRatePrice = String.format("%s%s",
                                        currency,
                                        String.format(Locale.US, "%.2f", jShipmentsRate.get("rate").getAsDouble()));
                            } else {
                                // Without a currency code, only the number is shown, for example
                                // "5.00".
                                shipmentsRatePrice = String.format(Locale.US, "%.2f", jShipmentsRate.get("rate").getAsDouble());
                            }
                            rateString = String.format("%s - %s", rateString, shipmentsRatePrice);
                        }

                        if (jShipmentsRate.has("is_selected") && jShipmentsRate.get("is_selected") != null && jShipmentsRate.get("is_selected").isJsonPrimitive()) {
                            isSelected = jShipmentsRate.get("is_selected").getAsBoolean();
                        }

                        RadioButton radioButton = new RadioButton(context.get());
                        radioButton.setText(rateString);

                        // The raw rate JSON is kept on the button under tag_shipments_rates so the
                        // selected rate can be read back later.
                        radioButton.setTag(R.id.tag_shipments_rates, jShipmentsRate);

                        // The button id is the item's index in the items array. A null item is
                        // skipped without a button, so ids can have gaps and do not always match
                        // the child position in the group.
                        radioButton.setId(i);
                        // More than one rate can reach this point as checked because isSelected
                        // carries forward. Android's RadioGroup keeps a single checked child when
                        // a checked button is added, so the last checked one wins.
                        if (isSelected) {
                            radioButton.setChecked(true);
                        }

                        radio_shipments_rates.addView(radioButton);

                    }
                }
                // Reports only the value after the last item. For example, items with is_selected
                // true, absent, false give false, while true, absent, absent give true.
                shipmentsRatesSelected = isSelected;
            }
            // The listener is optional. When it is given, it is called even when no rates were
            // shown, and then it receives false.
            if (shipmentsRatesViewUpdatedListener != null) {
                shipmentsRatesViewUpdatedListener.onShipmentsRatesViewUpdated(shipmentsRatesSelected);
            }
        }
    }

}

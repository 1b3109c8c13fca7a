package com.velrivel.android.consumer;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.helper.AcculynkManager;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.GratuityManager;
import com.velrivel.android.consumer.model.orders.Fee;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.model.user.Referral;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import rx.Subscription;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {
    @BindView(R.id.step_payment)
    TextView step_payment;
    @BindView(R.id.l_applied_promotions)
    LinearLayout l_applied_promotions;
    @BindView(R.id.l_promo)
    LinearLayout l_promo;
    @BindView(R.id.radio_shipments_rates)
    RadioGroup radio_shipments_rates;
    @BindView(R.id.radio_payment_types)
    RadioGroup radio_payment_types;
    @BindView(R.id.l_tax_exempt)
    LinearLayout l_tax_exempt;
    @BindView(R.id.label_tax_exempt)
    TextView labelTaxExempt;
    @BindView(R.id.l_gratuity)
    LinearLayout l_gratuity;
    @BindView(R.id.referral_code)
    EditText referralCode;
    @BindView(R.id.l_referral_code)
    LinearLayout l_referral_code;
    @BindView(R.id.btn_apply_referral)
    Button btn_apply_referral;

    // Layout
    @BindView(R.id.rootView)
    ScrollView rootView;

    private CheckoutService checkoutService;
    private ShoppingList currentList;
    private Store store;
    private Me me;
    private AcculynkManager acculynkManager;
    private Referral referral;
    private Tags allowedPaymentTypes;
    private Tag selectedPaymentType;
    private PaymentMethod savePaymentMethod;
    private Subscription subscriptionCall;
    private GratuityManager gratuityManager = null;
    private ServiceProviderConfigurations spcOrderOtherAttributes;
    private ServiceProviderConfigurations spcTaxExemptSettings;
    private String isListDetailsActivity="";

    private final class CheckoutService {
        private WeakReference<Context> context;
        private Order order;

        public void updateGratuityViews() {
            if (spcOrderOtherAttributes != null) {
                if ((spcOrderOtherAttributes.getItems() != null) && (spcOrderOtherAttributes.getItems().size() > 0)) {
                    List<ServiceProviderConfiguration> serviceProviderConfigurations = spcOrderOtherAttributes.getItems();
                    ArrayList<Fee> fees = new ArrayList<>();

                    //check the orders fees for gratuity
                    Fee[] orderFees = order.getFees();
                    if (orderFees != null) {
                        for (Fee fee : orderFees) {
                            if (fee != null && Objects.equals(fee.getType(), "gratuity")) {
                                fees.add(fee);
                            }
                        }
                    }

                    // Fees already on the order win. The gratuity options from the service
                    // provider configs are parsed only when the order has no gratuity fee, so a
                    // gratuity already chosen is not replaced by the defaults.
                    if (fees.isEmpty()) {
                        for (ServiceProviderConfiguration spcGratuity : serviceProviderConfigurations) {
                            // A configuration entry without a "config" object is skipped and adds
                            // no option; if no entry has one and the order has no gratuity fee,
                            // the gratuity section is hidden.
                            if (spcGratuity.getJson() != null && spcGratuity.getJson().has("config")) {
                                Gson gson = new Gson();
                                Type fee = new TypeToken<Fee>() {}.getType();
                                JsonObject config = spcGratuity.getJson().getAsJsonObject("config");
                                Fee gratuity = gson.fromJson(config, fee);
                                fees.add(gratuity);
                            }
                        }
                    }

                    if (!fees.isEmpty()) {
                        // The manager is created once and reused on later refreshes, so each
                        // payment types refresh updates the same manager and does not make a new
                        // one.
                        if (gratuityManager == null) {
                            gratuityManager = new GratuityManager(); // only instantiate gratuity manager once as needed
                        }

                        // When the user picks a gratuity, the amount is formatted as currency and
                        // posted with its identifier and percent. The order is then reloaded, and
                        // the summary and payment types are redrawn from the new fees.
                        gratuityManager.updateGratuityItemViews(context, fees, l_gratuity, (gratuityIdentifier, percent, amount) -> {
                            Double gratuityAmount = amount;
                            String gratuity = DataHelper.doubleToCurrency(gratuityAmount);
                            Params params = new Params<>(context.get());
                            if (!DataHelper.isNullOrEmpty(String.valueOf(gratuity))) {
                                params.put("gratuity", String.valueOf(gratuity));
                            }
                            if (!DataHelper.isNullOrEmpty(gratuityIdentifier)) {
                                params.put("gratuity_identifier", gratuityIdentifier);
                            }
                            params.put("percent", String.valueOf(percent));

                            checkoutService.updatePostOrder(params, order -> checkoutService.refreshOrder(order2 -> {
                                // The list keeps its old fees when the updated order comes back
                                // with none, so an empty fee array never clears the fees shown.
                                if (order != null && order.getFees() != null && order.getFees().length > 0) {
                                    currentList.setFees(order.getFees());
                                }

                                checkoutService.updateSummaryViews();
                                checkoutService.updatePaymentTypesViews();
                            }));
                        });
                        l_gratuity.setVisibility(View.VISIBLE);
                    } else {
                        l_gratuity.setVisibility(View.GONE);
                    }
                }
            }
        }

        private void getOrderShipmentsRates(ShipmentsRatesUpdatedListener shipmentsRatesUpdatedListener) {
            if (context.get() == null)
                return;

            // Only the drop-ship fulfillment type loads shipment rates; any other type skips the
            // request and calls the listener at once, so callers can always chain their next step
            // on the listener.
            if (order.getFulfillmentTypeIdentifier().equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                hud.setLabel(getResources().getString(R.string.loading_shipping_rates));
                hud.show();

                subscriptionCall = VelrivelService.service(VelrivelServiceOrders.getOrderShipmentsRates(context.get(), order.getId()), json -> {
                    Theme.hudDismiss(hud);
                    updateShipmentsRatesViews(json, preSelected -> {
                        // A single rate is always checked. With several rates, the first one is
                        // checked only when none came back pre-selected, so a rate the order
                        // already carries is kept.
                        if (radio_shipments_rates.getChildCount() == 1) {
                            ((RadioButton)radio_shipments_rates.getChildAt(0)).setChecked(true);
                        } else if(!preSelected && radio_shipments_rates.getChildCount() > 0) {
                            ((RadioButton)radio_shipments_rates.getChildAt(0)).setChecked(true);

                        }
                        if(radio_shipments_rates.getChildCount() > 0){
                            radio_shipments_rates.setVisibility(View.VISIBLE);
                        }else {
                            radio_shipments_rates.setVisibility(View.GONE);
                        }
                        if (shipmentsRatesUpdatedListener != null) {
                            shipmentsRatesUpdatedListener.onShipmentsRatesUpdated();
                        }

                        displayBannerAds();
                    });
                }, t -> {
                    Theme.hudDismiss(hud);
                    Log.v("com.velrivel.android", "unable to load shipments rates");

                    displayBannerAds();
                });
            } else {
                if (shipmentsRatesUpdatedListener != null) {
                    shipmentsRatesUpdatedListener.onShipmentsRatesUpdated();
                }
            }
        }

        private void getAcculynkCardLengthLimit(AcculynkCardLengthLimitListener acculynkCardLengthLimitListener) {
            subscriptionCall = VelrivelService.service(VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context.get(), "payment_type", "acculynk_snap", "1", order.getStoreId()), response -> {
                // Only the first configuration item is read, so the response must hold at least
                // one item.
                JsonObject serviceProviderConfiguration =(response.getItems().get(0)).getJson();
                if (serviceProviderConfiguration != null && serviceProviderConfiguration.has("config")) {
                    JsonObject config = serviceProviderConfiguration.getAsJsonObject("config");
                    // The card length limits default to 16 and 19 digits when the config leaves
                    // them out.
                    int minCardLength = config.has("min_card_length") ? config.get("min_card_length").getAsInt() : 16;
                    int maxCardLength = config.has("max_card_length") ? config.get("max_card_length").getAsInt() : 19;
                    acculynkManager.setAcculynkCardNumberLengthLimit(minCardLength, maxCardLength);
                    acculynkCardLengthLimitListener.onComplete();
                } else {
                    AlertDialogs.simpleErrorDialog(context.get(), getResources().getString(R.string.invalid_service_provider_configuration)).show();
                    return;
                }
            }, throwable -> {
                CheckoutActivity.this.handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));

                acculynkCardLengthLimitListener.onComplete();
            });
        }

        private void updatePromotionViews() {
            // The scan-and-go edit mode never shows promotions, so the promotion section is left
            // as it was.
            if(getEditOrderType().equals("MOBILE_SCAN_N_GO"))
                return;

            if (store.getHasPromotionCodes()) {
                l_promo.setVisibility(View.VISIBLE);
                // Applied codes are rebuilt from scratch each time, so removing old views first
                // keeps codes from showing twice after a refresh.
                l_applied_promotions.removeAllViews();
                JsonArray applied_promotions = null;
                JsonObject json = null;

                if (currentList != null) {
                    json = currentList.getJson();
                }

                if (json != null && json.has("applied_promotions")) {
                    applied_promotions = json.getAsJsonArray("applied_promotions");
                    if (applied_promotions != null) {
                        for (int i = 0; i < applied_promotions.size(); i++) {
                            JsonObject promotion = applied_promotions.get(i).getAsJsonObject();
                            // Promotions without a "code" get no row, because removing a promotion
                            // needs its code.
                            if (promotion.has("code")) {
                                RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.applied_code, null);
                                TextView label = (TextView) view.findViewById(R.id.label);

                                if (promotion.has("label") && promotion.get("label") != null && promotion.get("label").isJsonPrimitive()) {
                                    String labelText = promotion.get("label").getAsString();
                                    label.setText(labelText);
                                } else {
                                    label.setText("");
                                }
                                ImageButton btn_clear = (ImageButton) view.findViewById(R.id.btn_clear);

                                // The promotion is stored on the clear button so the click handler
                                // deletes the code of its own row, not the last one the loop saw.
                                btn_clear.setTag(R.id.tag_promotion, promotion);
                                btn_clear.setOnClickListener(v -> {
                                    JsonObject promotion1 = (JsonObject) v.getTag(R.id.tag_promotion);
                                    // After deleting the code, the list is reloaded before the
                                    // views are redrawn, so the rows match what the server still
                                    // has applied.
                                    checkoutService.deletePromotion(promotion1.get("code").getAsString(), () -> checkoutService.updateList(updatedList -> {
                                        checkoutService.updatePromotionViews();
                                        checkoutService.updateSummaryViews();
                                    }));
                                });

                                l_applied_promotions.addView(view);
                            }
                        }
                    }
                }
            }
        }

        private void updatePaymentTypesViews() {
            if (context.get() == null)
                return;

            // This refresh also redraws the authorized payment, promotion and gratuity views, so
            // anything that changes totals can call it once to bring every section up to date.
            togglePaymentSteps(true);

            updateAuthorizedPaymentViews();
            updatePromotionViews();
            updateGratuityViews();

            if (spcTaxExemptSettings != null && spcTaxExemptSettings.getItems() != null && spcTaxExemptSettings.getItems().size() > 0) {
                ServiceProviderConfiguration spcTaxExempt = spcTaxExemptSettings.getItems().get(0);
                JsonObject json = spcTaxExempt.getJson();
                // The tax exempt row is shown whenever a setting exists, even with no "config" or
                // no label; in that case the label keeps the text it had.
                if (json.has("config")) {
                    JsonObject config = json.getAsJsonObject("config");
                    if (config.has("label") && !DataHelper.isNullOrEmpty(config.get("label").getAsString())) {
                        labelTaxExempt.setText(config.get("label").getAsString());
                    }
                }

                l_tax_exempt.setVisibility(View.VISIBLE);
            } else {
                l_tax_exempt.setVisibility(View.GONE);
            }

            if (referral != null && referral.getCanIBeReferred() != null && referral.getCanIBeReferred()) {
                l_referral_code.setVisibility(View.VISIBLE);
                // Lock the referral field if the user already has a referral code
                if (me != null && !DataHelper.isNullOrEmpty(me.getByReferralCode())) {
                    referralCode.setText(me.getByReferralCode());
                    referralCode.setEnabled(false);
                    btn_apply_referral.setBackgroundColor(Theme.getGrayDarkerColor());
                    btn_apply_referral.setEnabled(false);
                } else {
                    referralCode.setEnabled(true);
                    btn_apply_referral.setBackgroundColor(Theme.primaryColor);
                    btn_apply_referral.setEnabled(true);

                }
            } else {
                l_referral_code.setVisibility(View.GONE);
            }

            // Payment type buttons are always cleared, so when nothing is due the group stays
            // empty and no payment type can be picked.
            radio_payment_types.removeAllViews();

            if (hasAmountDue()) {
                List<Tag> tags = allowedPaymentTypes.getItems();
                // Sort by configured sequence
                Collections.sort(tags, ((first, second) -> first.getSequence().compareTo(second.getSequence())));
                int padding = getResources().getDimensionPixelSize(R.dimen.fp_margin_16);
                if (tags.size() > 0) {
                    for (Tag tag : tags) {
                        final RadioButton rdo = new RadioButton(context.get());
                        rdo.setTag(R.id.tag_payment_type, tag);
                        rdo.setText(tag.getName());
                        rdo.setPadding(0, padding, 0, padding);
                        JsonObject json = tag.getJson();
                        if (json != null && json.has("config")) {
                            JsonObject config = json.getAsJsonObject("config");
                            if (config.has("label")) {
                                // A label in the tag's config overrides the tag name as the button
                                // text.
                                rdo.setText(config.get("label").getAsString());
                            }
                        }

                        radio_payment_types.addView(rdo);
                    }
                }
            }

            if (getEditOrderType().equals("payment")) {
                DataHelper.scrollToView(rootView, step_payment);
            }
            // When coming from the list details screen with a saved payment method and no type
            // chosen yet, the first payment type is checked and the saved method applied. This
            // only happens if at least one button was added.
            if(isListDetailsActivity.equals("ListDetailsActivity")){
                if(savePaymentMethod !=null && selectedPaymentType==null) {
                    if (radio_payment_types != null && radio_payment_types.getChildCount() > 0) {
                        ((RadioButton) radio_payment_types.getChildAt(0)).setChecked(true);
                        CheckoutActivity.this.setPaymentMethod(savePaymentMethod);
                    }
                }
            }
        }

        private boolean checksIfBillingAddressIsAvailableInPaymentMethods(PaymentMethods paymentMethods) {
            // This method checks if this object contains the element to get the billing address in a payment method
            if (paymentMethods == null || paymentMethods.getItems() == null || paymentMethods.getItems().size() <= 0 || (paymentMethods.getItems().get(0)).getConfig() == null || (paymentMethods.getItems().get(0)).getConfig().getBillingAddress() == null) {
                return false;
            } else {
                return true;
            }
        }

        public void updateShipmentsRate(JsonObject fulfillmentType, ShipmentsRatesUpdatedListener shipmentsRatesUpdatedListener) {
            if ( context.get() == null)
                return;

            if (fulfillmentType == null) {
                return;
            }

            // No rate update is sent until the order has an id. Missing or non-primitive fields in
            // the fulfillment type are sent as empty strings.
            if (checkoutService.getOrder() != null && !DataHelper.isNullOrEmpty(checkoutService.getOrder().getId())) {
                HashMap<String, String> map = new HashMap<>();
                map.put("order_id", checkoutService.getOrder() != null ? checkoutService.getOrder().getId() : "");
                map.put("service_provider_identifier", fulfillmentType.has("service_provider_identifier") && fulfillmentType.get("service_provider_identifier") != null && fulfillmentType.get("service_provider_identifier").isJsonPrimitive() ? fulfillmentType.get("service_provider_identifier").getAsString() : "");
                map.put("shipment_order_id", fulfillmentType.has("shipment_order_id") && fulfillmentType.get("shipment_order_id") != null && fulfillmentType.get("shipment_order_id").isJsonPrimitive() ? fulfillmentType.get("shipment_order_id").getAsString() : "");
                map.put("shipment_rate_id", fulfillmentType.has("shipment_rate_id") && fulfillmentType.get("shipment_rate_id") != null && fulfillmentType.get("shipment_rate_id").isJsonPrimitive() ? fulfillmentType.get("shipment_rate_id").getAsString() : "");

                hud.setLabel("Updating Shipping Rates");
                hud.show();
                subscriptionCall = VelrivelService.service(VelrivelServiceOrders.updateOrderShipmentsRates( context.get(), map), success -> {
                    Theme.hudDismiss(hud);
                    if (shipmentsRatesUpdatedListener != null) {
                        shipmentsRatesUpdatedListener.onShipmentsRatesUpdated();
                    }
                }, throwable -> {
                    Theme.hudDismiss(hud);
                    CheckoutActivity.this.handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                });
            }
        }
    }

    private interface ShipmentsRatesUpdatedListener {
        void onShipmentsRatesUpdated();
    }

    private interface AcculynkCardLengthLimitListener {
        void onComplete();
    }
}

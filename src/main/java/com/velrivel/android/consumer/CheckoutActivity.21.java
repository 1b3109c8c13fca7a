package com.velrivel.android.consumer;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.helper.BreinifyEventManager;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.locations.Location;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.slot.StoreSlot;
import com.velrivel.android.consumer.model.store.slot.StoreSlots;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import rx.Subscription;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {
    @BindView(R.id.address1)
    EditText address1;
    @BindView(R.id.address2)
    EditText address2;
    @BindView(R.id.btn_continue)
    Button btn_continue;
    private CheckoutService checkoutService;
    @BindView(R.id.city)
    EditText city;
    private JsonArray countriesList;
    @BindView(R.id.country)
    EditText country;
    private ServiceProviderConfigurations currency;
    private ShoppingList currentList;
    private Product initialProduct;
    @BindView(R.id.l_address1)
    LinearLayout l_address1;
    @BindView(R.id.l_address2)
    LinearLayout l_address2;
    @BindView(R.id.l_city)
    LinearLayout l_city;
    @BindView(R.id.l_country)
    LinearLayout l_country;
    @BindView(R.id.l_payment)
    LinearLayout l_payment;
    @BindView(R.id.l_promo)
    LinearLayout l_promo;
    @BindView(R.id.l_review)
    LinearLayout l_review;
    @BindView(R.id.l_state)
    LinearLayout l_state;
    @BindView(R.id.l_zipcode)
    LinearLayout l_zipcode;
    private Location location;
    @BindView(R.id.phone_country_code)
    TextView phoneCountryCode;
    private String productIds;
    private String productQuantitys;
    @BindView(R.id.selectSlotLayout)
    LinearLayout selectSlotLayout;
    private Tag selectedPaymentType;
    @BindView(R.id.shipping_rates_error)
    TextView shipping_rates_error;
    private StoreSlot slotCheckoutBanner;
    private StoreSlot slotSavePayment;
    @BindView(R.id.slot_selection_instructions)
    TextView slot_selection_instructions;
    @BindView(R.id.slots)
    AppCompatTextView slots;
    @BindView(R.id.state)
    EditText state;
    @BindView(R.id.step_payment)
    TextView step_payment;
    @BindView(R.id.step_summary)
    TextView step_summary;
    private Store store;
    private String storeId;
    private Subscription subscriptionCall;
    private UserAddress userAddress;
    private UserAddresses userAddresses;
    @BindView(R.id.zipcode)
    EditText zipcode;
    private boolean isSelectableAddress = false;
    private String identifierBreinify = "";
    private String defaultPhoneCountryCode = "";
    private String strCountryCode = "";
    private String strPhoneCountryCode = "";
    private String isProductShowcaseFragment = "";
    private String isListDetailsActivity = "";

    private interface StoreSlotsListener {
        void onLoaded(StoreSlots storeSlots);
    }

    private interface ShippingRatesListener {
        void onUpdated();
    }

    private final class CheckoutService {
        private ShoppingLists shoppingLists;
        private WeakReference<Context> context;
        private Order order;
        
        private void setPhoneCountryCode()
        {
        	// Only the first saved address is used, so userAddresses must hold at least one item
        	// when this runs. If that address has no country code, the default phone code is shown
        	// instead.
        	if(userAddresses.getItems().get(0).getCountry_code() != null)
        	{
        		strCountryCode = userAddresses.getItems().get(0).getCountry_code();
        		
        		String strCountryFlag = DataHelper.countryToEmojiCode(strCountryCode);
				
				// There is no break, so if several entries share the country code, the last one
				// wins. If none match, the previous strPhoneCountryCode is kept.
				for (int i = 0; i < countriesList.size(); i++) 
				{					
					if (countriesList.get(i).getAsJsonObject().get("country_code").getAsString().equals(strCountryCode)) 
					{
						strPhoneCountryCode = countriesList.get(i).getAsJsonObject().get("phone_country_code").getAsString();
					}
				}
        		
        		phoneCountryCode.setText(String.format("%s %s", strCountryFlag, strPhoneCountryCode));		
			}
        	else 
        	{
        		defaultPhoneCountryCode();
			}
		}
    	
        private void onFulfillmentTypeChanged(RadioGroup radioGroup, int checkedId) {


            RadioButton button = radioGroup.findViewById(checkedId);
            Tag tag = (Tag) button.getTag(R.id.tag_fulfillment_type);
            // The choice is saved before the finishing check, so it persists even if the activity
            // is closing.
            Preferences.setTagsfulFillmentType(CheckoutActivity.this,tag);

            // If Activity is finishing, exit method.
            if (isFinishing()) {
                return;
            }

            if(!getEditOrderType().equals("MOBILE_SCAN_N_GO"))
            {
                // The payment section is hidden only for in-lane self pickup. For scan-and-go
                // orders its visibility is left unchanged.
                l_payment.setVisibility(!DataHelper.isNullOrEmpty(tag.getIdentifier()) && tag.getIdentifier().equals("self_in_lane_pickup") ? View.GONE : View.VISIBLE);
            }

            // These steps are nested callbacks, so each one starts only after the previous one has
            // finished. The fulfillment type is saved first, then shipping rates are loaded, then
            // the views are rebuilt. Only after that are the slot, summary and continue steps run
            // against the updated order.
            updateFulfillmentType(tag, () -> updateShippingRates(tag, () -> updateFulfillmentTypeViews(() -> {
                updateSlotSelectionViews(tag);
                updateSummaryViews();
                continueIfNeeded();
                breinifyEventModifiedCart(tag);

                scanNGoViews();
            })));

        }

        private void scanNGoViews() {

            if(!checkoutService.getEditOrderType().equals("MOBILE_SCAN_N_GO"))
                return;

            // This moves scan-and-go past the first step automatically. The step labels are
            // renumbered because the promo and review sections are hidden.
            btn_continue.callOnClick();
            l_promo.setVisibility(View.GONE);
            l_review.setVisibility(View.GONE);
            step_payment.setText("1");
            step_summary.setText("2");
        }

        private void breinifyEventModifiedCart(Tag tag) {
            if (identifierBreinify.equals("breinify")) {
                // The cart total comes from the first shopping list, so this needs shoppingLists
                // to be loaded and non-empty.
                BreinifyEventManager.userEventTrackingModifiedCart(context.get(), store, initialProduct, shoppingLists.getItems().get(0).getItemTotal(), tag.getIdentifier(), productIds, productQuantitys);
            }
        }

        private void onShipmentsRatesChanged(RadioGroup radioGroup, int checkedId) {
            RadioButton button = radioGroup.findViewById(checkedId);
            // The checked id can belong to a button that is not in this group, for example -1 when
            // the group is cleared.
            if (button == null) {
                return;
            }
            updateShipmentsRate((JsonObject) button.getTag(R.id.tag_shipments_rates), 
                    () -> refreshOrder(order -> updateList(list -> {
                        updateSummaryViews();
                        updatePaymentTypes(this::updatePaymentTypesViews);
                    }))
            );
        }

        private void onPaymentTypeChanged(RadioGroup radioGroup, int checkedId) {
            RadioButton button = radioGroup.findViewById(checkedId);
            Tag paymentType = (Tag) button.getTag(R.id.tag_payment_type);
            updatePaymentType(paymentType, this::updatePaymentTypeViews);
        }


        /**
         * Returns the amount that can be captured for the selected payment type. It is the payment
         * type's "max_transaction_amount", capped at the order total. If the payment type has no
         * positive maximum, this stays 0.00 and the order total is never used, because no positive
         * total is below zero. For example, a maximum of 50.00 with a total of 32.10 gives 32.10,
         * and a total of 80.00 gives 50.00.
         */
        private Double getMaxCapturableAmount(String orderTotal) {
            Double maxCapturableAmount = 0.00;
            JsonObject obj = selectedPaymentType.getJson();
            if (obj != null && obj.has("max_transaction_amount")) {
            	Double maxCapturableAmountRaw = DataHelper.currencyToDouble(DataHelper.getCurrencyCode(currency), obj.get("max_transaction_amount").getAsString());
                maxCapturableAmount = maxCapturableAmountRaw > 0.00 ? maxCapturableAmountRaw : maxCapturableAmount;
            }

        	Double orderTotalFormated = DataHelper.currencyToDouble(DataHelper.getCurrencyCode(currency), orderTotal);
            // The total replaces the maximum only when it is positive and strictly smaller. A zero
            // or unparsable total leaves the maximum in place.
            maxCapturableAmount = orderTotalFormated > 0.00 && orderTotalFormated < maxCapturableAmount ? orderTotalFormated : maxCapturableAmount;

            return maxCapturableAmount;
        }

        private void updateShippingRates(Tag tag, ShippingRatesListener listener) {
            if (context.get() == null) {
                return;
            }
            if (tag == null) {
                if (listener != null) {
                    listener.onUpdated();
                }
                return;
            }
            shipping_rates_error.setVisibility(View.GONE);
            // Only drop ship has shipping rates.
            if (!tag.getIdentifier().equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                if (listener != null) {
                    listener.onUpdated();
                }
                return;
            }
            // For drop ship, the listener can be called twice: once here when validation returns a
            // non-empty result, and again after the shipment rates load. Callers must tolerate the
            // repeat, since onFulfillmentTypeChanged re-runs the whole view refresh chain each
            // time.
            checkoutService.validateAddress(isValid -> {
                if(!DataHelper.isNullOrEmpty(isValid)) {
                    if(listener != null) {
                        listener.onUpdated();
                    }
                }
                // This runs whether or not validation passed. The order has to exist and the list
                // must be refreshed before shipment rates can be requested for it.
                checkoutService.createOrderIfNeeded(order -> checkoutService.updateList(list -> {
                    checkoutService.updateSummaryViews();
                    checkoutService.getOrderShipmentsRates(() -> {
                        if (listener != null) {
                            listener.onUpdated();
                        }
                    });
                }));
            });
        }

        private void getStoreSlots(StoreSlotsListener listener) {
            if (context.get() == null) {
                return;
            }

            // Digital fulfillment has no time slots. Any listener is never called in that case, so
            // callers waiting on it do not continue.
            if (order.isDigitalFulfillmentType()) {
                return;
            }

            hud.setLabel(getResources().getString(R.string.hud_getting_av_time));
            hud.show();

            // This reads the order's current fulfillment type, which must already have been set by
            // updateFulfillmentType for the slot filters below to be correct.
            final String identifier = checkoutService.getOrder().getFulfillmentTypeIdentifier();

            HashMap options = new Params<>(context.get());
            options.put("store_id", storeId);
            if(!DataHelper.isNullOrEmpty(checkoutService.getOrder().getFulfillmentTypeId())){
                options.put("fulfillment_type_id", checkoutService.getOrder().getFulfillmentTypeId());
            }
            options.put("is_available", "true");
            if (identifier.equals(getResources().getString(R.string.actual_drop_off_identifier))) {
                // For drop-off without a chosen location, an empty location_id is still sent.
                options.put("location_id", location != null ? location.getId() : "");
            }
            if (Preferences.getEditOrder(context.get()) != null) {
                options.put("for_order_id", Preferences.getEditOrder(context.get()).getId());
            }
            if (currentList != null) {
                options.put("for_shopping_list_id", currentList.getId());
            }
            if (identifier.equals(getResources().getString(R.string.actual_delivery_identifier))) {
                // A saved address is sent in full. Typed fields are sent only when their row is
                // visible and non-empty, so hidden or blank fields are left out of the request.
                if (isSelectableAddress){
                    options.put("delivery_address_1", userAddress.getAddress1());
                    options.put("delivery_address_2", userAddress.getAddress2());
                    options.put("delivery_state", userAddress.getState());
                    options.put("delivery_city", userAddress.getCity());
                    options.put("delivery_postal_code", userAddress.getPostalCode());
                }else {
                    if (l_address1.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(address1.getText().toString())) {
                        options.put("delivery_address_1", address1.getText().toString());
                    }
                    if (l_address2.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(address2.getText().toString())) {
                        options.put("delivery_address_2", address2.getText().toString());
                    }
                    if (l_state.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(state.getText().toString())) {
                        options.put("delivery_state", state.getText().toString());
                    }
                    if (l_city.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(city.getText().toString())) {
                        options.put("delivery_city", city.getText().toString());
                    }
                    if (l_zipcode.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(zipcode.getText().toString())) {
                        options.put("delivery_postal_code", zipcode.getText().toString());
                    }
                    if (l_country.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(country.getText().toString())) {
                        options.put("delivery_country", country.getText().toString());
                    }
                }
            }
            // The subscription is kept in a field so it can be referenced later. The HUD is
            // dismissed on both success and error. On error the listener receives null.
            subscriptionCall = VelrivelService.service(VelrivelServiceStores.getStoreSlots(context.get(), options),
                    storeSlots -> {
                        Theme.hudDismiss(hud);
                        if (listener != null) {
                            listener.onLoaded(storeSlots);
                        }
                    }, throwable -> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(throwable);
                        if (listener != null) {
                            listener.onLoaded(null);
                        }
                    });
        }

        /**
         * This applies only when editing an existing order. Mobile shopper orders continue at
         * once. For other orders, the previous slot is reselected if it is still available, and
         * "details" orders stay on the checkout screen.
         */
        private void continueIfNeeded() {
            if (context.get() == null) {
                return;
            }
            Order editOrder = Preferences.getEditOrder(context.get());
            if (editOrder == null) {
                return;
            }
            final String editOrderType = getEditOrderType();
            if (editOrderType.equals("mobile_shopper")) {
                continueOrder();
                return;
            }
            StoreSlot orderSlot = editOrder.getOrderSlot();
            if (orderSlot == null || DataHelper.isNullOrEmpty(orderSlot.getStoreSlotId())) {
                return;
            }

            getStoreSlots(storeSlots -> {
                if (storeSlots == null || storeSlots.getItems() == null) {
                    return;
                }
                StoreSlot selectedSlot = null;
                for (int i = 0; i < storeSlots.getItems().size(); i++) {
                    final StoreSlot storeSlot = storeSlots.getItems().get(i);
                    // A slot without an id stops the whole search, not just this entry, so later
                    // slots are never compared.
                    if (DataHelper.isNullOrEmpty(storeSlot.getStoreSlotId())) {
                        return;
                    }
                    if (storeSlot.getStoreSlotId().equals(orderSlot.getStoreSlotId())) {
                        selectedSlot = storeSlot;
                        break;
                    }
                }
                if (selectedSlot == null) {
                    return;
                }
                // When this screen is opened from the showcase or the list details, the slot
                // passed in from there replaces the matched one. The match only confirms that the
                // order's old slot still exists.
                if (isProductShowcaseFragment.equals("ProductShowcaseFragment"))
                {
                    selectedSlot = slotCheckoutBanner;
                    setSlotsSelectionFromCheckoutBanner(selectedSlot);
                }
                else if (isListDetailsActivity.equals("ListDetailsActivity"))
                {
                    selectedSlot = slotSavePayment;
                    setSlotsSelectionFromSavePayment(selectedSlot);
                }
                else
                    setSlotSelection(selectedSlot);

                // Every edit type except "details" moves straight on to the next step.
                switch (editOrderType) {
                    case "details": {
                        break;
                    }
                    default: {
                        continueOrder();
                        break;
                    }
                }
            });
        }

        private void onSlotSelectionChanged(RadioGroup group, int checkedId) {
            RadioButton button = group.findViewById(checkedId);
            if (button == null) {
                return;
            }
            // Buttons without a fulfillment type config are ignored, so the slot layout keeps its
            // previous visibility.
            JsonObject fulfillmentTypeConfig = (JsonObject) button.getTag(R.id.tag_fulfillment_type_config);
            if(fulfillmentTypeConfig == null) {
                return;
            }
            if (fulfillmentTypeConfig.has("identifier") && !DataHelper.isNullOrEmpty(fulfillmentTypeConfig.get("identifier").getAsString())) {
                // An "asap" slot, or arriving from the list details, needs no explicit slot
                // choice, so the selector is hidden.
                if ("asap".equals(fulfillmentTypeConfig.get("identifier").getAsString()) || isListDetailsActivity.equals("ListDetailsActivity")) {
                    selectSlotLayout.setVisibility(View.GONE);
                } else {
                    selectSlotLayout.setVisibility(View.VISIBLE);
                }
            }
            // The instructions are shown but never hidden here. Text from an earlier selection
            // stays visible if the new config has no instruction.
            if (fulfillmentTypeConfig.has("instruction") && !DataHelper.isNullOrEmpty(fulfillmentTypeConfig.get("instruction").getAsString())) {
                slot_selection_instructions.setText(fulfillmentTypeConfig.get("instruction").getAsString());
                slot_selection_instructions.setVisibility(View.VISIBLE);
            }
        }

        // Falls back to "default" when the fulfillment type has no slot selection mode.
        private String getSlotSelectionMode(Tag fulfillmentType) {
            // Each step checks the next level exists and has the expected JSON kind, so that a
            // malformed config falls back instead of throwing.
            if (fulfillmentType == null ||
                    fulfillmentType.getConfig() == null ||
                    !fulfillmentType.getConfig().has("slot_selection") ||
                    fulfillmentType.getConfig().get("slot_selection") == null ||
                    !fulfillmentType.getConfig().get("slot_selection").isJsonObject() ||
                    fulfillmentType.getConfig().get("slot_selection").getAsJsonObject() == null ||
                    !fulfillmentType.getConfig().get("slot_selection").getAsJsonObject().has("mode") ||
                    fulfillmentType.getConfig().get("slot_selection").getAsJsonObject().get("mode") == null ||
                    !fulfillmentType.getConfig().get("slot_selection").getAsJsonObject().get("mode").isJsonPrimitive()) {
                return "default";
            }
            return fulfillmentType.getConfig().get("slot_selection").getAsJsonObject().get("mode").getAsString();
        }

    }

}  // CheckoutActivity

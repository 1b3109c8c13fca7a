package com.velrivel.android.consumer;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import com.velrivel.android.consumer.fragments.orders.OtherAttributesFragment;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.baggingtypes.BaggingTypes;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryArea;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreaType;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreaTypes;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreas;
import com.velrivel.android.consumer.model.locations.Location;
import com.velrivel.android.consumer.model.locations.Locations;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.slot.StoreSlot;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.util.ArrayList;
import java.util.List;

public class CheckoutActivity extends BaseActivity implements FisListener, ViewTheme {

    private CheckoutService checkoutService;

    @BindView(R.id.text_delivery_areas)
    TextView textDeliveryAreas;
    @BindView(R.id.label_delivery_areas)
    TextView labelDeliveryAreas;

    @BindView(R.id.order_warnings)
    LinearLayout order_warnings;
    @BindView(R.id.btn_place_order)
    Button btn_place_order;
    @BindView(R.id.l_bagging_types)
    LinearLayout l_bagging_types;
    @BindView(R.id.l_shipping_rates)
    LinearLayout l_shipping_rates;
    @BindView(R.id.address_book)
    MaterialButton address_book;
    @BindView(R.id.full_name)
    EditText full_name;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.slots)
    AppCompatTextView slots;
    @BindView(R.id.selected_address_book)
    CardView selected_address_book;

    @BindView(R.id.l_slots)
    LinearLayout l_slots;
    @BindView(R.id.l_address)
    LinearLayout l_address;
    @BindView(R.id.l_phone)
    LinearLayout l_phone;
    @BindView(R.id.l_email)
    LinearLayout l_email;
    @BindView(R.id.l_address1)
    LinearLayout l_address1;
    @BindView(R.id.l_address2)
    LinearLayout l_address2;
    @BindView(R.id.l_city)
    LinearLayout l_city;
    @BindView(R.id.l_state)
    LinearLayout l_state;
    @BindView(R.id.l_zipcode)
    LinearLayout l_zipcode;
    @BindView(R.id.l_country)
    LinearLayout l_country;
    @BindView(R.id.l_location)
    LinearLayout l_location;

    @BindView(R.id.address1)
    EditText address1;
    @BindView(R.id.city)
    EditText city;
    @BindView(R.id.state)
    EditText state;
    @BindView(R.id.country)
    EditText country;
    @BindView(R.id.safe_place)
    Switch safe_place;
    @BindView(R.id.address1_label)
    TextView address1_label;
    @BindView(R.id.address2_label)
    TextView address2_label;
    @BindView(R.id.city_label)
    TextView city_label;
    @BindView(R.id.state_label)
    TextView state_label;
    @BindView(R.id.country_label)
    TextView country_label;
    @BindView(R.id.fulfillment_directions)
    TextView fulfillment_directions;
    @BindView(R.id.payment_checkout)
    TextView paymentCheckout;
    @BindView(R.id.payment_intro)
    TextView paymentIntro;
    @BindView(R.id.payment_summary)
    TextView paymentSummary;
    @BindView(R.id.disclaimer)
    TextView disclaimer;
    @BindView(R.id.billing_address_intro)
    TextView billingAddressIntro;
    @BindView(R.id.step_summary)
    TextView step_summary;
    @BindView(R.id.step_payment)
    TextView step_payment;
    @BindView(R.id.step_review_order)
    TextView step_review_order;
    @BindView(R.id.selectSlotLayout)
    LinearLayout selectSlotLayout;

    private StoreSlot slotSavePayment;

    private StoreSlot slotCheckoutBanner;

    private ShoppingList currentList;
    private Intent intent;

    private Me me;
    private Store store;
    private UserAddress userAddress;
    private UserAddresses userAddresses;

    private DeliveryAreaTypes deliveryAreaTypes;
    private DeliveryAreas deliveryAreas;
    private Configuration storeConfiguration;
    private ServiceProviderConfigurations spcOrderOtherAttributes;

    private OtherAttributesFragment otherAttributesFragment;
    private Locations locations;
    private Location location;
    private StoreSlot slot;
    private BaggingTypes baggingTypes;

    /**
     * Holds the order being checked out and rebuilds the checkout screen around it. It reads and
     * writes the activity's views and fields directly.
     */
    private final class CheckoutService {

        private Order order;

        // Refreshes the checkout screen for the order's fulfillment type
        public void updateFulfillmentTypeViews(final FulfillmentTypeViewUpdatedListener listener) {

            // Stop if the activity context is gone or the activity is closing, so no views or
            // fragment transactions are touched on a dead screen.
            if (context.get() == null || isFinishing()) {
                return;
            }

            togglePaymentSteps(isListDetailsActivity.equals("ListDetailsActivity"));

            Order order = checkoutService.getOrder();

            String fulfillmentTypeIdentifier = order.getFulfillmentTypeIdentifier();

            // Show bagging types for non digital items
            if (!order.isDigitalFulfillmentType() && baggingTypes != null && baggingTypes.getItems() != null && baggingTypes.getItems().size() > 0)
                l_bagging_types.setVisibility(View.VISIBLE);

            // Add Other Attributes Fragment
            if (otherAttributesFragment != null)
                getSupportFragmentManager().beginTransaction().remove(otherAttributesFragment).commit();

            // The fragment is only added when there are attributes to show. When the list is
            // empty, the old fragment is removed above and nothing replaces it.
            if (spcOrderOtherAttributes != null && spcOrderOtherAttributes.getItems() != null && spcOrderOtherAttributes.getItems().size() > 0) {
                otherAttributesFragment = OtherAttributesFragment.newInstance(spcOrderOtherAttributes, () -> Log.d("CheckoutActivity", "Other attribute callback"));
                getSupportFragmentManager().beginTransaction().add(R.id.l_other_attributes, otherAttributesFragment).commit();
            }

            String firstName = me != null && !DataHelper.isNullOrEmpty(me.getFirstName()) ? me.getFirstName() : "";
            String lastName = me != null && !DataHelper.isNullOrEmpty(me.getLastName()) ? me.getLastName() : "";
            // Fall back to the display name only when both parts are empty. Otherwise the parts
            // are joined with a space, so a first name of "Ann" with no last name gives "Ann "
            // with a trailing space. When me is null, the result is " ".
            String fullName = me != null && firstName.equals("") && lastName.equals("") ? me.getDisplayName() : firstName + " " + lastName;

            // Contact fields are prefilled only when the user has at least one saved address. The
            // cursor is moved to the end of each field.
            if ((userAddresses != null) && (userAddresses.getItems() != null && userAddresses.getItems().size() > 0)) {
                full_name.setText(fullName);
                full_name.setSelection(full_name.getText().length());
                email.setText(me != null ? me.getEmail() : "");
                email.setSelection(email.getText().length());
                // The phone number comes from the first saved address, not from the user profile.
                phone.setText((userAddresses.getItems().get(0).getPhone() != null ? userAddresses.getItems().get(0).getPhone() : ""));
                phone.setSelection(phone.getText().length());
                setPhoneCountryCode();
            }

            // for Checkout banner and Check the list
            slot = null;

            // The checkout banner source is checked before the list details source. If both flags
            // match, the banner slot wins.
            if (isProductShowcaseFragment.equals("ProductShowcaseFragment")) {
                slot = slotCheckoutBanner;
                setSlotsSelectionFromCheckoutBanner(slot);
            } else if (isListDetailsActivity.equals("ListDetailsActivity")) {
                slot = slotSavePayment;
                setSlotsSelectionFromSavePayment(slot);
            }  else {
                slots.setVisibility(View.GONE);
                selectSlotLayout.setVisibility(View.VISIBLE);
            }

            if (currentList != null) {
                String[] listWarnings = currentList.getWarnings();

                // Clear both warning containers before rebuilding them. Repeated calls would
                // otherwise show each warning more than once.
                warnings.setVisibility(View.GONE);
                warnings.removeAllViews();
                order_warnings.setVisibility(View.GONE);
                order_warnings.removeAllViews();

                if (listWarnings != null && listWarnings.length > 0) {
                    for (String listWarning : listWarnings) {

                        // Each warning is inflated twice, once for each container, because a
                        // single view can only have one parent.
                        TextView txtw = (TextView)getLayoutInflater().inflate(R.layout.warnings_text, null);
                        txtw.setText(DataHelper.markdownToHtml(listWarning));
                        txtw.setTextColor(getResources().getColor(R.color.colorWarning));
                        // The extracted URL is stored as the view's tag. Tapping the warning opens
                        // it in WebActivity only when a non-empty tag is present.
                        if (!DataHelper.extractUrl(listWarning).isEmpty())
                            txtw.setTag(DataHelper.extractUrl(listWarning));
                        txtw.setOnClickListener(v -> {
                            if (txtw.getTag() != null && !txtw.getTag().toString().isEmpty()) {
                                Intent intent = new Intent(CheckoutActivity.this, WebActivity.class);
                                intent.putExtra("appbartitle", "");
                                intent.putExtra("webviewurl", txtw.getTag().toString());
                                startActivityForResult(intent, 7);
                            }
                        });

                        warnings.addView(txtw);

                        // This is the second copy of the same warning, for order_warnings. It must
                        // stay in step with the copy above.
                        TextView txtw1 = (TextView)getLayoutInflater().inflate(R.layout.warnings_text, null);
                        txtw1.setText(DataHelper.markdownToHtml(listWarning));
                        txtw1.setTextColor(getResources().getColor(R.color.colorWarning));
                        if (!DataHelper.extractUrl(listWarning).isEmpty())
                            txtw1.setTag(DataHelper.extractUrl(listWarning));
                        txtw1.setOnClickListener(v -> {
                            if (txtw1.getTag() != null && !txtw1.getTag().toString().isEmpty()) {
                                Intent intent = new Intent(CheckoutActivity.this, WebActivity.class);
                                intent.putExtra("appbartitle", "");
                                intent.putExtra("webviewurl", txtw1.getTag().toString());
                                startActivityForResult(intent, 7);
                            }
                        });

                        order_warnings.addView(txtw1);
                    }

                    // Only one of the two containers is kept. The choice reads the visibility of
                    // l_slots as it stands now, before the block below sets it for this
                    // fulfillment type.
                    if (l_slots.getVisibility() == View.VISIBLE) {
                        order_warnings.removeAllViews();
                        warnings.setVisibility(View.VISIBLE);
                    } else {
                        warnings.removeAllViews();
                        order_warnings.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A mobile_shopper edit hides the slot section whatever the fulfillment type. In that
            // case zipcode_required keeps its earlier visibility.
            if (getEditOrderType().equals("mobile_shopper")) {
                l_slots.setVisibility(View.GONE);
            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                l_slots.setVisibility(View.GONE);
                zipcode_required.setVisibility(View.VISIBLE);
            } else {
                l_slots.setVisibility(View.VISIBLE);
                zipcode_required.setVisibility(View.GONE);
            }

            // These blocks set per-type default texts. The reflective lookup further down may
            // replace paymentIntro. Identifiers that match none of these branches leave the
            // earlier texts unchanged.
            if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_pickup_identifier))) {
                DataHelper.markwonToHtml(context.get(), fulfillment_directions, store.getPickUpFulfillmentDirectionsMd());
                paymentCheckout.setText(store.getPickupPaymentCheckout());
                // Prefer the Markdown intro when it is present. Otherwise use the plain intro,
                // which is also passed through the Markdown converter.
                if (store.getPickupPaymentIntroMD() != null && !store.getPickupPaymentIntroMD().isEmpty())
                    paymentIntro.setText(DataHelper.markdownToHtml(store.getPickupPaymentIntroMD()));
                else
                    paymentIntro.setText(DataHelper.markdownToHtml(store.getPickUpPaymentIntro()));
                billingAddressIntro.setText(DataHelper.markdownToHtml(store.getPickupBillingAddressIntroMd()));

            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_delivery_identifier))) {
                DataHelper.markwonToHtml(context.get(), fulfillment_directions, store.getDeliveryFulfillmentDirectionsMd());
                paymentCheckout.setText(store.getDeliveryPaymentCheckout());
                if (store.getDeliveryPaymentIntroMD() != null && !store.getDeliveryPaymentIntroMD().isEmpty())
                    paymentIntro.setText(DataHelper.markdownToHtml(store.getDeliveryPaymentIntroMD()));
                else
                    paymentIntro.setText(DataHelper.markdownToHtml(store.getDeliveryPaymentIntro()));
                billingAddressIntro.setText(DataHelper.markdownToHtml(store.getDeliveryBillingAddressIntroMd()));

            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_drop_off_identifier))) {
                DataHelper.markwonToHtml(context.get(), fulfillment_directions, store.getDropOffFulfillmentDirectionsMd());
                paymentCheckout.setText(store.getDropOffPaymentCheckout());
                paymentIntro.setText(store.getDropOffPaymentIntro());
                billingAddressIntro.setText(DataHelper.markdownToHtml(store.getDropOffBillingAddressIntroMd()));

            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                DataHelper.markwonToHtml(context.get(), fulfillment_directions, store.getDropShipFulfillmentDirectionsMd());
                paymentCheckout.setText(store.getDropShipPaymentCheckout());
                paymentIntro.setText(DataHelper.markdownToHtml(store.getDropShipPaymentIntro()));
                billingAddressIntro.setText(DataHelper.markdownToHtml(store.getDropShipBillingAddressIntroMd()));
            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_quick_order_identifier))) {
                DataHelper.markwonToHtml(context.get(), fulfillment_directions, store.getQuickOrderFulfillmentDirectionsMd());
                paymentCheckout.setText(store.getQuickOrderPaymentIntro());
                paymentIntro.setText(DataHelper.markdownToHtml(store.getQuickOrderPaymentIntro()));
                billingAddressIntro.setText(DataHelper.markdownToHtml(store.getQuickOrderBillingAddressIntroMd()));
            }

            // Visibility is decided from the rendered text, so empty directions take no space.
            if (!DataHelper.isNullOrEmpty(fulfillment_directions.getText().toString()))
                fulfillment_directions.setVisibility(View.VISIBLE);
            else
                fulfillment_directions.setVisibility(View.GONE);

            // The getter name is built from the fulfillment name with spaces and hyphens removed.
            // For example, "Drop-Off" gives getDropOffPaymentIntro and getDropOffPaymentSummary.
            if (!DataHelper.isNullOrEmpty(order.getFulfillment())) {
                try {
                    // This replaces any intro set by the branches above.
                    String fulfillment_payment_intro = (String) store.getClass().getMethod("get"+order.getFulfillment().replace(" ", "").replace("-", "")+"PaymentIntro") .invoke(store);
                    paymentIntro.setText(DataHelper.markdownToHtml(fulfillment_payment_intro));

                    String fulfillment_payment_summary = (String) store.getClass().getMethod("get"+order.getFulfillment().replace(" ", "").replace("-", "")+"PaymentSummary") .invoke(store);
                    paymentSummary.setText(fulfillment_payment_summary);

                    String pricingDisclaimer = DataHelper.getPricingDisclaimer(context.get(), order);
                    disclaimer.setText(pricingDisclaimer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Visibility must be set after all text assignments, including the reflective ones, so
            // each view matches its final text.
            paymentCheckout.setVisibility(DataHelper.isNullOrEmpty(paymentCheckout.getText().toString()) ? View.GONE : View.VISIBLE);
            paymentIntro.setVisibility(DataHelper.isNullOrEmpty(paymentIntro.getText().toString()) ? View.GONE : View.VISIBLE);
            paymentSummary.setVisibility(DataHelper.isNullOrEmpty(paymentSummary.getText().toString()) ? View.GONE : View.VISIBLE);
            disclaimer.setVisibility(DataHelper.isNullOrEmpty(disclaimer.getText().toString()) ? View.GONE : View.VISIBLE);
            billingAddressIntro.setVisibility(DataHelper.isNullOrEmpty(billingAddressIntro.getText().toString()) ? View.GONE : View.VISIBLE);

            if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_pickup_identifier))) {
                l_address.setVisibility(View.GONE);
                l_location.setVisibility(View.GONE);
            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_delivery_identifier)) ||
                    fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                l_address.setVisibility(View.VISIBLE);
                l_location.setVisibility(View.GONE);

                // Drop ship hides email and phone. Only the other branch hides the country row
                // here; l_country is hidden again further down for both types.
                if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_drop_ship_identifier))) {
                    l_email.setVisibility(View.GONE);
                    l_phone.setVisibility(View.GONE);
                } else {
                    l_email.setVisibility(View.VISIBLE);
                    l_phone.setVisibility(View.VISIBLE);
                    l_country.setVisibility(View.GONE);
                }

                // A saved place address takes precedence over the address book. It fills the form
                // only when address_1 is non-empty.
                String place_address_1 = Preferences.getValue(context.get(), "place.address_1");
                if (!DataHelper.isNullOrEmpty(place_address_1)) {
                    address1.setText(place_address_1);
                    city.setText(Preferences.getValue(context.get(), "place.city"));
                    state.setText(Preferences.getValue(context.get(), "place.state"));
                    zipcode.setText(Preferences.getValue(context.get(), "place.postal_code"));
                } else if ((userAddresses != null) && (userAddresses.getItems() != null && userAddresses.getItems().size() > 0)) {
                    // Without a saved place, the first address book entry is selected and copied
                    // into the fields.
                    userAddress = userAddresses.getItems().get(0);
                    setUserAddressfields(userAddress); }

                // Delivery areas are listed only when both the areas and their types were loaded.
                if (((deliveryAreas != null) && (deliveryAreas.getItems() != null && deliveryAreas.getItems().size() > 0)) &&
                        (deliveryAreaTypes != null && deliveryAreaTypes.getItems() != null && deliveryAreaTypes.getItems().size() > 0)) {
                    // Type ids start empty. A type missing from the response then matches no area
                    // whose type id is non-empty.
                    String type_id_postal_code = "";
                    String type_id_radius = "";
                    String type_id_custom_area = "";
                    for (DeliveryAreaType deliveryAreaType : deliveryAreaTypes.getItems()) {

                        if (deliveryAreaType != null && deliveryAreaType.getIdentifier().equals(getResources().getString(R.string.postal_code_identifier))) {
                            type_id_postal_code = deliveryAreaType.getId();
                        } else if (deliveryAreaType != null && deliveryAreaType.getIdentifier().equals(getResources().getString(R.string.radius_identifier))) {
                            type_id_radius = deliveryAreaType.getId();
                        } else if (deliveryAreaType != null && deliveryAreaType.getIdentifier().equals(getResources().getString(R.string.custom_area_identifier))) {
                            type_id_custom_area = deliveryAreaType.getId();
                        } else
                            Log.w("com.velrivel.android", "Invalid delivery area type");
                    }

                    List<String> strings = new ArrayList<>();
                    for (DeliveryArea deliveryArea: deliveryAreas.getItems()) {
                        // Areas without a type id are skipped. Postal code areas show their code;
                        // radius and custom areas show their name.
                        if (deliveryArea.getTypeId() == null) continue;
                        String deliveryAreaTypeId = deliveryArea.getTypeId().toString();

                        if (!DataHelper.isNullOrEmpty(deliveryArea.getPostalCode()) && deliveryAreaTypeId.equals(type_id_postal_code))
                            strings.add(deliveryArea.getPostalCode());
                        else if (!DataHelper.isNullOrEmpty(deliveryArea.getName()) && (deliveryAreaTypeId.equals(type_id_radius) || deliveryAreaTypeId.equals(type_id_custom_area)))
                            strings.add(deliveryArea.getName());
                        else
                            Log.w("com.velrivel.android", "Invalid delivery area");
                    }
                    // The joined text, such as "12345, Downtown", is set whenever there are
                    // entries. The label and text are made visible only when the store
                    // configuration allows it.
                    if (strings.size() > 0) {
                        textDeliveryAreas.setText(TextUtils.join(", ", strings));
                        if (storeConfiguration.displayDeliveryAreas()) {
                            labelDeliveryAreas.setVisibility(View.VISIBLE);
                            textDeliveryAreas.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Default to the standard address rows with country and safe place hidden. The
                // fulfillment type config below may narrow this.
                l_address1.setVisibility(View.VISIBLE);
                l_address2.setVisibility(View.VISIBLE);
                l_city.setVisibility(View.VISIBLE);
                l_state.setVisibility(View.VISIBLE);
                l_zipcode.setVisibility(View.VISIBLE);
                l_country.setVisibility(View.GONE);
                safe_place.setVisibility(View.GONE);

                Tag tag = fulfillmentTypes.findByIdentifier(fulfillmentTypeIdentifier);
                if (tag != null) {
                    JsonArray fulfillmentAddressFields = new JsonArray();
                    JsonObject f = tag.getJson();
                    if (f!= null && f.has("config")) {
                        JsonObject config = f.getAsJsonObject("config");
                        if (config != null) {
                            if (config.has("fulfillment_address_fields")) {
                                fulfillmentAddressFields = config.getAsJsonArray("fulfillment_address_fields");
                                // The country is locked to "United States" only when the config
                                // also lists address fields.
                                if (config.has("no_international_deliveries") && config.get("no_international_deliveries").getAsBoolean()) {
                                    country.setText("United States");
                                    country.setEnabled(false);
                                    country.setClickable(false);
                                }
                            }
                            if (config.has("fulfillment_address_from_address_book")) {
                                // isSelectableAddress is a field. When the config lacks this key,
                                // it keeps the value from an earlier call.
                                isSelectableAddress = config.get("fulfillment_address_from_address_book").getAsBoolean();
                                Boolean isAddress = (userAddresses != null) && (userAddresses.getItems() != null && userAddresses.getItems().size() > 0);
                                // Address book selection replaces the manual address rows only for
                                // signed-in users who have at least one saved address.
                                if (isSelectableAddress && !Preferences.getGuestLogin(context.get()) && isAddress) {
                                    selected_address_book.setVisibility(View.VISIBLE);
                                    l_address1.setVisibility(View.GONE);
                                    l_address2.setVisibility(View.GONE);
                                    l_city.setVisibility(View.GONE);
                                    l_state.setVisibility(View.GONE);
                                    l_zipcode.setVisibility(View.GONE);
                                    l_country.setVisibility(View.GONE);
                                }
                                if (Preferences.getGuestLogin(context.get())) {
                                    address_book.setVisibility(View.GONE); }
                            }
                            if (config.has("ok_to_leave_order_at_door")) {
                                boolean ok_to_leave_order_at_door = config.get("ok_to_leave_order_at_door").getAsBoolean();
                                // A missing default counts as false, so the switch starts
                                // unchecked.
                                boolean ok_to_leave_order_at_door_default = config.has("ok_to_leave_order_at_door_default") && config.get("ok_to_leave_order_at_door_default").getAsBoolean();
                                safe_place.setChecked(ok_to_leave_order_at_door_default);
                                if (config.has("ok_to_leave_order_at_door"))
                                    safe_place.setClickable(config.get("ok_to_leave_order_at_door").getAsBoolean());
                                else
                                    safe_place.setClickable(false);
                                // The switch is shown only when the config allows leaving the
                                // order at the door.
                                safe_place.setVisibility(ok_to_leave_order_at_door ? View.VISIBLE : View.GONE);
                            }
                        }
                    }

                    // When the config lists address fields and address book selection is off,
                    // every row is hidden first. Only the listed rows are shown again, with
                    // optional custom labels.
                    if (!isSelectableAddress && fulfillmentAddressFields.size() > 0) {
                        l_address1.setVisibility(View.GONE);
                        l_address2.setVisibility(View.GONE);
                        l_city.setVisibility(View.GONE);
                        l_state.setVisibility(View.GONE);
                        l_zipcode.setVisibility(View.GONE);
                        l_country.setVisibility(View.GONE);

                        for (int i = 0; i < fulfillmentAddressFields.size(); i++) {

                            // Each entry is expected to be a JSON object. A missing identifier or
                            // label is treated as an empty string.
                            JsonObject fulfillmentAddressField = fulfillmentAddressFields.get(i).getAsJsonObject();

                            String identifier = "";
                            String label = "";

                            if (fulfillmentAddressField.has("identifier"))
                                identifier = fulfillmentAddressField.get("identifier").getAsString();

                            if (fulfillmentAddressField.has("label"))
                                label = fulfillmentAddressField.get("label").getAsString();

                            // Unknown or empty identifiers are logged and their rows stay hidden.
                            switch (identifier){
                                case "fulfillment_address_1":
                                    l_address1.setVisibility(View.VISIBLE);
                                    if (!DataHelper.isNullOrEmpty(label))
                                        address1_label.setText(label);
                                    break;
                                case "fulfillment_address_2":
                                    l_address2.setVisibility(View.VISIBLE);
                                    if (!DataHelper.isNullOrEmpty(label))
                                        address2_label.setText(label);
                                    break;
                                case "fulfillment_city":
                                    l_city.setVisibility(View.VISIBLE);
                                    if (!DataHelper.isNullOrEmpty(label))
                                        city_label.setText(label);
                                    break;
                                case "fulfillment_state":
                                    l_state.setVisibility(View.VISIBLE);
                                    if (!DataHelper.isNullOrEmpty(label))
                                        state_label.setText(label);
                                    break;
                                case "fulfillment_postal_code":
                                    l_zipcode.setVisibility(View.VISIBLE);
                                    if (!DataHelper.isNullOrEmpty(label))
                                        zipcode_label.setText(label);
                                    break;
                                case "fulfillment_country":
                                    l_country.setVisibility(View.VISIBLE);
                                    if (!DataHelper.isNullOrEmpty(label))
                                        country_label.setText(label);
                                    break;
                                default:
                                    Log.d("CheckoutActivity", "Invalid fulfillment address identifier");
                            }
                        }
                    }
                }
            } else if (fulfillmentTypeIdentifier.equals(getResources().getString(R.string.actual_drop_off_identifier))) {
                l_address.setVisibility(View.GONE);
                l_location.setVisibility(View.VISIBLE);
                // The drop-off title comes from the fulfillment type config label when one is
                // present.
                if (order.getFulfillmentType() != null && order.getFulfillmentType().getConfig() != null && order.getFulfillmentType().getConfig().has("label"))
                    titleDropOffLocation.setText(order.getFulfillmentType().getConfig().get("label").getAsString());

                if (locations != null && (locations.getItems() != null && locations.getItems().size() > 0)) {
                    // The first location is preselected.
                    location = locations.getItems().get(0);
                    setLocationSelection(location);
                }
            }

            // The step numbers depend on which sections are shown. A mobile_shopper edit skips the
            // slot step. A visible shipping rates section adds one step to the count.
            if (getEditOrderType().equals("mobile_shopper")) {
                step_payment.setText("2");
                step_summary.setText("3");
            } else if (l_shipping_rates.getVisibility() == View.VISIBLE) {
                step_payment.setText("4");
                step_review_order.setText("5");
                step_summary.setText("6");
            } else {
                step_payment.setText("3");
                step_review_order.setText("4");
                step_summary.setText("5");
            }

            // An edit order flow relabels the place order button as update.
            if (intent != null && intent.hasExtra("editordertype"))
                btn_place_order.setText(getResources().getString(R.string.btn_update_order));

            // A list details checkout continues the order automatically, once the views have been
            // set up.
            if (isListDetailsActivity.equals("ListDetailsActivity")) {
                checkoutService.continueOrder();
            }

            // The listener is notified last, after every view has been updated.
            if (listener != null) {
                listener.onFulfillmentTypeViewUpdated();
            }
        }
    }
}

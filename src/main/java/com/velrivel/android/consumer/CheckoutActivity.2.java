package com.velrivel.android.consumer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aldabex.mobile.fortersdk.integrationkit.AldabexIntegrationUtils;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceReference;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.GooglePayUtil;
import com.velrivel.android.consumer.helper.GratuityManager;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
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
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.FisSdk;
import com.alronex.fis.sdk.util.FisListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONObject;
import rx.Subscription;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {

	@BindView(R.id.radio_fulfillment_types) RadioGroup radio_fulfillment_types;
	@BindView(R.id.switch_save_payment) Switch savePayment;
	@BindView(R.id.store_address) TextView store_address;
	@BindView(R.id.store_address_1) TextView store_address_1;
	@BindView(R.id.store_name) TextView store_name;
	@BindView(R.id.year) TextView year;

	private ServiceProviderConfigurations checkoutOrderSettings;
	private CheckoutService checkoutService;
	private JsonArray countriesList;
	private ServiceProviderConfigurations currency;
	private FisSdk fisSdk;
	private Intent intent;
	private Me me;
	private PaymentMethod savePaymentMethod;
	private PaymentMethod selectedPaymentMethod;
	private Tag selectedPaymentType;
	private StoreSlot selectedSlot;
	private StoreSlot slot;
	private StoreSlot slotCheckoutBanner;
	private StoreSlot slotSavePayment;
	private ServiceProviderConfigurations spcOrderOtherAttributes;
	private ServiceProviderConfigurations spcTaxExemptSettings;
	private Store store;
	private Configuration storeConfiguration;
	private String storeId;
	private Subscription subscriptionCall;
	Unbinder unbinder;
	private UserAddress userAddress;
	private JsonArray userAddressFields;
	private UserAddresses userAddresses;
	private String PAY_IN_PERSON = "in_person";
	private ArrayList<View> paymentFields = new ArrayList<>();
	private ArrayList<View> requiredPaymentFields = new ArrayList<>();
	private ArrayList<TextView> avsFields = new ArrayList<>();
	private Map<String, String> countrymap = new TreeMap<>();
	private ArrayList<String> countrynameslist = new ArrayList<>();
	private boolean guestCheckoutEnabled = false;
	private boolean isSelectableAddress = false;
	private String defaultCountryCode = "US";
	private String defaultPhoneCountryCode = "";
	private String strCountryCode = "";
	private String strPhoneCountryCode = "";
	private GratuityManager gratuityManager = null;
	String editDetails = "";
	private Boolean enableAutoPopulate = false;
	private String isListDetailsActivity = "";

	private VantivCardInfo cardInfo = new VantivCardInfo();

	private String identifierBreinify =  "";
	private String identifierAldabex =  "";
	private String aldabexMobileUID="";
	private String isProductShowcaseFragment="";
	private String preferenceFulfillmentTypeId="";
	boolean isFirebaseEnabled = false;
	private ShoppingList currentList;
	private String productIds;
	private String productQuantitys;
	private Product initialProduct;
	//boolean to display rewards mode after placing order successfully
	boolean showRewardsModal = false;
	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.step_payment) TextView step_payment;
	@BindView(R.id.step_information) TextView step_information;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.step_review_order) TextView step_review_order;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.step_shipments_rates_number) TextView step_shipments;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.step_summary) TextView step_summary;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.step_one) TextView step_one;
	@BindView(R.id.toolbar_title) TextView toolbar_title;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.slots) AppCompatTextView slots;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.selectSlotLayout) LinearLayout selectSlotLayout;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.titleDropOffLocation) TextView titleDropOffLocation;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.selected_address_book) CardView selected_address_book;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.shipping_rates_error) TextView shipping_rates_error;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.store_name_mobileShopper) TextView store_name_mobileShopper;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.slotsBtn) AppCompatButton slotsBtn;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.txt_remaining_balance) TextView txt_remaining_balance;

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.store_state) TextView store_state;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.store_city) TextView store_city;
	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.store_zip) TextView store_zip;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.tax_exempt_id) TextView taxExemptId;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.selected_lbl_address_1) TextView selected_lbl_address_1;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.selected_lbl_address_2) TextView selected_lbl_address_2;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.selected_lbl_city) TextView selected_lbl_city;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.selected_lbl_state) TextView selected_lbl_state;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.selected_lbl_zipcode) TextView selected_lbl_zipcode;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.selected_lbl_phone) TextView selected_lbl_phone;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.btn_place_order) Button btn_place_order;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.state) EditText state;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.state_label) TextView state_label;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.zipcode) EditText zipcode;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.zipcode_label) TextView zipcode_label;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.zipcode_required) TextView zipcode_required;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.warnings) LinearLayout warnings;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.slot_selection_instructions) TextView slot_selection_instructions;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.taxes_not_included) TextView taxes_not_included;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.text_delivery_areas) TextView textDeliveryAreas;
	@SuppressLint("NonConstantResourceId")	@BindView(R.id.google_pay_payment_button) View payButton;
	private PaymentsClient paymentsClient;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		unbinder = ButterKnife.bind(this);
		intent = getIntent();

		//Breinify Integration
		Intent intent = getIntent();
		if (intent != null) {
			// Check if Intent has Breinify Extras Identifier
			if (this.intent.getStringExtra("identifierbreinify") != null) {
				if (this.intent.getParcelableExtra("bannerStoreSlot") != null) {
					if (this.intent.getStringExtra("isProductShowcaseFragment") != null) {
						identifierBreinify = this.intent.getStringExtra("identifierbreinify");
						slotCheckoutBanner = this.intent.getParcelableExtra("bannerStoreSlot");
						isProductShowcaseFragment=this.intent.getStringExtra("isProductShowcaseFragment");
					}
				}
			}
			if (this.intent.hasExtra("firestore.enabled")) {
				isFirebaseEnabled  = this.intent.getBooleanExtra("firestore.enabled", false);
			}
			// Check if Intent has cart products Extras
			if (this.intent.hasExtra("product.ids")) {
				productIds = this.intent.getStringExtra("product.ids");
			}
			// Check if Intent has cart quantity Extras
			if (this.intent.hasExtra("store.list.qty")) {
				productQuantitys = this.intent.getStringExtra("store.list.qty");
			}
			// ProductDetails Screen
			if (this.intent.hasExtra("product")) {
				initialProduct = this.intent.getParcelableExtra("product");
			}

			if (this.intent.hasExtra("editordertype")) {
				editDetails = this.intent.getStringExtra("editordertype");
			}
            // All three extras must be present before any of them is read. initialFulfillmentType
            // depends on slotSavePayment being set whenever isListDetailsActivity is.
            if (this.intent.hasExtra("isListDetailsActivity")) {
				if (this.intent.hasExtra("availableSlot")) {
					if (this.intent.hasExtra("payment_type")) {
						isListDetailsActivity = this.intent.getStringExtra("isListDetailsActivity");
						slotSavePayment = this.intent.getParcelableExtra("availableSlot");
						savePaymentMethod = this.intent.getParcelableExtra("payment_type");
					}
				}
            }
		}
		//Breinify Ends

		// Aldabex Initialization
		if (Preferences.getFraudPreventionIdentifier(this) != null) identifierAldabex = Preferences.getFraudPreventionIdentifier(this);

		aldabexMobileUID = AldabexIntegrationUtils.getDeviceUID(this);

		// saving session user/guest
		me = Preferences.getUserMeSessions(this);

		// The preferred fulfillment type id is read only for a signed-in session. Guests keep it
		// empty, which turns off the showcase branch in initialFulfillmentType.
		if (me != null) {
			if (Preferences.getFulfillmentTypeId(this) != null) {
				preferenceFulfillmentTypeId = Preferences.getFulfillmentTypeId(this);
			}
		}

		// get Store Id Based on User/Guest
		store = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this) : Preferences.getGuestSelectedStore(this);
		// Store id falls back in order: user store, then the signed-in user's selected store id,
		// then the guest-selected store, then the guest session's store id, and finally an empty
		// string when none of these exist.
		storeId = store != null ? store.getId() : me != null ? me.getSelectedStoreId() : Preferences.getGuestSelectedStore(this) != null ? Preferences.getGuestSelectedStore(this).getId() : Preferences.getGuestSession(this) != null ? Preferences.getGuestSession(this).getStoreId() : "";
		currency = Preferences.getCurrencyConfig(this);

		checkoutService = new CheckoutService(this);
		storeConfiguration = Preferences.getStoreConfiguration(this);
		fisSdk = FisSdk.Companion.getInstance(this,this);
		paymentsClient = GooglePayUtil.INSTANCE.createPaymentsClient(this);
		// Guest checkout is on only when the extra is present and true. A missing intent or a
		// missing extra both leave it false.
		guestCheckoutEnabled = intent != null && intent.hasExtra("velrivel.guest.checkout.enabled") &&
				intent.getBooleanExtra("velrivel.guest.checkout.enabled", false);
		enableAutoPopulate = DataHelper.getEnableAutoPopulateEnabled(CheckoutActivity.this, Preferences.getStoreConfiguration(this), "enableAutoPopulate");
		// call these APIs in parallel
		subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
				VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this, "user_configuration",
						"user_fulfillment_address", null, storeId),
				VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this, "checkout_setting",
						"order_setting", null, storeId), response -> {
					Theme.hudDismiss(hud);
					ServiceProviderConfigurations spcUserConfiguration = (ServiceProviderConfigurations) response.object1;

					// Only the first configuration item is used. If there are none, the defaults
					// set on the fields stay in place.
					if (spcUserConfiguration != null && spcUserConfiguration.getItems() != null &&
							spcUserConfiguration.getItems().size() > 0) {
						ServiceProviderConfiguration spcUserConfig = spcUserConfiguration.getItems().get(0);
						JsonObject userFulfillment = spcUserConfig.getJson();

						if (userFulfillment != null && userFulfillment.has("config")) {
							JsonObject config = userFulfillment.getAsJsonObject("config");

							if (config != null) {
								if (config.has("default_country_code")) {
									// Upper-cased before it is saved under place.country, so a
									// code like "ca" is stored as "CA".
									defaultCountryCode = config.get("default_country_code").getAsString().toUpperCase();
									Preferences.saveValue(this, "place.country", defaultCountryCode);
								}
								if (config.has("default_phone_country_code")) {
									defaultPhoneCountryCode = config.get("default_phone_country_code").getAsString();
								}

								if (config.has("address_fields")) {
									userAddressFields = config.get("address_fields").getAsJsonArray();

									for (int i = 0; i < userAddressFields.size(); i++) {

										JsonObject field = userAddressFields.get(i).getAsJsonObject();

										if (field.has("identifier") &&
												field.get("identifier").getAsString().equals("phone")) {

											// Every address field whose identifier is "phone" is
											// passed on. With duplicate phone entries, each one is
											// handed to phoneField in array order.
											checkoutService.phoneField(field);
										}
									}
								}
							}
						}
					}

					// order_setting comes back as the second result of the zip, matching the order
					// in which the requests were passed in.
					checkoutOrderSettings = (ServiceProviderConfigurations) response.object2; // checkout_settings -> order_setting

				}, e -> {
					Theme.hudDismiss(hud);
					this.handleAlertDialog(AlertDialogs.throwableToResponseError(e));
				});

		// These run straight after the requests are started and do not wait for them.
		// checkoutOrderSettings and the address fields may still be unset while they run.
		initToolbar();
		setPreferred();
		prepareViewTheme();
		prepareMode();
		getCountries();
		init();
	}


	private void init () {
		checkoutService.init(() -> {
			checkoutService.updateFulfillmentTypesViews();
			setOrderNote();

			// With no fulfillment types an error is shown and upsell and selection are skipped.
			// The authorized payment views are still updated afterwards.
			if (radio_fulfillment_types.getChildCount() == 0) {
				AlertDialogs.simpleErrorDialog(this,
						getResources().getString(R.string.no_fulfillment_types_available)).show();
				return;
			} else {
				checkoutService.getUpsell(showUpsell -> {
					RadioButton selectedFulfillmentType = initialFulfillmentType();

					if (selectedFulfillmentType == null) {

						return;
					}

					Tag fulfillmentType = (Tag) selectedFulfillmentType.getTag(R.id.tag_fulfillment_type);

					// When the upsell is shown, the fulfillment radio button is left unchecked and
					// the upsell screen opens instead.
					if (showUpsell) {
						upsell(fulfillmentType);
					} else {
						selectedFulfillmentType.setChecked(true);
					}
				});
			}

			checkoutService.updateAuthorizedPaymentViews();
		});
	}
	/**
	 * Checks Google Pay readiness asynchronously and swaps the order button for the pay button
	 * when it is available. A null request ends the check without any message.
	 */
	private void possiblyShowGooglePayButton() {
			final JSONObject isReadyToPayJson = GooglePayUtil.INSTANCE.isReadyToPayRequest();
			if (isReadyToPayJson == null) {
				return;
			}
			final IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());
			// The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
			// OnCompleteListener to be triggered when the result of the call is known.
			Task<Boolean> task = paymentsClient.isReadyToPay(request);
			task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
				public void onComplete(Task<Boolean> task) {
					// A successful task can still return false, which shows the missing-card
					// message. Only a task that fails shows the generic failure dialog.
					if (task.isSuccessful()) {
						setGooglePayAvailable(task.getResult());
					} else {
						AlertDialogs.simpleErrorDialog(CheckoutActivity.this, "Google Pay Failed").show();
					}

				}
			});
	}
	private void setGooglePayAvailable(boolean available) {
		// If isReadyToPay returned `true`, show the Google Pay button in place of the order button.
		// Otherwise, notify the user that Google Pay is not available.
		if (available) {
			btn_place_order.setVisibility(View.GONE);
			payButton.setVisibility(View.VISIBLE);
		} else {
			// google pay is not supported here
			AlertDialogs.simpleErrorDialog(CheckoutActivity.this, "Google Pay : Please add a saved card in your wallet and retry").show();
		}
	}
	private void getCountries(){

		// This overwrites the subscription stored from the zipped configuration call above, so
		// subscriptionCall afterwards refers only to the countries request.
		subscriptionCall = VelrivelService.service(VelrivelServiceReference.getCountries(this),
				response -> {
					Theme.hudDismiss(hud);
					countriesList = response.getAsJsonArray("items");
					for (int i = 0; i < countriesList.size(); i++) {
						String mCountryName =  countriesList.get(i).getAsJsonObject().get("name").getAsString();
						String mCountrycode = countriesList.get(i).getAsJsonObject().get("country_code").getAsString();
						//Map country name with code
						countrymap.put(mCountryName, mCountrycode);
					}
				},
				e -> {
					Theme.hudDismiss(hud);
					this.handleAlertDialog(e);
				});

	}

	private RadioButton initialFulfillmentType() {
		String intentFulfillmentId = Preferences.getIntentType(this);
		Order editOrder = Preferences.getEditOrder(this);
		if (editOrder != null) {
			intentFulfillmentId = editOrder.getFulfillmentTypeIdentifier();
		}

		RadioButton defaultSelected = null;

		if (!DataHelper.isNullOrEmpty(intentFulfillmentId)) {

			for (int i = 0; i < radio_fulfillment_types.getChildCount(); i++) {
				RadioButton button = (RadioButton) radio_fulfillment_types.getChildAt(i);
				Tag fulfillmentType = (Tag) button.getTag(R.id.tag_fulfillment_type);

				if (fulfillmentType.getIdentifier().equals(intentFulfillmentId)) {
					defaultSelected = button;
					break;
				}
			}
		}

		// The showcase and list-details branches run after the intent match above and can
		// overwrite it. Within each loop the last matching id wins, because there is no break.
		if (isProductShowcaseFragment.equals("ProductShowcaseFragment") && !preferenceFulfillmentTypeId.isEmpty()) {
			if (checkoutService.fulfillmentTypes != null && checkoutService.fulfillmentTypes.getItems() != null && checkoutService.fulfillmentTypes.getItems().size() > 0) {
				for (int i = 0; i < checkoutService.fulfillmentTypes.getItems().size(); i++) {
					if (checkoutService.fulfillmentTypes.getItems().get(i).getId().equals(preferenceFulfillmentTypeId)) {
						// The fulfillment types list and the radio group children are indexed the
						// same way here, so both must be built in the same order or the wrong
						// button gets selected.
						defaultSelected = (RadioButton) radio_fulfillment_types.getChildAt(i);

					}
				}
			}
		} else if(isListDetailsActivity.equals("ListDetailsActivity")) {
			if (checkoutService.fulfillmentTypes != null && checkoutService.fulfillmentTypes.getItems() != null && !checkoutService.fulfillmentTypes.getItems().isEmpty()) {
				for (int i = 0; i < checkoutService.fulfillmentTypes.getItems().size(); i++) {
					// slotSavePayment is only set when the intent carried isListDetailsActivity,
					// availableSlot and payment_type together. isListDetailsActivity is only
					// non-empty in that same case, so this dereference depends on that pairing.
					if (checkoutService.fulfillmentTypes.getItems().get(i).getId().equals(slotSavePayment.getFulfillmentTypeId())) {
						defaultSelected = (RadioButton) radio_fulfillment_types.getChildAt(i);
						}
				}
			}
		} else if (DataHelper.isNullOrEmpty(intentFulfillmentId)) {
			if (Preferences.getTagsfulFillmentType(this) != null) {
				Tag selectedTag = Preferences.getTagsfulFillmentType(this);
				for (int i = 0; i < radio_fulfillment_types.getChildCount(); i++) {
					RadioButton button = (RadioButton) radio_fulfillment_types.getChildAt(i);
					Tag fulfillmentType = (Tag) button.getTag(R.id.tag_fulfillment_type);
					if (fulfillmentType.getIdentifier().equals(selectedTag.getIdentifier())) {
						defaultSelected = button;
						// Returns right away on the first tag match, unlike the other branches,
						// which keep scanning.
						return defaultSelected;
					}
				}
			} else {
				defaultSelected = (RadioButton) radio_fulfillment_types.getChildAt(0);
			}
		}
		// May be null when nothing matches. The caller in init then returns without checking any
		// button.
		return defaultSelected;
	}

	private void upsell(Tag fulfillmentType) {

		// The upsell flag is saved before the screen opens, so leaving the upsell early still
		// counts as shown.
		Preferences.saveValue(this, "velrivel.FP_PREF_UPSELL_LIST", "true"); // Reset - do not show this upsell again.

		Intent intent = new Intent(this, UserProductsActivity.class);
		intent.putExtra("user_products.type", 2);
		// An empty string is sent when there is no fulfillment type or no current list, so the
		// extra is always present.
		intent.putExtra("order.fulfillment_type_id", fulfillmentType != null ? fulfillmentType.getId() : "");
		intent.putExtra("list.shopping_list_id", currentList != null ? currentList.getId() : "");

		// Request code 5 identifies this upsell result when it returns to onActivityResult.
		startActivityForResult(intent, 5);
	}



	/**
	 * Holds card details as strings. clear resets all three fields to empty strings rather than
	 * null.
	 */
	static class VantivCardInfo {
		public String lowValueToken;
		public String lastFour;
		public String amount;

		private void clear ()
		{
			amount = "";
			lowValueToken = "";
			lastFour = "";
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}
	}

}

package com.velrivel.android.consumer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.OnClick;
import com.velrivel.android.consumer.adapter.RewardsRedeemedAdapter;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.AldabexEventManager;
import com.velrivel.android.consumer.helper.GoogleCaptcha;
import com.velrivel.android.consumer.helper.fragments.PaymentMethodsBottomFragment;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.paymentmethods.Config;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.slot.StoreSlots;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.userproducts.UserProducts;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.model.FisCard;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;

public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {
    @BindView(R.id.toolbar) Toolbar toolbar;

    @BindView(R.id.toolbar_title) TextView toolbar_title;

    @BindView(R.id.payment_method) TextView paymentMethod;
    @BindView(R.id.tax_exempt_id) TextView taxExemptId;
    @BindView(R.id.referral_code) EditText referralCode;
    @BindView(R.id.amount) EditText amount;
    private WeakReference<RewardsRedeemedAdapter> rewardsRedeemedAdapter;

    private Subscription subscriptionCall;
    private Intent intent;
    private ShoppingList currentList;
    private ServiceProviderConfigurations spcTaxExemptSettings;
    private String identifierAldabex = "";
    private Store store;
    private String storeId;
    private CheckoutService checkoutService;
    private Me me;

    /**
     * Card details kept between FIS callbacks. An empty amount means balance check only, not
     * payment.
     */
    static class VantivCardInfo {
        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String amount;
        public String lowValueToken;
        public String lastFour;

        private void clear() {
            amount = "";
            lowValueToken = "";
            lastFour = "";
        }

    }

    private VantivCardInfo cardInfo = new VantivCardInfo();


    @OnClick(R.id.payeezy_gift_card_view_balance)
    public void viewPayeezyGiftCardBalance() {
        checkoutService.viewPayeezyGiftCardBalance();
    }

    @OnClick(R.id.apply_referral)
    public void applyReferral() {
        Params<String, String> params = new Params<>(this);
        params.put("by_referral_code", referralCode.getText().toString());
        // The list and summary are refreshed only after the order update succeeds. The code field
        // is cleared only at the end of that chain, so the user's input stays if the update does
        // not get that far.
        checkoutService.updateOrder(params, (order) -> {
            checkoutService.updateList((listUpdated) -> {
                checkoutService.updateSummaryViews();
                referralCode.setText("");
            });
        });
    }

    String editDetails = "";

    @OnClick(R.id.card_tax_exempt)
    public void editTaxExempt() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.dialog_tax_exempt, null);


        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        TextView title = promptsView.findViewById(R.id.title);
        title.setBackgroundColor(Theme.grayDarkerColor);

        // The dialog title is taken from the first tax exempt configuration item's "config.label"
        // when it is present and not empty. Otherwise the layout's own title stays.
        if (spcTaxExemptSettings != null && spcTaxExemptSettings.getItems() != null && spcTaxExemptSettings.getItems().size() > 0) {
            JsonObject settingsJson = spcTaxExemptSettings.getItems().get(0).getJson();
            if (settingsJson.has("config")) {
                JsonObject configJson = settingsJson.getAsJsonObject("config");
                if (configJson.has("label")) {
                    if (!DataHelper.isNullOrEmpty(configJson.get("label").getAsString())) {
                        title.setText(configJson.get("label").getAsString());
                    }
                }
            }
        }


        final EditText userInput = promptsView.findViewById(R.id.tax_exempt_id);
        userInput.setText(taxExemptId.getText().toString());
        // Places the cursor after the prefilled id.
        userInput.setSelection(userInput.getText().length());

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.txt_btn_save), (dialog, id) -> {
                    Params<String, String> params = new Params<>(this);
                    // An empty entry is sent as an empty "tax_exempt_id".
                    if (!DataHelper.isNullOrEmpty(userInput.getText().toString())) {
                        params.put("tax_exempt_id", userInput.getText().toString());
                    } else {
                        params.put("tax_exempt_id", "");
                    }

                    checkoutService.updateOrder(params, (order) -> {
                        // The visible id changes only after the server accepts the update.
                        taxExemptId.setText(userInput.getText().toString());
                        hideSoftKeyboard();
                        taxExemptId.requestFocus();
                        checkoutService.updateList((listUpdated) -> {
                            checkoutService.updateSummaryViews();
                        });
                    });

                }).setNegativeButton(getResources().getString(R.string.cancel),
                (dialog, id) -> {
                    dialog.cancel();
                    hideSoftKeyboard();
                });

        // create alert dialog
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();

        // set text color for both dialog action buttons when dialog opens
        alertDialog.setOnShowListener(dialog -> {
            alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(Theme.primaryColor);
            alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(Theme.primaryColor);
        });

        // set on focus change
        userInput.setOnFocusChangeListener((v, hasFocus) -> {
            // Keeps the keyboard open while the id field has focus.
            if (hasFocus) {
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        alertDialog.show();
    }

    private PaymentMethod selectedPaymentMethod;

    @OnClick(R.id.card_payment_method)
    public void onPaymentMethodClick() {
        // The store id falls back in order: the loaded store, the signed-in user's selected store,
        // the guest's selected store, then the guest session's store. It stays empty when none is
        // available.
        String storeId = "";
        if (this.store != null) {
            storeId = store.getId();
        } else if (this.me != null) {
            storeId = this.me.getSelectedStoreId();
        } else if (Preferences.getGuestSelectedStore(this) != null) {
            storeId = Preferences.getGuestSelectedStore(this).getId();
        } else if (Preferences.getGuestSession(this) != null) {
            storeId = Preferences.getGuestSession(this).getStoreId();
        }

        this.hud.setLabel(getResources().getString(R.string.hud_loading_payment_methods));
        this.hud.show();
        subscriptionCall = VelrivelService.service(VelrivelServiceUsers.getPaymentMethods(this, storeId), response -> {
            Theme.hudDismiss(hud);
            BottomSheetDialogFragment bottomSheetDialogFragment = new PaymentMethodsBottomFragment();
            bottomSheetDialogFragment = PaymentMethodsBottomFragment.newInstance(this, response);
            bottomSheetDialogFragment.show(this.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        }, error -> {
            Theme.hudDismiss(hud);
            if (error != null && !DataHelper.isNullOrEmpty(error.getErrorCode()) && error.getErrorCode().equals("captcha_required")) {
                // When a captcha is required, a passed captcha retries the whole request,
                // including showing the progress dialog again. This branch reads me.getStoreId(),
                // so it depends on me being set.
                GoogleCaptcha.shared.execute(new GoogleCaptcha.OnTaskCompleted() {
                    @Override
                    public void onSuccess() {
                        onPaymentMethodClick();
                    }

                    @Override
                    public void onFail(String reason) {
                        error.setErrorMessage(reason);
                        handleAlertDialog(AlertDialogs.throwableToResponseError(error), ErrorDisplayType.DIALOG);
                    }
                }, me.getStoreId());
            } else {
                handleAlertDialog(AlertDialogs.throwableToResponseError(error));
            }
        });
    }

    /**
     * Shows the card as "<type> ending in <last four> expires MM/YYYY", with the month
     * zero-padded, for example "Visa ending in 1234 expires 03/2027". The list is then refreshed
     * so the summary reflects the chosen payment.
     */
    public void setPaymentMethod(PaymentMethod paymentMethod) {
        Config paymentMethodConfig = paymentMethod.getConfig();
        String paymentMethodName = String.format("%s ending in %s", paymentMethodConfig.getType(), paymentMethodConfig.getLastFour());
        String paymentMethodExpiration = String.format(Locale.getDefault(), "expires %02d/%d", paymentMethodConfig.getExpiryMonth(), paymentMethodConfig.getExpiryYear());

        this.paymentMethod.setText(String.format("%s %s", paymentMethodName, paymentMethodExpiration));
        this.paymentMethod.setTextColor(Theme.grayColor);
        selectedPaymentMethod = paymentMethod;
        checkoutService.updateList((listUpdated) -> {
            checkoutService.updateSummaryViews();
        });
    }

    @OnClick(R.id.card_rewards)
    public void editRewardRedemption() {
        Intent intent = new Intent(this, RewardRedemptionTabActivity.class);
        intent.putExtra("order", checkoutService.getOrder());
        intent.putExtra("list", currentList);
        // This depends on the adapter reference still being held. Its get() is called without a
        // null check.
        intent.putExtra("reward_items", rewardsRedeemedAdapter.get().getItems());
        startActivityForResult(intent, 1);
    }


    @OnClick(R.id.card_order)
    public void orderDetails() {
        // Scan-and-go orders open the paystation review with the "list" extra passed to this
        // screen, ahead of every other branch.
        if (checkoutService.getEditOrderType().equals("MOBILE_SCAN_N_GO")) {
            ShoppingList shoppingList = this.intent.getParcelableExtra("list");
            Intent intent = new Intent(this, PaystationReviewOrder.class);
            intent.putExtra("list_id", shoppingList);
            intent.putExtra("order", checkoutService.getOrder());
            startActivityForResult(intent, 10);
            return;
        }

        if (identifierAldabex.equals("aldabex")) {
            AldabexEventManager.shared.ftrSDKNavigationTypeCart(this, "");
        }

        // When editing details or payment, the order items screen is opened. Otherwise the list
        // screen needs an order with an id, and the order's list id is preferred over currentList.
        if (editDetails.equals("details") || editDetails.equals("payment")) {
            Intent intent = new Intent(this, OrderItemsActivity.class);
            intent.putExtra("order", checkoutService.order);
            intent.putExtra("from_order_review", false);
            startActivityForResult(intent, 4);
        } else {
            if (checkoutService.order == null) {
                return;
            }
            if (DataHelper.isNullOrEmpty(checkoutService.order.getId())) {
                return;
            }
            Intent intent = new Intent(this, ListDetailsActivity.class);
            intent.putExtra("from_order_review", true);
            if (checkoutService.getOrder() != null && !DataHelper.isNullOrEmpty(checkoutService.getOrder().getShoppingListId())) {
                intent.putExtra("list_id", checkoutService.getOrder().getShoppingListId());
                intent.putExtra("order_id", checkoutService.getOrder().getId());
            } else if (currentList != null && !DataHelper.isNullOrEmpty(currentList.getId())) {
                intent.putExtra("list_id", currentList.getId());
            }
            startActivityForResult(intent, 4);
        }

    }


    @OnClick(R.id.card_checkout)
    public void onCheckoutClick() {
        checkoutService.checkoutOrder();
    }


    @OnClick(R.id.add)
    public void onApplyPaymentClick() {
        checkoutService.applyPayment();
    }

    @OnClick(R.id.view_balance)
    public void onViewBalanceClick() {
        checkoutService.acculynkValidateCardNumberLength();
    }

    @OnClick(R.id.continueButton)
    public void onContinueClick() {
        checkoutService.continueOrder();
    }

    public void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            if (drawable != null) {
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
            actionBar.setHomeAsUpIndicator(drawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            toolbar_title.setText(getResources().getString(R.string.lbl_checkout));

            // In edit flows the title shows the order number instead of the checkout label, but
            // only once the order has an id.
            if (intent != null && intent.hasExtra("editordertype") && checkoutService.getOrder() != null &&
                    !DataHelper.isNullOrEmpty(checkoutService.getOrder().getId()))
                toolbar_title.setText(String.format("Order #%s", checkoutService.getOrder().getId()));

        }

        // A null label and icon keep the app's own in the recents screen, with only the color set.
        ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, null, Color.WHITE);
        setTaskDescription(taskDesc);

        if (findViewById(android.R.id.content) != null) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.navBarColor);
        }
    }

    @Override
    public void onAddClicked(FisCard card) {
        // A card is accepted only when it has no error and has a PIN token. The stored low value
        // token and last four digits are replaced only when both arrive. Otherwise the values from
        // an earlier card are sent.
        if (DataHelper.isNullOrEmpty(card.getError()) && !DataHelper.isNullOrEmpty(card.getPinLvt())) {
            if (!DataHelper.isNullOrEmpty(card.getLvt()) && !DataHelper.isNullOrEmpty(card.getLastFour())) {
                cardInfo.lowValueToken = card.getLvt();
                cardInfo.lastFour = card.getLastFour();
            }
            Params<String, String> params = new Params<>(this);
            params.put("pinCheckoutId", card.getPinLvt());
            params.put("paypageRegistrationId", cardInfo.lowValueToken);
            params.put("store_id", storeId);
            params.put("user_id", me != null ? me.getId() : "");
            // With an amount the card pays for the order, otherwise only its balance is checked.
            if (!DataHelper.isNullOrEmpty(cardInfo.amount)) {
                params.put("amount", cardInfo.amount);
                params.put("last_four", cardInfo.lastFour);
                checkoutService.orderCheckoutType(params);
            } else {
                checkoutService.balanceCheck(params);
            }
            return;
        }
        AlertDialogs.simpleErrorDialog(this,
                !DataHelper.isNullOrEmpty(card.getError()) ? card.getError() : "Unexpected Error",
                (dialog, which) -> dialog.dismiss()).show();
    }

    @Override
    public void onDismiss() {
        if (cardInfo != null) {
            cardInfo.setAmount("");
        }
    }

    private interface UpsellListener {
        void onFinished(boolean success);
    }

    private interface FulfillmentTypeUpdatedListener {
        void onFulfillmentTypeUpdated();
    }

    private interface PaymentTypeUpdatedListener {
        void onPaymentTypeUpdated();
    }
    private interface ShipmentsRatesUpdatedListener {
        void onShipmentsRatesUpdated();
    }
    private interface OrderCreatedListener {
        void onOrderCreated(Order order);
    }

    private interface RefreshPaymentListener {
        void onRefresh();
    }

    private interface InitListener {
        void onInit();
    }

    private interface GetListWithIdListener {
        void onGetListWithId(ShoppingList shoppingList);
    }

    private interface OrderUpdatedListener {
        void onOrderUpdated(Order order);
    }

    private interface ShippingRatesListener {
        void onUpdated();
    }

    private interface PaymentSetupListener {
        void onPaymentSetup(String paymentSetup);
    }

    private interface CodeUpdatedListener {
        void onCodeUpdated();
    }

    private interface ShipmentsRatesViewUpdatedListener {
        void onShipmentsRatesViewUpdated(boolean viewDidLoad);
    }


    private interface ListUpdatedListener {
        void onListUpdated(ShoppingList list);
    }

    private interface FulfillmentTypeViewUpdatedListener {
        void onFulfillmentTypeViewUpdated();
    }

    private interface PaymentTypesUpdatedListener {
        void onPaymenTypesUpdated();
    }

    private interface OnCreateOrderIfNeededListener {
        void onCreated(Order order);
    }

    private interface OnGuestCheckoutUserCreatedListener {
        void onGuestCheckoutUserCreated(JsonObject jsonObject);
    }

    private interface OnGuestUserSignOutListener {
        void onGuestUserSignOut(boolean signedOut);
    }

    private interface OnInitialOrderCreationListener {
        void onInitialOrderCreationFinish(Order order);
    }


    private interface OnTokenCreatedListener {
        void onTokenCreated( boolean success);
    }

    private interface ValidateListener {
        void onValidated( String message);
    }

    private interface StoreSlotsListener {
        void onLoaded(StoreSlots slots);
    }

    private interface VantivSetupListener {
        void onVantivSetup();
    }

    private final class CheckoutService {
        private WeakReference<Context> context;
        private Order order;
        private Tags fulfillmentTypes;
        private ShoppingLists shoppingLists;
        private String addressWarningURL = "";
        private UserProducts userProductsUpsell;

        public Order getOrder() {
            return order;
        }



        /**
         * Persisting the order here also clears the saved "velrivel.INSTRUCTIONS" value, so every
         * order set through this method discards those instructions. Nothing happens once the
         * context has been released.
         */
        private void setOrder(Order order) {
            if (context.get() == null) return;
            Tag fulfillmentTypeSelected = null;
            if (this.fulfillmentTypes != null) {
                // When the type id matches no tag, the order keeps whatever fulfillment
                // identifier, name and type it already had.
                fulfillmentTypeSelected = this.fulfillmentTypes.findById(order.getFulfillmentTypeId());
            }
            if (fulfillmentTypeSelected != null) {
                order.setFulfillmentTypeIdentifier(fulfillmentTypeSelected.getIdentifier());
                order.setFulfillmentTypeName(fulfillmentTypeSelected.getName());
                order.setFulfillmentType(fulfillmentTypeSelected);
            }
            this.order = order;
            Preferences.setEditOrder(context.get(), order);
            Preferences.deleteValue(context.get(), "velrivel.INSTRUCTIONS");
        }

        /**
         * The saved edit order is reused only if it still belongs to the right list. The mobile
         * shopper, scan-and-go and payment flows keep it without this check. Otherwise it is
         * dropped when its list id differs from the user's last used list or from the "list"
         * extra. An empty Order replaces it, so order is never null after construction.
         */
        public CheckoutService(Context context) {
            this.context = new WeakReference<>(context);
            this.order = Preferences.getEditOrder(context);
            // Mobile shopper and scan-and-go flows keep the saved order as it is.
            if (this.order != null && (this.getEditOrderType().equals("mobile_shopper") || this.getEditOrderType().equals("MOBILE_SCAN_N_GO")))
                return;
            // Editing the payment keeps the saved order as it is.
            if (this.order != null && this.getEditOrderType().equals("payment"))
                return;

            //Check if order is associated with the last selected list. If not dispose of order.
            if (this.order != null && this.order.getShoppingListId() != null && me != null && me.getLastUsedShoppingListId() != null &&  !this.order.getShoppingListId().equals(me.getLastUsedShoppingListId())) {
                this.order = null;
            }

            // Check if order is associated with the list passed to this screen. If not dispose of order.
            if (this.order != null && this.order.getShoppingListId() != null && intent != null && intent.hasExtra("list") ) {
                ShoppingList currentList = intent.getParcelableExtra("list");
                if (currentList != null && currentList.getId() != null  && !this.order.getShoppingListId().equals(currentList.getId())) {
                    this.order = null;
                }
            }

            if (this.order == null) {
                this.order = new Order();
            }

        }

        public void init(final InitListener listener) {
            if (context.get() == null) return;
            // The list is refreshed first so that currentList is current before its id is sent as
            // "shopping_list_id". When an edit order type is given, the order and store ids are
            // sent instead.
            checkoutService.updateList(updateListener -> {
                HashMap<String, String> params = new HashMap<>();
                if (intent == null || !intent.hasExtra("editordertype")) {
                    if (currentList != null) {
                        params.put("shopping_list_id", currentList.getId());
                    }
                } else {
                    params.put("order_id", order.getId());
                    params.put("store_id", order.getStoreId());
                }

                Observable<Tags> call1 = VelrivelServiceStores.getTags(context.get(), storeId, "fulfillment_type", params);
                Observable<Order> call2 = Observable.just(order);
                if (this.order != null && !DataHelper.isNullOrEmpty(this.order.getId())) {
                    call2 = VelrivelServiceOrders.getOrderById(context.get(), this.order.getId());
                }
                hud.setLabel(getResources().getString(R.string.hud_loading_checkout));
                // The progress dialog is shown only while the activity is still running, because
                // showing a dialog on a finishing activity can throw.
                if (context != null && context.get() != null && !((Activity)context.get()).isFinishing())
                    hud.show();
                // Tags, order and store are loaded together. The order comes from the server when
                // it already has an id; otherwise the local order is passed through unchanged.
                // Fulfillment types must be filtered and stored before setOrder, because setOrder
                // resolves the order's type against them.
                subscriptionCall = NetworkRequest.asyncZipTaskForThree(call1, call2, VelrivelServiceStores.getStore(context.get(), storeId), response -> {
                    this.fulfillmentTypes = response.object1;

                    removeUnsupportedFullfillmentTypesForEcom();

                    setOrder(response.object2);

                    store = response.object3;
                    Theme.hudDismiss(hud);
                    if (listener != null) {
                        listener.onInit();
                    }
                }, e -> {
                    Theme.hudDismiss(hud);
                    handleAlertDialog(AlertDialogs.throwableToResponseError(e));
                });
            });
        }

        /**
         * Only the first "self_in_lane_pickup" entry is removed, and the list is changed in place.
         * Outside the scan-and-go flow it runs before setOrder, so a saved order that points at
         * that type finds no matching tag and keeps its own fulfillment fields.
         */
        private void removeUnsupportedFullfillmentTypesForEcom() {
            if(!getEditOrderType().equals("MOBILE_SCAN_N_GO")){
                // Self in-lane pickup is only offered in the scan-and-go flow
                if(this.fulfillmentTypes != null && this.fulfillmentTypes.getItems()!=null){
                    for (int i = 0; i  < this.fulfillmentTypes.getItems().size(); i++) {
                        Tag tag = this.fulfillmentTypes.getItems().get(i);
                        if(tag!=null && tag.getIdentifier()!= null &&tag.getIdentifier().equals("self_in_lane_pickup")){
                            // Removing by index while looping is sound only because of the break
                            // that follows. Without it the next tag would shift into slot i and be
                            // skipped.
                            this.fulfillmentTypes.getItems().remove(i);
                            break;
                        }
                    }
                }

            }


        }

    }


}

package com.velrivel.android.consumer;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.Discount;
import com.velrivel.android.consumer.model.orders.Fee;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import rx.Subscription;

// This section of the CheckoutActivity class holds the inner checkout service that fills
// the order summary views and drives placing and checking out an order.
// Members used here but declared elsewhere in the class:
//   public void orderDetails()
//   private void setOrder(Order order)
//   public void createGuestCheckoutUser(boolean z, OnGuestCheckoutUserCreatedListener listener1)
//   public void recreateToken(OnTokenCreatedListener listener1)
//   private void createInitialOrder(OnInitialOrderCreationListener listener1)
//   private HashMap<String, Object> getOrderParams()
//   public void updatePostOrder(HashMap<String, Object> map, OrderUpdatedListener listener1)
//   public void updateOrder(HashMap<String, Object> map, OrderUpdatedListener listener1)
//   public void updateList(ListUpdatedListener listener1)
//   private void makePayment(String token)
//   private void redirect()
//   private void applyCodes(CodeUpdatedListener listener1)
//   private void setupPayment(PaymentSetupListener listener1)
//   private void validateFulfillment(ValidateListener listener1)
//   private boolean hasAmountDue()
//   private void validatePayment(ValidateListener listener)
//   public void updatePaymentTypes(PaymentTypesUpdatedListener listener1)
//   private void showPromotion(ShoppingList list)
//   private void updatePaymentTypesViews()
public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {

    private Intent intent;
    private Subscription subscriptionCall;
    private CheckoutService checkoutService;
    private Tag selectedPaymentType;

    private boolean guestCheckoutEnabled = false;
    private ShoppingList currentList;
    private Configuration storeConfiguration;

    @BindView(R.id.tax_itemization)
    LinearLayout l_tax_itemization;

    @BindView(R.id.l_authorized_amount)
    RelativeLayout l_authorized_amount;

    @BindView(R.id.authorized_amount)
    TextView authorized_amount;

    @BindView(R.id.l_discount)
    LinearLayout l_discount;

    @BindView(R.id.order_notes)
    TextView order_notes;

    @BindView(R.id.instructions)
    TextView instructions;

    @BindView(R.id.item_total)
    TextView itemTotal;

    @BindView(R.id.l_fee)
    LinearLayout l_fee;

    @BindView(R.id.ph_label)
    TextView provisionalHoldLabel;

    @BindView(R.id.ph_text)
    TextView provisionalHoldText;

    @BindView(R.id.estimated_total_label)
    TextView estimatedTotalLabel;

    @BindView(R.id.estimated_total)
    TextView estimatedTotal;

    @BindView(R.id.taxes_not_included)
    TextView taxes_not_included;

    @BindView(R.id.l_amount)
    LinearLayout l_amount;

    @BindView(R.id.amount)
    EditText amount;

    @BindView(R.id.amount_remaining_balance)
    TextView amount_remaining_balance;

    @BindView(R.id.l_order_conditions)
    RelativeLayout l_order_conditions;

    @BindView(R.id.order_conditions)
    TextView order_conditions;

    /**
     * Fills the order summary views and drives the checkout flow. It reads and writes the
     * enclosing activity's views and fields, so it must only run while the activity's layout is
     * bound.
     */
    private final class CheckoutService {
        private WeakReference<Context> context;
        private Order order;

        /**
         * Rebuilds every summary section from scratch on each call. Values from currentList take
         * priority over order whenever the list is present and the list value is non-empty.
         */
        public void updateSummaryViews() {
            // The total stays "estimated" (label starred, taxes-not-included text shown) unless
            // the order has a tax itemization or a fee of type "tax_estimate".
            boolean estimated = true;

            if(order.getTaxItemization() != null) {
                if(order.getTaxItemization().length != 0) {
                    estimated = false;
                }
            }

            // Container sections are cleared before repopulating, so repeated calls do not append
            // duplicate rows.
            if(l_fee != null) {
                l_fee.removeAllViews();
            }

            ArrayList<Fee> fees = new ArrayList<>();

            // Top-level fees come from the list when there is one, otherwise from the order.
            // Nested fees are always taken from the order's fees, even when the list supplied the
            // top-level ones.
            Fee[] listFees = currentList != null ? currentList.getFees() : order.getFees();
            if(listFees != null) {
                Collections.addAll(fees, listFees);
            }

            // Each order fee's nested fees are appended after the top-level ones. For example, two
            // top-level fees plus one fee carrying three nested fees gives five entries.
            if(order.getFees() != null) {
                for(Fee fee : order.getFees()) {
                    if(fee.getOtherAttributesFees() != null) {
                        Collections.addAll(fees, fee.getOtherAttributesFees());
                    }
                }
            }

            String provisionalHoldMessage = null;

            if(fees.size() > 0) {
                if(l_fee != null) {
                    l_fee.setVisibility(View.VISIBLE);
                    l_fee.setVerticalGravity(Gravity.NO_GRAVITY);
                }

                // Only leaf fees (no nested fees) get a row. A parent fee whose children were
                // flattened into the list is therefore not drawn twice.
                for(Fee fee : fees) {
                    if(fee.getOtherAttributesFees() == null || fee.getOtherAttributesFees().length == 0) {
                        RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.payment_fee_item,null);

                        TextView fee_value = (TextView) rl.findViewById(R.id.fee);
                        TextView fee_label = (TextView) rl.findViewById(R.id.fee_label);
                        fee_label.setText(fee.getLabel());
                        fee_value.setText(fee.getFee());

                        // l_fee is used here without the null check applied above, so this assumes
                        // the fee container is bound whenever any fee exists.
                        l_fee.addView(rl);

                        if(fee.getType() != null && fee.getType().equals("tax_estimate")) {
                            estimated = false;
                        }

                        // Any of these three type strings marks the provisional hold text. If
                        // several fees match, the last one's description wins.
                        if(Arrays.asList("provisional_hold_message", "hold_provisional", "provisional_hold").contains(fee.getType())) {
                            provisionalHoldMessage = fee.getDescription();
                        }
                    }
                }
            }
            else {
                if(l_fee != null) {
                    l_fee.setVisibility(View.GONE);
                }
            }




            if(!DataHelper.isNullOrEmpty(provisionalHoldMessage)) {
                provisionalHoldLabel.setVisibility(View.VISIBLE);
                provisionalHoldText.setText(provisionalHoldMessage);
                provisionalHoldText.setVisibility(View.VISIBLE);
            }
            else {
                provisionalHoldLabel.setVisibility(View.GONE);
                provisionalHoldText.setText("");
                provisionalHoldText.setVisibility(View.GONE);
            }

            // Prefixes "*" to the estimated-total label when taxes are not final. For example, it
            // shows "*Estimated Total" rather than "Estimated Total".
            estimatedTotalLabel.setText(String.format("%s%s", estimated ? "*":"", getResources().getString(R.string.lbl_estimated_total)));
            taxes_not_included.setVisibility(estimated ? View.VISIBLE : View.GONE);

            if(currentList != null && !DataHelper.isNullOrEmpty(currentList.getTaxesNotIncludedMd())) {
                taxes_not_included.setText(currentList.getTaxesNotIncludedMd());
            }
            else {
                // The store's custom tax text is used only while the total is estimated. Otherwise
                // the default string is set, although the view is hidden in that case.
                taxes_not_included.setText(estimated ? storeConfiguration.customTaxText : getString(R.string.lbl_taxes_not_included));
            }

            if(l_discount != null) {
                l_discount.removeAllViews();
            }

            // Discounts come only from the list when one is present, and are never merged with the
            // order's discounts.
            Discount[] discounts = currentList != null ? currentList.getDiscounts() : order.getDiscounts();

            if(discounts != null && discounts.length > 0) {
                l_discount.setVisibility(View.VISIBLE);
                l_discount.setVerticalGravity(Gravity.NO_GRAVITY);

                for(Discount discount : discounts) {
                    RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.payment_discount_item,null);

                    TextView fee_value = (TextView) rl.findViewById(R.id.discount);
                    TextView fee_label = (TextView) rl.findViewById(R.id.discount_label);
                    fee_label.setText(discount.getLabel());
                    fee_value.setText(discount.getDiscount());

                    l_discount.addView(rl);
                }
            }
            else {
                l_discount.setVisibility(View.GONE);
            }

            if(currentList != null && !DataHelper.isNullOrEmpty(currentList.getItemTotal())) {
                itemTotal.setText(currentList.getItemTotal());
            }
            else {
                // When no list value is available, the item total view shows the order's estimated
                // total, and the estimated total view below shows the order's item total.
                itemTotal.setText(order.getEstimatedTotal());
            }

            if(currentList != null && !DataHelper.isNullOrEmpty(currentList.getOrderTotal())) {
                estimatedTotal.setText(currentList.getOrderTotal());
            }
            else {
                estimatedTotal.setText(order.getItemTotal());
            }




            if(l_tax_itemization != null) {
                l_tax_itemization.removeAllViews();
            }

            if(order.getTaxItemization() != null && order.getTaxItemization().length > 0) {
                l_tax_itemization.setVisibility(View.VISIBLE);
                l_tax_itemization.setVerticalGravity(Gravity.NO_GRAVITY);

                // One table row is added per tax entry, in array order.
                for(int i = 0; i < order.getTaxItemization().length; i++) {
                    TableLayout tableLayout = (TableLayout) getLayoutInflater().inflate(R.layout.tax_itemization_item,null);

                    TextView tax_title = (TextView) tableLayout.findViewById(R.id.tax_title);
                    TextView item_total = (TextView) tableLayout.findViewById(R.id.item_total);
                    TextView estimated_tax = (TextView) tableLayout.findViewById(R.id.estimated_tax);

                    tax_title.setText(order.getTaxItemization()[i].getTax_title());
                    item_total.setText(order.getTaxItemization()[i].getItem_total());
                    estimated_tax.setText(order.getTaxItemization()[i].getEstimated_tax());

                    l_tax_itemization.addView(tableLayout);
                }
            }


            if(DataHelper.isNullOrEmpty(order.getAuthorizedAmount())) {
                    l_authorized_amount.setVisibility(View.GONE);
            } else {
                authorized_amount.setText(order.getAuthorizedAmount());
                l_authorized_amount.setVisibility(View.VISIBLE);
            }



            // Prefills the payment amount with only the digits and dots of the total. For example,
            // "$1,234.50" becomes "1234.50", while " / $1,234.50" is shown as the balance.
            if(l_amount != null && l_amount.getVisibility() == View.VISIBLE && currentList != null) {
                amount_remaining_balance.setText(String.format(" / %s", currentList.getOrderTotal()));
                amount.setText(currentList.getOrderTotal().replaceAll("[^\\d.]", ""));
            }
            else {
                amount_remaining_balance.setText(String.format(" / %s", order.getItemTotal()));
                amount.setText(order.getItemTotal().replaceAll("[^\\d.]", ""));
            }




            // Hidden first so a previous call's conditions do not linger when the current
            // fulfillment config lacks them.
            l_order_conditions.setVisibility(View.GONE);

            if(l_order_conditions != null && order.getFulfillmentType() != null && order.getFulfillmentType().getConfig() != null && order_conditions != null) {
                JsonObject config = order.getFulfillmentType().getConfig();

                // Shown only when the fulfillment config has a non-empty "order_conditions"
                // string.
                if(config.has("order_conditions") && !DataHelper.isNullOrEmpty(config.get("order_conditions").getAsString())) {
                    String conditionsText = config.get("order_conditions").getAsString();
                    l_order_conditions.setVisibility(View.VISIBLE);
                    order_conditions.setText(conditionsText);
                }
            }


            showPromotion(currentList);
        }

        /**
         * Proceeds to the order-creation/update steps only after fulfillment validates. An empty
         * list (zero or negative quantity) instead goes straight to the order details.
         */
        public void continueOrder() {
            // A null list skips this check and continues with validation.
            if(currentList != null && currentList.getItemQuantityTotal() <= 0) {
                orderDetails();
                return;
            }

            validateFulfillment(message -> {
                if(!DataHelper.isNullOrEmpty(message)) {
                    AlertDialogs.simpleErrorDialog(context.get(),message).show();
                    return;
                }

                // The guest-user step always runs with the current guestCheckoutEnabled flag. A
                // non-null result means a user exists, so a fresh token is obtained before
                // touching the order.
                checkoutService.createGuestCheckoutUser(guestCheckoutEnabled,(guestCheckoutUser) -> {
                    if(guestCheckoutUser != null) {
                        checkoutService.recreateToken((checkoutToken) -> {
                            // An order without an id is created first. Otherwise it is updated,
                            // then the list is refreshed, and only after that are the summary and
                            // payment type views redrawn, so they reflect server data.
                            if(DataHelper.isNullOrEmpty(order.getId())) {
                                createInitialOrder((initialOrder) -> {

                                });
                            }
                            else {
                                updatePostOrder(getOrderParams(), (postOrder) -> {
                                    updateList((updatedList) -> {
                                        checkoutService.updateSummaryViews();
                                        checkoutService.updatePaymentTypes(() -> {
                                            checkoutService.updatePaymentTypesViews();
                                        });
                                    });
                                });
                            }
                        });
                    }
                    else {
                        // Same branch as above, but taken without recreating the token.
                        if(DataHelper.isNullOrEmpty(order.getId())) {
                            createInitialOrder((initialOrder) -> {

                            });
                        }
                        else {
                            updatePostOrder(getOrderParams(), (postOrder) -> {
                                updateList((updatedList) -> {
                                    checkoutService.updateSummaryViews();
                                    checkoutService.updatePaymentTypes(() -> {
                                        checkoutService.updatePaymentTypesViews();
                                    });
                                });
                            });
                        }
                    }
                });
            });
        }

        /**
         * Returns the "editordertype" intent extra, or "" when the intent or the extra is absent.
         * Callers compare against it without null checks.
         */
        private String getEditOrderType() {
            return intent != null && intent.hasExtra("editordertype") ? intent.getStringExtra("editordertype") : "";
        }

        /**
         * Runs strictly in sequence: validate fulfillment, validate payment, apply codes, then
         * update the order. It places the order directly only if nothing is due; otherwise payment
         * setup runs first. Any validation message stops the flow with an error dialog.
         */
        public void checkoutOrder() {
            validateFulfillment(message -> {
                if(!DataHelper.isNullOrEmpty(message)) {
                    AlertDialogs.simpleErrorDialog(context.get(),message).show();
                    return;
                }

                validatePayment(paymentErrorMessage -> {
                    if(!DataHelper.isNullOrEmpty(paymentErrorMessage)) {
                        AlertDialogs.simpleErrorDialog(context.get(),paymentErrorMessage).show();
                        return;
                    }

                    applyCodes(() -> {
                        updateOrder(getOrderParams(), (updatedOrder) -> {
                            if(!hasAmountDue()) {
                                placeOrder();
                            }
                            else {
                                setupPayment(this::makePayment);
                            }
                        });
                    });
                });
            });
        }

        /**
         * True when the selected payment type's identifier matches one of the hosted payment
         * identifiers. It is false when no type is selected.
         */
        private boolean isHosted() {
            if(selectedPaymentType == null) return false;

            String identifier = selectedPaymentType.getIdentifier();

            // Assumes a selected type always has a non-null identifier.
            return  identifier.equals(getResources().getString(R.string.moneris_identifier)) ||
                    identifier.equals(getResources().getString(R.string.moneris_3d_identifier)) ||
                    identifier.equals(getResources().getString(R.string.hosted_payeezy_identifier)) ||
                    identifier.equals(getResources().getString(R.string.hosted_paypal_identifier)) ||
                    identifier.equals(getResources().getString(R.string.hosted_vantiv_identifier)) ||
                    identifier.equals(getResources().getString(R.string.cx_pay_identifier)) ||
                    identifier.equals(getResources().getString(R.string.sbm_identifier)) ||
                    identifier.equals(getResources().getString(R.string.ipay88_identifier)) ||
                    identifier.equals(getResources().getString(R.string.hosted_fac_identifier)) ||
                    identifier.equals(getResources().getString(R.string.ncr_connected_identifier)) ||
                    identifier.equals(getResources().getString(R.string.pay_gov_identifier)) ||
                    identifier.equals(getResources().getString(R.string.hosted_windcave_identifier));
        }

        /**
         * Does nothing if the context has been released. The status and the path taken depend on
         * the edit-order type.
         */
        private void placeOrder() {
            if(context.get() == null) return;

            String status_id = getResources().getString(R.string.user_placed);
            String editordertype = getEditOrderType();

            // For mobile shopper edits, the order is sent as fulfilled instead of user-placed.
            if(editordertype.equals("mobile_shopper")) {
                status_id = getResources().getString(R.string.fulfilled);
            }
            else {
                // Scan-and-go orders are not updated here. They are re-fetched by id and then
                // redirected.
                if(editordertype.equals("MOBILE_SCAN_N_GO")) {
                    hud.setLabel(getResources().getString(R.string.hud_placing_order));
                    hud.show();
                    subscriptionCall = VelrivelService.service(VelrivelServiceOrders.getOrderById(context.get(),
                            order.getId()), (updatedOrder) -> {
                        Theme.hudDismiss(hud);
                        setOrder(updatedOrder);
                        redirect();
                    }, (error) -> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(error);
                    });
                    return;
                }
                else if(!DataHelper.isNullOrEmpty(editordertype)) {
                    redirect();
                    return;
                }
            }

            HashMap<String,Object> params = new HashMap<>();
            params.put("store_id",order.getStoreId());
            params.put("shopping_list_id",order.getShoppingListId());
            params.put("status_id",status_id);
            // Notes and fulfillment instructions are sent only when non-empty. Their CharSequence
            // values are passed as-is.
            if (!DataHelper.isNullOrEmpty(order_notes.getText().toString())){
                params.put("note", order_notes.getText());
            }
            if (!DataHelper.isNullOrEmpty(instructions.getText().toString())) {
                params.put("fulfillment_note", instructions.getText());
            }

            hud.setLabel(getResources().getString(R.string.hud_placing_order));
            hud.show();
            // The returned subscription is kept in subscriptionCall, replacing any previous one.
            // The progress HUD is dismissed on both success and error.
            subscriptionCall = VelrivelService.service(VelrivelServiceOrders.updateOrder(context.get(),order.getId(),params),(updatedOrder) -> {
                Theme.hudDismiss(hud);
                setOrder(updatedOrder);
                redirect();
            }, (error) ->{
                Theme.hudDismiss(hud);
                handleAlertDialog(error);
            });
        }
    }
}

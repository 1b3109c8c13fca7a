package com.velrivel.android.consumer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.PromotionProximity;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alronex.fis.sdk.util.FisListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import rx.Subscription;

/**
 * Checkout screen for a shopping list or an order being edited; holds the chosen payment type and
 * method and the payment input views, and delegates loading and summary work to CheckoutService.
 */
public class CheckoutActivity extends BaseActivity implements ViewTheme, FisListener {

  private Tags allowedPaymentTypes;
  private Tag selectedPaymentType;
  private PaymentMethod selectedPaymentMethod;
  private PaymentMethods paymentMethods;
  private String PAY_IN_PERSON = "in_person";

  private ShoppingList currentList;

  private ArrayList<View> paymentFields = new ArrayList<>();
  private ArrayList<View> requiredPaymentFields = new ArrayList<>();

  private Subscription subscriptionCall;

  private Intent intent;

  private CheckoutService checkoutService;

  @BindView(R.id.google_pay_payment_button)
  View payButton;

  @BindView(R.id.promotion)
  LinearLayout promotion;

  @BindView(R.id.promotionText)
  MaterialTextView promotionText;

  @BindView(R.id.promotionProgress)
  ProgressBar promotionProgress;

  @BindView(R.id.payment_method)
  TextView paymentMethod;

  @BindView(R.id.amount_remaining_balance)
  TextView amount_remaining_balance;

  @BindView(R.id.amount)
  EditText amount;

  @BindView(R.id.btn_place_order)
  Button btn_place_order;

  @BindView(R.id.l_authorized)
  LinearLayout l_authorized;

  @BindView(R.id.l_authorized_payments)
  LinearLayout l_authorized_payments;

  @BindView(R.id.remaining_balance)
  MaterialCardView remaining_balance;

  @BindView(R.id.remaining_balance_txt)
  MaterialTextView remaining_balance_txt;

  private interface PaymentTypeUpdatedListener {
    void onPaymentTypeUpdated();
  }

  private final class CheckoutService {
    private WeakReference<Context> context;
    private Order order;

    /**
     * Applies only to the MOBILE_SCAN_N_GO edit type; in any other mode, or when no allowed types
     * are loaded, the list is left untouched.
     */
    private void removePayInPersonPaymentTypeIfScanNGoMode() {
      if (!getEditOrderType().equals("MOBILE_SCAN_N_GO")) {
        return;
      }

      // This local name shadows the field. It points to the same Tags object, so the removal below
      // changes the field's list in place, and the assignment at the end writes back the same
      // reference.
      Tags allowedPaymentTypes = CheckoutActivity.this.allowedPaymentTypes;
      if (CheckoutActivity.this.allowedPaymentTypes == null
        || CheckoutActivity.this.allowedPaymentTypes.getItems() == null) {
        return;
      }

      for (int x = 0; x < CheckoutActivity.this.allowedPaymentTypes.getItems().size(); x++) {
        Tag allowedPaymentType = CheckoutActivity.this.allowedPaymentTypes.getItems().get(x);
        String paymentTypeIdentifier = allowedPaymentType.getIdentifier();
        // Throws if any tag has a null identifier. Only the first pay-in-person entry is removed,
        // and the break also avoids the index skip that removal during a counted loop would cause.
        if (paymentTypeIdentifier.equals(PAY_IN_PERSON)) {
          allowedPaymentTypes.getItems().remove(x);
          break;
        }
      }

      CheckoutActivity.this.allowedPaymentTypes = allowedPaymentTypes;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; its only button closes the activity.
     */
    private void finishActivityWithMessage(String title, String message) {
      AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
      builder.setTitle(title).setMessage(message).setCancelable(false);

      builder.setNegativeButton(CheckoutActivity.this.getResources().getString(R.string.ok), (dialog, which) -> {
        dialog.cancel();
        CheckoutActivity.this.finish();
      });

      builder.show();
    }

    // Adds a "saved payment" pseudo type when any allowed payment type permits saved payments.
    private void addSavedPaymentIfNeeded() {
      if (CheckoutActivity.this.allowedPaymentTypes == null
        || CheckoutActivity.this.allowedPaymentTypes.getItems() == null) {
        return;
      }

      // Outside scan & go, the saved-payment option is offered only when at least one payment
      // method is already stored; in scan & go it is offered even with none.
      if (getEditOrderType().equals("MOBILE_SCAN_N_GO") == false &&
        (CheckoutActivity.this.paymentMethods == null
          || CheckoutActivity.this.paymentMethods.getItems() == null
          || CheckoutActivity.this.paymentMethods.getItems().size() == 0)) {
        return;
      }

      for (Tag tag : CheckoutActivity.this.allowedPaymentTypes.getItems()) {
        JsonObject tagJson = tag.getJson();

        if (tagJson.has("config") == false) {
          continue;
        }

        JsonObject configData = tagJson.getAsJsonObject("config");

        if (configData.has("allow_saved_payment") == false) {
          continue;
        }

        // getAsBoolean throws if the value is not a JSON primitive that can be read as a boolean.
        if (configData.get("allow_saved_payment").getAsBoolean() == false) {
          continue;
        }

        Tag newTag = new Tag();
        newTag.setIdentifier(CheckoutActivity.this.getResources().getString(R.string.saved_payment_identifier));
        newTag.setName(CheckoutActivity.this.getResources().getString(R.string.lbl_pay_online_saved_payment));
        // A sequence of -1 lets this entry sort ahead of types that have non-negative sequences.
        newTag.setSequence(-1);

        CheckoutActivity.this.allowedPaymentTypes.getItems().add(newTag);
        // The break keeps the list to a single saved-payment entry per call. A second call would
        // still add another one, because nothing checks for an entry added earlier.
        break;
      }
    }

    /**
     * Resets the chosen method, the payment field lists and the buttons, then sets the button
     * label from the type identifier. A null type gets the default label. Afterwards it reloads
     * the order (edit mode) or the list, and calls the listener only after the summary views have
     * been refreshed.
     */
    public void updatePaymentType(Tag paymentType, PaymentTypeUpdatedListener listener) {
      CheckoutActivity.this.selectedPaymentType = paymentType;
      CheckoutActivity.this.selectedPaymentMethod = null;

      CheckoutActivity.this.paymentMethod.setText(CheckoutActivity.this.getResources().getString(R.string.lbl_payment_method));
      CheckoutActivity.this.paymentMethod.setTextColor(Theme.grayDarkColor);

      // New lists are created instead of clearing the old ones, so any caller holding the previous
      // lists keeps the old contents.
      CheckoutActivity.this.paymentFields = new ArrayList<>();
      CheckoutActivity.this.requiredPaymentFields = new ArrayList<>();

      CheckoutActivity.this.btn_place_order.setVisibility(View.VISIBLE);
      CheckoutActivity.this.btn_place_order.setEnabled(true);

      CheckoutActivity.this.payButton.setVisibility(View.GONE);

      String selectedPaymentTypeIdentifier = paymentType != null ? paymentType.getIdentifier() : "";

      if (selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.hosted_payeezy_identifier)) ||
        selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.ipay88_identifier)) ||
        selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.hosted_plug_n_pay_identifier)) ||
        selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.hosted_windcave_identifier)) ||
        selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.ncr_connected_identifier)) ||
        selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.pay_gov_identifier))) {
        CheckoutActivity.this.btn_place_order.setText(CheckoutActivity.this.getResources().getString(R.string.btn_securely_pay_online));
      } else if (selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.hosted_paypal_identifier))) {
        CheckoutActivity.this.btn_place_order.setText(CheckoutActivity.this.getResources().getString(R.string.btn_checkout_with_paypal));
      } else if (selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.hosted_vantiv_identifier)) ||
          selectedPaymentTypeIdentifier.equals(CheckoutActivity.this.getResources().getString(R.string.sbm_identifier))) {
        CheckoutActivity.this.btn_place_order.setText(CheckoutActivity.this.getResources().getString(R.string.btn_pay_with_credit_debit));
      } else if (intent != null && intent.hasExtra("editordertype")) {
        CheckoutActivity.this.btn_place_order.setText(CheckoutActivity.this.getResources().getString(R.string.btn_update_order));
      } else {
        CheckoutActivity.this.btn_place_order.setText(CheckoutActivity.this.getResources().getString(R.string.btn_place_order));
      }

      if (intent != null && intent.hasExtra("editordertype")) {
        checkoutService.refreshOrder((order) -> {
          CheckoutActivity.this.checkoutService.updateSummaryViews();

          if (listener != null) {
            listener.onPaymentTypeUpdated();
          }
        });
      } else {
        checkoutService.updateList((list) -> {
          CheckoutActivity.this.checkoutService.updateSummaryViews();

          if (listener != null) {
            listener.onPaymentTypeUpdated();
          }
        });
      }
    }

    /**
     * The promotion bar starts hidden. Entries that lack a current or goal amount are skipped.
     * When several entries qualify, each overwrites the previous one, so the last complete entry
     * is the one shown.
     */
    private void showPromotion(ShoppingList shoppingList) {
      PromotionProximity[] promotionProximity = null;
      if (shoppingList != null) {
        promotionProximity = shoppingList.getPromotionProximity();
      }
      CheckoutActivity.this.promotion.setVisibility(View.GONE);

      if (promotionProximity == null || promotionProximity.length <= 0)
        return;
      for (PromotionProximity promotionProximity1 : promotionProximity) {
        if (promotionProximity1.getCurrentAmount() == null)
          continue;
        if (promotionProximity1.getGoalAmount() == null)
          continue;
        CheckoutActivity.this.promotion.setVisibility(View.VISIBLE);
        CheckoutActivity.this.promotionText.setText(promotionProximity1.getPromoProximityMessage());
        CheckoutActivity.this.promotionProgress.setMax(promotionProximity1.getGoalAmount());
        // The current amount is truncated to an int for the progress bar, so for example 12.75 is
        // shown as 12.
        CheckoutActivity.this.promotionProgress.setProgress(promotionProximity1.getCurrentAmount().intValue());
      }
    }

    /**
     * Rebuilds the list of authorized payments from the order JSON, then sets the amount field
     * either to the remaining balance or to the list total.
     */
    public void updateAuthorizedPaymentViews() {
      JsonObject root = order.getJson();
      if (root == null) {
        return;
      }

      JsonObject rootT = root;
      CheckoutActivity.this.l_authorized.setVisibility(View.GONE);
      CheckoutActivity.this.l_authorized_payments.removeAllViews();

      if (rootT.has("authorized_payments")) {
        // This is the same array held inside the order JSON, so removing an element here also
        // removes it from order.getJson().
        JsonArray authorizedPayments = order.getJson().getAsJsonArray("authorized_payments");
        // In scan & go mode, a pay-in-person authorization is cancelled and dropped from the list.
        if (getEditOrderType().equals("MOBILE_SCAN_N_GO")
          && authorizedPayments != null && authorizedPayments.size() > 0) {
          for (JsonElement jsonElement : authorizedPayments) {
            JsonObject ap = jsonElement.getAsJsonObject();
            String method = "";
            if (ap.has("method")) {
              method = ap.get("method").getAsString();
            }

            if (DataHelper.isNullOrEmpty(method) == false && method.equals(PAY_IN_PERSON)) {
              // Removing while iterating with the enhanced for loop is only tolerated because of
              // the break right after; taking the break out would make the next iteration fail.
              authorizedPayments.remove(jsonElement);
              // The cancel request runs asynchronously; the list below is already drawn without
              // this entry, and the refresh in the callback redraws from the server state.
              cancelPayment(ap.get("id").getAsString(), () -> {
                getOrderStatusWithIdentifier("payment_authorized");
                refreshPayment(null);
              });
              break;
            }
          }
        }

        if (authorizedPayments != null && authorizedPayments.size() > 0) {
          CheckoutActivity.this.l_authorized.setVisibility(View.VISIBLE);

          for (JsonElement jsonElement1 : authorizedPayments) {
            JsonObject ap = jsonElement1.getAsJsonObject();

            RelativeLayout ap1 = (RelativeLayout) CheckoutActivity.this.getLayoutInflater().inflate(R.layout.authorized_payment, null);
            TextView title = ap1.findViewById(R.id.title);
            TextView amount = ap1.findViewById(R.id.amount);
            ImageButton btnCancel = ap1.findViewById(R.id.btn_cancel);

            String name = "";
            if (ap.has("name")) {
              name = ap.get("name").getAsString();
            }
            if (DataHelper.isNullOrEmpty(name)) {
              // Falls back to the payment id when there is no name.
              name = ap.has("id") ? ap.get("id").getAsString() : "";
            }

            String other = "";
            if (ap.has("other_attributes")) {
              JsonObject obj = ap.getAsJsonObject("other_attributes");
              if (obj != null) {
                List<String> otherL = new ArrayList<>();
                for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                  if (e.getValue().isJsonObject() == false) {
                    String value = e.getValue().getAsString();
                    if (!DataHelper.isNullOrEmpty(value)) otherL.add(value);
                  }
                }

                // Formatting happens whenever other_attributes is present, so an object with no
                // usable values still adds " ()" to the label.
                other = String.format(" (%s)", TextUtils.join(",", otherL));
              }
            }

            String lastFour = "";
            // toString() on a JSON string keeps its quotes, for example "Visa" with the quote
            // marks, unlike getAsString() used for last_four.
            if (ap.has("card_type")) lastFour = ap.get("card_type").toString();
            if (ap.has("last_four")) lastFour += String.format(" ending in %s", ap.get("last_four").getAsString());

            // Example: a name of "Card", other attributes "A,B", a card type of "Visa" and last
            // four "1234" give Card (A,B)"Visa" ending in 1234.
            String label = String.format("%s%s%s", name, other, lastFour);
            title.setText(label);
            amount.setText(ap.has("amount") ? ap.get("amount").getAsString() : "");

            final JsonObject fap = ap;
            final String flabel = label;
            btnCancel.setOnClickListener((v) -> {
              AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
              builder.setTitle(CheckoutActivity.this.getResources().getString(R.string.lbl_cancel_authorization_title))
                .setMessage(String.format(CheckoutActivity.this.getResources().getString(R.string.lbl_cancel_authorization_message), flabel)).setCancelable(false);

              builder.setPositiveButton(CheckoutActivity.this.getResources().getString(R.string.yes), (dialog, which) -> {
                // These two methods are undone by creating a new initial order instead of
                // cancelling one payment by id.
                if (fap.has("method") &&
                  (fap.get("method").getAsString().equals("vantiv_acculynk_snap") ||
                  fap.get("method").getAsString().equals("vantiv_acculynk_cash"))) {
                  createInitialOrder((list) -> {
                  });
                } else {
                  cancelPayment(fap.get("id").getAsString(), () -> {
                    refreshPayment(null);
                  });
                }
              });

              builder.setNegativeButton(CheckoutActivity.this.getResources().getString(R.string.no), (dialog, which) -> {
                dialog.cancel();
              });

              builder.show();
            });

            CheckoutActivity.this.l_authorized_payments.addView(ap1);
          }
        }
      }

      String remaining_amount = getAmountDue();
      // The remaining-balance card is shown only when something is still owed and at least one
      // authorization is listed. Otherwise the amount falls back to the list total, or in scan &
      // go to the amount due.
      if (Double.valueOf(DataHelper.numberToString(remaining_amount)) > 0
        && CheckoutActivity.this.l_authorized.getVisibility() == View.VISIBLE) {
        CheckoutActivity.this.remaining_balance.setVisibility(View.VISIBLE);
        CheckoutActivity.this.remaining_balance_txt.setText(String.format("A remaining balance of %s is due. Please select a payment method above.", remaining_amount));

        CheckoutActivity.this.amount_remaining_balance.setText(String.format(" / %s", remaining_amount));
        // Strips everything except digits and dots, so "$1,234.50" becomes 1234.50 for editing.
        CheckoutActivity.this.amount.setText(remaining_amount.replaceAll("[^\\d.]", ""));
      } else {
        CheckoutActivity.this.remaining_balance.setVisibility(View.GONE);

        if (CheckoutActivity.this.currentList != null) {
          CheckoutActivity.this.amount_remaining_balance.setText(String.format(" / %s", CheckoutActivity.this.currentList.getOrderTotal()));
          CheckoutActivity.this.amount.setText(CheckoutActivity.this.currentList.getOrderTotal().replaceAll("[^\\d.]", ""));
        } else if (getEditOrderType().equals("MOBILE_SCAN_N_GO")) {
          CheckoutActivity.this.amount_remaining_balance.setText(String.format(" / %s", remaining_amount));
          CheckoutActivity.this.amount.setText(remaining_amount.replaceAll("[^\\d.]", ""));
        }

        CheckoutActivity.this.btn_place_order.setBackgroundColor(Theme.primaryColor);
        CheckoutActivity.this.btn_place_order.setEnabled(true);
      }
    }

    private void getOrderStatusWithIdentifier(final String identifier) {
      // The context is held weakly, so the request is skipped once the activity has been
      // collected.
      if (context.get() == null) {
        return;
      }

      // The new call replaces the activity's single subscriptionCall reference, overwriting any
      // earlier one.
      subscriptionCall = VelrivelService.service(
        VelrivelServiceOrders.getOrderStatusesWithIdentifier(context.get(), identifier),
        (orderStatus) -> {
          if (orderStatus == null) {
            return;
          }

          Log.v("com.velrivel.android", "getOrderStatusWithIdentifier success!!");
        }, (error) -> {
          Log.v("com.velrivel.android", "getOrderStatusWithIdentifier error " + error);
        });
    }
  }
}

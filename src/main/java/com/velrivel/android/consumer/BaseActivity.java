package com.velrivel.android.consumer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceChats;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.LocaleHelper;
import com.velrivel.android.consumer.model.chat.ChatDetail;
import com.velrivel.android.consumer.model.chat.ChatDetails;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderStatus;
import com.velrivel.android.consumer.model.orders.OrderStatuses;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.Validation;
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD;
import com.livefront.bridge.Bridge;

import rx.Subscription;

/**
 * Shared base for screens: restores saved state, applies store colours, shows a progress overlay
 * and routes API errors to dialogs.
 */
public class BaseActivity extends AppCompatActivity {

    protected KProgressHUD hud;

    protected ChatDetails unreadChatDetails;
    private static final int REQUEST_CODE_CHAT_MESSAGES = 5;
    private Order order;

    public enum ErrorDisplayType {DIALOG, TOAST}

    //subscriptions hooked to rxjava, make sure to hook this up to a destroy method
    private Subscription subscriptionBeta;
    /**
     * Every subscription field is released in onDestroy, so a new one also needs adding there.
     */
    private Subscription subscriptionAlpha;
    private Subscription subscriptionDeleteSession;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Must be called from within onCreate first; restores state from bundle
        Bridge.restoreInstanceState(this, savedInstanceState);

        // Update the application colors from the store configuration
        Theme.updateApplicationColors(Preferences.getStoreConfiguration(this));

        // The overlay cannot be cancelled, so each path that shows it must dismiss it itself, on
        // success and on error.
        hud = KProgressHUD.create(this).setCancellable(false);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        //Must be called from within onSaveInstanceState first; saves state to bundle
        Bridge.saveInstanceState(this, outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        //Must be called from within onSaveInstanceState first; saves state to bundle
        Bridge.saveInstanceState(this, outState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context here applies the chosen locale before any resources get loaded.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops the network callbacks from touching views or starting screens once
        // the activity is gone.
        if (subscriptionDeleteSession != null) subscriptionDeleteSession.unsubscribe();
        if (subscriptionAlpha != null) subscriptionAlpha.unsubscribe();
        if (subscriptionBeta != null) subscriptionBeta.unsubscribe();
        //Must be called from within onDestroy
        Bridge.clear(this);
    }

    /**
     * Handles all error responses from the API and displays them accordingly
     *
     * @param responseError An error from the API
     */
    public final void handleAlertDialog(ResponseError responseError) {
        // Errors that arrive after finish() started are dropped, so no dialog is attached to a
        // closing window.
        if (responseError == null) return;
        if (isFinishing()) return;
        handleAlertDialog(responseError, ErrorDisplayType.DIALOG, new PositiveClickListener(responseError));
    }

    /** The same for an error that a callback holds as a Throwable. */
    public final void handleAlertDialog(Throwable error) {
        handleAlertDialog(AlertDialogs.throwableToResponseError(error));
    }

    /**
     * Handles all error responses from the API and displays them accordingly, with a custom display type
     *
     * @param responseError An error from the API
     */
    public final void handleAlertDialog(ResponseError responseError, ErrorDisplayType errorDisplayType) {
        if (responseError == null) return;
        if (isFinishing()) return;
        handleAlertDialog(responseError, errorDisplayType, new PositiveClickListener(responseError));
    }

    /**
     * Handles all error responses from the API and displays them accordingly, with a custom display type and a positive button click listener
     *
     * @param responseError An error from the API
     * @param errorDisplayType DIALOG or TOAST
     */
    public final void handleAlertDialog(ResponseError responseError, ErrorDisplayType errorDisplayType, DialogInterface.OnClickListener buttonPositiveClick) {
        if (responseError == null) return;
        if (isFinishing()) return;
        // Without a click listener nothing is shown, whatever the display type.
        if (buttonPositiveClick == null) return;
        if (Validation.showAlertWithAction(responseError)
                && AlertDialogs.withPositiveCallbackErrorDialog(this, responseError) != null) {
            // An action dialog needs an error code to pick its button text; a null or empty code
            // shows nothing.
            if (responseError.getErrorCode() == null) {
                return;
            } else if (responseError.getErrorCode() != null &&
                    responseError.getErrorCode().isEmpty()) {
                return;
            } else {
                AlertDialog alert = AlertDialogs.withPositiveCallbackErrorDialog(this, responseError).setPositiveButton(AlertDialogs.buttonText(responseError.getErrorCode()), buttonPositiveClick).create();
                // Re-checked because building the dialog happens after the entry check.
                if (!isFinishing()) {
                    alert.show();
                }
            }
        } else {
            String message = AlertDialogs.prepareMessage(responseError);
            if (message == null || message.isEmpty()) return;
            // TOAST never displays here; only DIALOG produces visible output on this path.
            if (errorDisplayType == ErrorDisplayType.DIALOG) {
                AlertDialog.Builder builder = AlertDialogs.simpleErrorDialog(this, message, buttonPositiveClick);
                builder.show();
            }
        }
    }

    private final class PositiveClickListener implements DialogInterface.OnClickListener {
        private ResponseError error;

        public PositiveClickListener(ResponseError responseError) {
            this.error = responseError;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Acts on the error code only; an unknown code closes the dialog with no action.
            if (error == null || DataHelper.isNullOrEmpty(error.getErrorCode())) {
                return;
            } else if (error.getErrorCode().equals("sign_out_required")) {
                signOut();
            } else if (error.getErrorCode().equals("app_no_internet_connection")) {
                // Restarts this screen with its original intent so a retry runs after connectivity
                // returns.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            } else if (error.getErrorCode().equals("invalid_version")) {
                // The store link opens only when a resolution message and a non-empty URL exist;
                // preferences are cleared just before leaving.
                if (error.getResolution() == null
                        || DataHelper.isNullOrEmpty(error.getResolution().getMessage())) {
                    return;
                } else {
                    String uriString = error.getResolution().getUrl();
                    if (!DataHelper.isNullOrEmpty(uriString)) {
                        Preferences.clearPreferences(getApplicationContext());
                        Intent intentUrlLink = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                        startActivity(intentUrlLink);
                    }
                }
            }
        }
    }

    /**
     * Signs the user out and returns to the authentication screen
     */
    public void signOut() {
        String signOutTitle = getResources().getString(R.string.hud_signing_out);
        hud.setLabel(signOutTitle);
        hud.show();
        // Local preferences are cleared and the user is sent to authentication even if deleting
        // the session on the server fails, once the error dialog is confirmed.
        subscriptionDeleteSession = VelrivelService.service(VelrivelServiceSessions.deleteSession(BaseActivity.this, Preferences.getToken(BaseActivity.this)), response -> {
            Theme.hudDismiss(hud);
            Preferences.signOutPreferenceClear(BaseActivity.this);
            startActivity(new Intent(BaseActivity.this, AuthenticationScreenActivity.class));
            finish();
        }, error -> {
            Theme.hudDismiss(hud);
            handleAlertDialog(error, ErrorDisplayType.DIALOG,
                    (dialog, which) -> {
                        Preferences.signOutPreferenceClear(BaseActivity.this);
                        startActivity(new Intent(BaseActivity.this, AuthenticationScreenActivity.class));
                        finish();
                    });
        });
    }

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void clearSearchFocus(AutoCompleteTextView searchField, View rootView) {
        AutoCompleteTextView searchInput;
        if (searchField != null) {
            searchInput = searchField;
            searchInput.clearFocus();
            searchInput.getText().clear();
            searchInput.dismissDropDown();
        } else {
            searchInput = rootView.findViewById(R.id.searchField);
            searchInput.clearFocus();
            searchInput.getText().clear();
            searchInput.dismissDropDown();
        }
    }

    public ImageView getBackButtonIcon() {
        return null;
    }

    protected ChatDetails updateUnreadChatDetails(final MenuItem menuItemChat, final LayerDrawable notificationCount, final Boolean hasInAppChat) {
        // Kept in an array because the lambda cannot reassign a captured local variable.
        final int[] totalChatRead = {0};
        if (Preferences.getGuestLogin(this)) return null;
        if (!DataHelper.hasInAppChat(this)) return null;
        // Null or true hides the chat item and skips the fetch; the unread check runs only when
        // the flag is false.
        if (hasInAppChat == null || hasInAppChat) {
            menuItemChat.setVisible(false);
        } else {
            subscriptionAlpha = VelrivelService.service(VelrivelServiceChats.getChatDetailsByToken(this), chats -> {
                unreadChatDetails = new ChatDetails();
                for (ChatDetail chat : chats.getMessages()) {
                    // Only chats with unread messages are kept, and the total adds up counts
                    // across all chats, e.g. counts 2, 0 and 3 keep two chats and total 5.
                    if (chat.getUnread_messages_count() > 0) {
                        unreadChatDetails.getMessages().add(chat);
                    }
                    totalChatRead[0] = totalChatRead[0] + chat.getUnread_messages_count();
                }
                unreadChatDetails.setTotal(totalChatRead[0]);
                // With no badge drawable the details are still stored but the menu item is left as
                // it is.
                if (notificationCount != null) {
                    if (totalChatRead[0] != 0) {
                        menuItemChat.setVisible(true);
                        String unReadChat = String.valueOf(totalChatRead[0]);
                        Theme.setBadgeCount(this, notificationCount, unReadChat);
                        // The count replaces the "|count|" placeholder, e.g. a total of 5 turns
                        // "Chats (|count|)" into "Chats (5)".
                        menuItemChat.setTitle(getResources().getString(R.string.chat_notification_title).replace("|count|", Long.toString(totalChatRead[0])));
                    } else {
                        menuItemChat.setVisible(false);
                    }
                }
            }, this::handleAlertDialog);
            // The request is asynchronous, so this returns the details from an earlier fetch, or
            // null the first time, not the result of this one.
            return unreadChatDetails;
        }
        return null;
    }

    protected void getOrderDetailAndRedirectToChat(final String orderNumber, final ChatDetail chatDetail) {
        hud.show();
        // Order and status list are fetched together; the callback runs once both have arrived.
        subscriptionBeta = NetworkRequest.asyncZipTaskForTwo(
                VelrivelServiceOrders.getOrderById(getApplicationContext(), orderNumber),
                VelrivelServiceOrders.getOrderStatuses(BaseActivity.this),
                response -> {
                    order = (Order) response.object1;
                    OrderStatuses orderStatusList = (OrderStatuses) response.object2;
                    OrderStatus orderStatus = null;
                    if (orderStatusList != null) {
                        orderStatus = orderStatusList.findByIdentifier(order.getStatus());
                    }
                    // The status name is set only when a matching status is found; otherwise the
                    // order keeps its own value.
                    if (orderStatus != null) {
                        order.setStatusName(orderStatus.getName());
                    }
                    hud.dismiss();
                    // An empty chat id shows a "no chat found" dialog rather than opening the chat
                    // screen.
                    if (!chatDetail.getChat_id().equals("")) {
                        Intent intent = new Intent(getApplicationContext(), ChatMessagesActivity.class);
                        intent.putExtra("order", order);
                        intent.putExtra("velrivel.chat.chat_id", chatDetail.getChat_id());
                        intent.putExtra("velrivel.chat.last_id", chatDetail.getLast_id());
                        // Opened for a result under request code 5 so a subclass can react when
                        // the chat screen closes.
                        startActivityForResult(intent, REQUEST_CODE_CHAT_MESSAGES);
                    } else {
                        AlertDialogs.simpleErrorDialog(BaseActivity.this, getResources().getString(R.string.no_chat_found)).show();
                    }
                }, (T) -> {
                    hud.dismiss();
                    handleAlertDialog(AlertDialogs.throwableToResponseError(T));
                });
    }

}

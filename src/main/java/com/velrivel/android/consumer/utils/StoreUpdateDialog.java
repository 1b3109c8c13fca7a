/*
 * Shows one AlertDialog built from the launching intent's extras and turns the user's choice into
 * the activity result. The update path fetches the store through the service call and saves it to
 * Preferences before answering. The subscription is kept in a field so onDestroy can stop it.
 */
package com.velrivel.android.consumer.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velrivel.android.consumer.BaseActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;

import rx.Subscription;

/**
 * A dialog-styled screen about a store QR code that is not the shopper's store. With
 * SHOW_UPDATE_STORE_DIALOG it offers to make the scanned store ("store.id") the shopper's store and
 * answers RESULT_OK once it is; otherwise (or on cancel) it closes with RESULT_CANCELED.
 */
public class StoreUpdateDialog extends BaseActivity {

    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that every exit except a completed update (back, cancel, OK,
        // an error) reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        String storeId = getIntent().getStringExtra("store.id");
        String title = getIntent().getStringExtra("TITLE");
        boolean update = getIntent().getBooleanExtra("SHOW_UPDATE_STORE_DIALOG", false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(DataHelper.isNullOrEmpty(title) ? getString(R.string.lbl_store_qr_other_store) : title)
                .setMessage(update ? getString(R.string.msg_store_qr_update_store) : getIntent().getStringExtra("MESSAGE"))
                .setOnCancelListener(d -> finish());
        // The update button appears only when there is a store id; with the update flag but no id,
        // the update message still shows but only OK is offered.
        if (update && !DataHelper.isNullOrEmpty(storeId)) {
            builder.setPositiveButton(R.string.lbl_update_store, (d, w) -> updateStore(storeId))
                    .setNegativeButton(R.string.cancel, (d, w) -> finish());
        } else {
            builder.setPositiveButton(R.string.ok, (d, w) -> finish());
        }
        builder.show();
    }

    private void updateStore(String storeId) {
        subscription = VelrivelService.service(VelrivelServiceStores.getStore(this, storeId), store -> {
            Preferences.setUserStore(this, store);
            setResult(RESULT_OK);
            finish();
        }, error -> {
            // On failure the result stays RESULT_CANCELED, and the screen closes only once the
            // error dialog is dismissed.
            Dialog errorDialog = AlertDialogs.simpleErrorDialog(this, error.getErrorMessage());
            errorDialog.setOnDismissListener(d -> finish());
            errorDialog.show();
        });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late response from saving the store or finishing an activity that
        // is already gone.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
    }
}

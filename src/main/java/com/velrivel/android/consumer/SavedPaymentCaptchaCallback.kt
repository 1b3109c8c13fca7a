/*
 * Handles the captcha result for a saved payment: success retries
 * ScannerActivity.makeSavedPayment, and failure reports the error on the scanner screen.
 */
package com.velrivel.android.consumer

import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.GoogleCaptcha
import com.velrivel.android.consumer.model.error.ResponseError

class SavedPaymentCaptchaCallback(
    private val activity: ScannerActivity,
    private val responseError: ResponseError
) : GoogleCaptcha.OnTaskCompleted {

    override fun onSuccess() {
        activity.makeSavedPayment();
    }

    override fun onFail(er: String) {
        // The captcha's message overwrites the held error's text before it is shown as a dialog.
        responseError.errorMessage = er
        activity.handleAlertDialog(AlertDialogs.throwableToResponseError(responseError), BaseActivity.ErrorDisplayType.DIALOG)
    }
}

package com.velrivel.android.consumer

import android.os.Bundle

/**
 * The card scanner of checkout's card form: a camera reading the card's number and expiry, answered as
 * velrivel.payment.card_number / card_exp_month / card_exp_year / card_cvv. No camera card-reader can be had
 * here, so the scan ends at once without a card (RESULT_CANCELED), which checkout reports as a failed scan.
 */
class CardScannerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is set before finish, so the caller always gets RESULT_CANCELED with no card
        // data.
        setResult(RESULT_CANCELED)
        finish()
    }
}

package com.velrivel.android.consumer

/** The balance of a gift card by its number. */
class GiftCardCheckActivity : EBTBalanceCheckActivity() {
    /**
     * Reuses the EBT balance screen; only the card type and title differ.
     */
    override val cardType = "gift_card"
    override val titleId = R.string.lbl_gift_card_check
}

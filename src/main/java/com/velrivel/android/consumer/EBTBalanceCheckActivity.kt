/*
 * Checks a card's balance. checkBalance validates the number field, strips its spaces, posts it
 * for cardType and shows remaining_balance from the answer. A subclass can override cardType and
 * titleId to reuse the screen, while the request and HUD use MoreScreenActivity's fields, which
 * that base ends on destroy.
 */
package com.velrivel.android.consumer

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServicePayments
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.Validation
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD

/** The balance of a SNAP EBT card by its number; GiftCardCheckActivity does the same for a gift card. */
open class EBTBalanceCheckActivity : MoreScreenActivity() {

    /** The card type the balance is asked for. */
    protected open val cardType = "ebt"

    /** The screen's title. */
    protected open val titleId = R.string.lbl_snap_ebt_balance_check

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance_check)
        moreToolbar(getString(titleId))
        findViewById<TextView>(R.id.check_balance)!!.apply {
            setBackgroundColor(Theme.primaryColor)
            setOnClickListener { checkBalance() }
        }
    }

    private fun checkBalance() {
        val number = findViewById<EditText>(R.id.card_number)!!
        val balance = findViewById<TextView>(R.id.balance)!!
        // An empty number shows the message and sends nothing.
        if (Validation.isEmptyWithMsg(this, number, getString(R.string.msg_enter_card_number))) return
        // The old balance is cleared first, so a failed check leaves no previous value on screen.
        balance.text = null
        hud = KProgressHUD.create(this).setLabel(getString(R.string.hud_checking_balance)).show()
        // Spaces are removed, e.g. 5077 1234 is sent as 50771234.
        val params = hashMapOf("card_number" to number.text.toString().replace(" ", ""))
        subscription = VelrivelService.service(VelrivelServicePayments.postBalanceCheck(this, cardType, params), { result ->
            Theme.hudDismiss(hud)
            // remaining_balance is shown as the server sends it, read as a string.
            balance.text = getString(R.string.lbl_balance_is, result.get("remaining_balance").asString)
        }) { error ->
            Theme.hudDismiss(hud)
            handleAlertDialog(error)
        }
    }
}

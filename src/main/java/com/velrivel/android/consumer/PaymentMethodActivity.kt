package com.velrivel.android.consumer

import android.os.Build
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.model.tags.Tag
import com.velrivel.android.consumer.model.useraddress.UserAddress
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.Validation
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD

/**
 * Adds a payment method of the chosen type (extra "payment_type", a Tag) to the user's account: the card and, when
 * the extra "velrivel.com.user.addresses" gives one, the default delivery address as the billing address. A saved
 * method ends the screen with RESULT_OK.
 */
class PaymentMethodActivity : MoreScreenActivity() {
    private var paymentType: Tag? = null
    private var address: UserAddress? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_method)
        paymentType = extra("payment_type", Tag::class.java)
        address = extra("velrivel.com.user.addresses", UserAddress::class.java)
        moreToolbar(getString(R.string.lbl_add_payment_method))
        findViewById<TextView>(R.id.payment_type_name)!!.text = paymentType?.name
        address?.let {
            findViewById<TextView>(R.id.billing_address)!!.text =
                listOf(it.address1, it.address2, it.city, it.state, it.postalCode).filter { s -> !s.isNullOrEmpty() }.joinToString(", ")
        }
        Preferences.getUserMeSessions(this)?.let { me ->
            findViewById<EditText>(R.id.billing_name)!!.setText(listOfNotNull(me.firstName, me.lastName).joinToString(" "))
        }
        findViewById<TextView>(R.id.save)!!.apply {
            setBackgroundColor(Theme.primaryColor)
            setOnClickListener { save() }
        }
    }

    private fun <T : android.os.Parcelable> extra(key: String, type: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= 33) intent.getParcelableExtra(key, type) else @Suppress("DEPRECATION") intent.getParcelableExtra(key)

    private fun text(id: Int) = findViewById<EditText>(id)!!.text.toString().trim()

    private fun save() {
        if (Validation.isEmptyWithMsg(this, findViewById<android.widget.EditText>(R.id.card_number), getString(R.string.msg_enter_card_number))) return
        val me = Preferences.getUserMeSessions(this) ?: return
        val params = HashMap<String, Any>()
        params["billing_name"] = text(R.id.billing_name)
        params["card_number"] = text(R.id.card_number).replace(" ", "")
        params["exp_month"] = text(R.id.exp_month)
        params["exp_year"] = text(R.id.exp_year)
        address?.let {
            params["billing_address_1"] = it.address1 ?: ""
            params["billing_address_2"] = it.address2 ?: ""
            params["billing_city"] = it.city ?: ""
            params["billing_state"] = it.state ?: ""
            params["billing_postal_code"] = it.postalCode ?: ""
        }
        hud = KProgressHUD.create(this).setLabel(getString(R.string.hud_saving_payment_method)).show()
        subscription = VelrivelService.service(
            VelrivelServiceUsers.postPaymentMethodsId(this, me.id, paymentType?.identifier, params), {
                Theme.hudDismiss(hud)
                setResult(RESULT_OK)
                finish()
            }) { error ->
            Theme.hudDismiss(hud)
            handleAlertDialog(error)
        }
    }
}

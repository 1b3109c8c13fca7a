package com.velrivel.android.consumer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.Validation
import com.velrivel.android.consumer.utils.color.AssetColorDrawable
import rx.Subscription

/**
 * Creates an account at the store the guest is shopping (name, e-mail, password); the server e-mails a code, which
 * the next screen (VerifyEmailActivity) asks for.
 */
class SignUpActivity : BaseActivity() {
    private var subscriptionCall: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        val submit = findViewById<Button>(R.id.submit)!!
        AssetColorDrawable.setButtonBackgroundDrawable(submit, Theme.primaryColor, Theme.primaryDarkColor)
        submit.setOnClickListener { submit() }
        findViewById<View>(R.id.dismiss)!!.setOnClickListener { finish() }
    }

    private fun submit() {
        val fields = linkedMapOf(
            "first_name" to (R.id.first_name to R.string.first_name), "last_name" to (R.id.last_name to R.string.last_name),
            "email" to (R.id.email to R.string.lbl_email), "password" to (R.id.password to R.string.password)
        )
        val params = HashMap<String, String>()
        for ((key, field) in fields) {
            val input = findViewById<EditText>(field.first)!!
            if (Validation.isEmptyWithMsg(this, input, getString(field.second) + " " + getString(R.string.is_required))) return
            params[key] = input.text.toString().trim()
        }
        if (Validation.isNotValidEmail(this, params["email"], getString(R.string.lbl_email))) return
        (Preferences.getUserStore(this)?.id ?: Preferences.getGuestSession(this)?.storeId)?.let { params["selected_store_id"] = it }
        hideSoftKeyboard()
        hud.setLabel(getString(R.string.hud_creating_account)).show()
        subscriptionCall?.unsubscribe()
        subscriptionCall = VelrivelService.service(VelrivelServiceUsers.createUser(this, params), {
            Theme.hudDismiss(hud)
            startActivity(Intent(this, VerifyEmailActivity::class.java)
                .putExtra("username", params["email"]).putExtra("password", params["password"]))
        }) {
            Theme.hudDismiss(hud)
            handleAlertDialog(it)
        }
    }

    override fun onDestroy() {
        subscriptionCall?.unsubscribe()
        Theme.hudDismiss(hud)
        super.onDestroy()
    }
}

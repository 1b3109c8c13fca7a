/*
 * Validates the form, then signs in. A "sign_out_required" error causes one new session token and
 * one more sign-in attempt. After sign-in, the previous session and the user's store are fetched
 * together. Only when both succeed are the session, user, guest flag and store saved and the main
 * screen opened. A single subscription field holds whichever request is running, and onDestroy
 * cancels it.
 */
package com.velrivel.android.consumer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.model.session.Session
import com.velrivel.android.consumer.model.store.Stores
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.Validation
import com.velrivel.android.consumer.utils.color.AssetColorDrawable
import rx.Subscription

/**
 * Sign-in with e-mail and password. The session is signed in as the user; then the session, the user and the
 * user's store are kept and the main screen opens. Links lead to the password reset and to sign-up.
 */
class LoginActivity : BaseActivity() {
    private lateinit var email: EditText
    private lateinit var password: EditText
    private var subscriptionCall: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        email = findViewById(R.id.email)!!
        password = findViewById(R.id.password)!!
        val login = findViewById<Button>(R.id.login)!!
        AssetColorDrawable.setButtonBackgroundDrawable(login, Theme.primaryColor, Theme.primaryDarkColor)
        login.setOnClickListener { submit() }
        findViewById<View>(R.id.forgot_password)!!.setOnClickListener { startActivity(Intent(this, ForgotPasswordActivity::class.java)) }
        findViewById<View>(R.id.signup)!!.setOnClickListener { startActivity(Intent(this, SignUpActivity::class.java)) }
        findViewById<View>(R.id.dismiss)!!.setOnClickListener { finish() }
    }

    private fun submit() {
        // The checks run in order, and the first failing one shows its message and stops the
        // submit.
        if (Validation.isEmptyWithMsg(this, email, getString(R.string.lbl_email) + " " + getString(R.string.is_required))) return
        if (Validation.isNotValidEmail(this, email.text, getString(R.string.lbl_email))) return
        if (Validation.isEmptyWithMsg(this, password, getString(R.string.password) + " " + getString(R.string.is_required))) return
        hideSoftKeyboard()
        hud.setLabel(getString(R.string.hud_signing_in)).show()
        // Passing true allows one recovery from a stale session.
        login(true)
    }

    /** A session that the server no longer knows (after a sign-out) is replaced once by a new one. */
    private fun login(retry: Boolean) {
        // The e-mail is trimmed but the password is sent exactly as typed.
        val params = hashMapOf("username" to email.text.toString().trim(), "password" to password.text.toString())
        // Any request still running from an earlier submit is cancelled first.
        subscriptionCall?.unsubscribe()
        subscriptionCall = VelrivelService.service(VelrivelServiceUsers.apiLogin(this, params), { me -> signedIn(me) }) {
            // Only the first attempt may recover. A second sign_out_required, or any other error,
            // dismisses the HUD and shows the alert.
            if (retry && it?.errorCode == "sign_out_required") {
                newSession()
            } else {
                Theme.hudDismiss(hud)
                handleAlertDialog(it)
            }
        }
    }

    private fun newSession() {
        subscriptionCall = VelrivelService.service(VelrivelServiceSessions.apiCreateSession(this), { session ->
            Preferences.setToken(this, session.token)
            login(false)
        }) {
            Theme.hudDismiss(hud)
            handleAlertDialog(it)
        }
    }

    private fun signedIn(me: Me) {
        // The store id is the user's selected store, else the saved store, else empty.
        val storeId = me.selectedStoreId ?: Preferences.getUserStore(this)?.id ?: ""
        // The zip answers only when both requests succeed. A failure in either one goes to the
        // error branch.
        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
            VelrivelServiceSessions.getPreviousSession(this, Preferences.getToken(this)),
            VelrivelServiceStores.getStoreById(this, storeId), { result ->
                Theme.hudDismiss(hud)
                Preferences.setSession(this, result.object1 as Session)
                Preferences.setUserMeSessions(this, me)
                Preferences.setGuestLogin(this, false)
                (result.object2 as Stores).items?.firstOrNull()?.let { Preferences.setUserStore(this, it) }
                // The main screen opens on a new, cleared task, so earlier guest screens are not
                // kept behind it.
                startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }) {
            Theme.hudDismiss(hud)
            // The raw throwable is converted into the error shape that handleAlertDialog takes.
            handleAlertDialog(AlertDialogs.throwableToResponseError(it))
        }
    }

    override fun onDestroy() {
        subscriptionCall?.unsubscribe()
        Theme.hudDismiss(hud)
        super.onDestroy()
    }
}

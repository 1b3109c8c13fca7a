/*
 * Shows the user's referral code and usage counts, lets them copy the code or a sign-up link to
 * the clipboard, and lets them email the code to a recipient. onCreateView reads the stored store
 * configuration and session user, then prepareViewTheme shows a progress HUD, styles and wires the
 * three buttons, fills the label and description from the configuration given to newInstance, and
 * starts the network load. The one subscriptionCall field is shared by the initial load and the
 * email request; each new request unsubscribes the previous one, and onDestroyView unsubscribes
 * the last. Failures from either request go through handleError, which defers to AccountActivity
 * when that is the host.
 */
package com.velrivel.android.consumer.fragments.referal

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.velrivel.android.consumer.AccountActivity
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.response.TwoResponse
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.databinding.DialogEmailToBinding
import com.velrivel.android.consumer.databinding.FragmentReferalBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.error.ResponseError
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.model.user.Referral
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.Validation
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import rx.Observable
import rx.Subscription

class ReferralFragment : Fragment() {
    /**
     * Holds the hosting activity weakly; every use goes through get(), and most callers return
     * early when it yields null.
     */
    private var mContext: WeakReference<Context?>? = null

    private var storeConfiguration: Configuration? = null

    private var subscriptionCall: Subscription? = null

    private var hud: KProgressHUD? = null

    private var user: Me? = null

    private lateinit var binding: FragmentReferalBinding

    /**
     * Set only by newInstance; when it is null, updateReferralInfo leaves the layout's own label
     * and description texts.
     */
    private var spcReferrals: ServiceProviderConfigurations? = null
    private var referral: Referral? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // activity can be null at this point, and the Preferences reads below then receive a null
        // context.
        mContext = WeakReference(activity)
        binding = FragmentReferalBinding.inflate(layoutInflater)
        storeConfiguration = Preferences.getStoreConfiguration(mContext?.get())
        user = Preferences.getUserMeSessions(mContext?.get())

        prepareViewTheme()
        return binding.root
    }

    /**
     * The HUD is created before setUp so that setUp's success and error callbacks both have a hud
     * to dismiss.
     */
    fun prepareViewTheme() {
        hud = KProgressHUD.create(mContext?.get())
            .setLabel(resources.getString(R.string.hud_getting_referral_info)).show()
        setTheme()
        updateReferralInfo()
        setUp()
    }

    private fun setTheme() {
        val color = Theme.primaryColor
        binding.btnCopyReferralCode.setTextColor(color)
        binding.btnCopyReferralLink.setTextColor(color)
        binding.btnEmailCode.setTextColor(color)

        binding.btnCopyReferralCode.setOnClickListener { this.copyReferralCode() }
        binding.btnCopyReferralLink.setOnClickListener { this.copyReferralLink() }
        binding.btnEmailCode.setOnClickListener { this.emailCode() }

        binding.btnCopyReferralCode.contentDescription =
            resources.getString(R.string.btn_copy_referral_code)
        binding.btnCopyReferralLink.contentDescription =
            resources.getString(R.string.btn_copy_referral_link)
        binding.btnEmailCode.contentDescription = resources.getString(R.string.email_code)
    }

    private fun updateReferralInfo() {
        // Reads the "config" object of the first configuration item; a missing item, JSON or
        // object anywhere in the chain skips both fields. An empty name or description keeps the
        // existing text, so a config with a name "Invite friends" and an empty description changes
        // only the label.
        spcReferrals?.items?.firstOrNull()?.json?.getAsJsonObject(CONFIG)?.let { config ->
            config[NAME]?.asString?.let {
                if (DataHelper.isNullOrEmpty(it)) {
                    return@let
                }
                binding.referralLabel.text = it
            }
            config[DESCRIPTION]?.asString?.let {
                if (DataHelper.isNullOrEmpty(it)) {
                    return@let
                }
                binding.referralDescription.text = it
            }
        }
    }

    private fun setUp() {
        // Without a context no request is made.
        val context = mContext?.get() ?: return
        // Cancels an earlier request so that two results never race to write the same views.
        subscriptionCall?.unsubscribe()

        val referralCodeApiCall: Observable<Me> = VelrivelServiceUsers.postReferralCode(context)
        val referralInfoApiCall: Observable<Referral> = VelrivelServiceUsers.getReferral(context)

        // Both calls are zipped, so the success block runs once with both results: object1 holds
        // the code call's Me and object2 holds the Referral. user is replaced by the server's Me,
        // so later email requests use the code returned here.
        subscriptionCall =
            NetworkRequest.asyncZipTaskForTwo(referralCodeApiCall, referralInfoApiCall, { it: TwoResponse<*, *> ->
                user = it.object1 as Me?
                referral = it.object2 as Referral?

                binding.referralCode.text = user?.referralCode
                binding.usedRewardCount.text = referral?.usedRewardCount
                binding.referralCount.text = referral?.referralCount

                Theme.hudDismiss(hud)
            }) { error -> handleError(AlertDialogs.throwableToResponseError(error)) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops pending callbacks from writing to binding after the view is gone.
        subscriptionCall?.unsubscribe()
    }

    private fun copyReferralCode() {
        val clipboard =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val label: CharSequence = resources.getString(R.string.lbl_referral_code)
        // Copies whatever the view shows, which stays at the layout's text until setUp's success
        // block fills it.
        val text: CharSequence = binding.referralCode.text
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        // errorDialog serves as a general message dialog, and here it shows the confirmation.
        errorDialog(resources.getString(R.string.lbl_referral_code_copied))
    }

    private fun copyReferralLink() {
        // Keeps the scheme and host of the store's mobile URL stored under the PRIVACY_POLICY
        // identifier, replaces its path with /my-account/, keeps any existing query, and appends
        // create=true plus the referral_code parameter taken from the displayed code.
        storeConfiguration?.getMobileUrlByIdentifier(PRIVACY_POLICY)?.let { url ->
            try {
                val copyText: CharSequence = Uri.parse(url.url)
                    .buildUpon()
                    .path("/my-account/")
                    .appendQueryParameter("create", "true")
                    .appendQueryParameter(REFERRAL_CODE, binding.referralCode.text.toString())
                    .build()
                    .toString()
                copyToClipboard(copyText, resources.getString(R.string.lbl_referral_code))
                errorDialog(resources.getString(R.string.lbl_referral_link_copied))
            } catch (e: MalformedURLException) {
                errorDialog(resources.getString(R.string.err_failed_copying_referral))
            } catch (e: Exception) {
                errorDialog(resources.getString(R.string.err_failed_copying_referral))
            }
        } ?: run {
            errorDialog(resources.getString(R.string.err_failed_to_get_url))
        }
    }

    /**
     * Does nothing when the context is gone. The default label applies only when the caller passes
     * none.
     */
    private fun copyToClipboard(text: CharSequence, label: CharSequence = "Copied text") {
        val context = mContext?.get() ?: return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    private fun emailCode() {
        val context = mContext?.get() ?: return
        val resources = context.resources ?: return
        // Emailing needs a loaded user, because the request uses its referral code and id.
        if (user == null) return
        val builder = AlertDialog.Builder(context)
        val dialogLayout = DialogEmailToBinding.inflate(LayoutInflater.from(context))

        dialogLayout.title.setBackgroundColor(Theme.grayDarkerColor)
        dialogLayout.title.text = context.getString(R.string.dialog_email_referral_title)
        val emailInput: TextInputEditText = dialogLayout.recipientEmailAddress
        val nameInput: TextInputEditText = dialogLayout.recipientName

        builder.setView(dialogLayout.root)
        builder.setCancelable(false)
        // Send passes the two inputs and the dialog to emailReferralCode, which decides whether a
        // request is made.
        builder.setPositiveButton(resources.getString(R.string.txt_btn_send)) { dialog, _ ->
            emailReferralCode(nameInput, emailInput, dialog)
        }
        builder.setNegativeButton(resources.getString(R.string.cancel)) { dialog, _ ->
            dialog.cancel()
        }

        val dialog = builder.create()
        // The button colours are set on show, since getButton returns the buttons only once the
        // dialog has been created.
        dialog.setOnShowListener {
            val color = Theme.primaryColor
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color)
        }
        dialog.show()
    }

    private fun emailReferralCode(
        nameInput: TextInputEditText,
        emailInput: TextInputEditText,
        dialog: DialogInterface
    ) {

        // Starts from the base map that ParamsKt supplies and adds the referral code, the
        // recipient name and, after validation, the recipient email.
        val params: HashMap<String, String> = ParamsKt().params
        params[REFERRAL_CODE] = user?.referralCode.toString()
        params[TO_NAME] = nameInput.editableText.toString()

        val recipientEmail = emailInput.editableText.toString().trim()
        // A blank email ends quietly with no request. An email that Validation rejects also stops
        // here, and Validation receives the hint string to report.
        if (recipientEmail.isBlank()) return
        val context = mContext?.get()
        if (Validation.isNotValidEmail(context, recipientEmail, getString(R.string.hint_email_required))) {
            return
        }
        params[TO_EMAIL] = recipientEmail

        // Reuses the HUD from the initial load with a new label, and shows it only while the
        // activity is not finishing.
        hud?.setLabel(resources.getString(R.string.hud_emailing_referral))
        if (!requireActivity().isFinishing) hud?.show()
        // Also cancels the initial load if it is still pending, so its results are dropped.
        subscriptionCall?.unsubscribe()

        val hqApiCall: Observable<JsonObject> =
            VelrivelServiceUsers.emailReferralCode(mContext?.get(), params, user?.id)

        // On success the HUD is dismissed, and if the activity is still alive the email dialog
        // closes and a confirmation appears.
        subscriptionCall = VelrivelService.service(hqApiCall, { _: JsonObject ->
            Theme.hudDismiss(hud)
            if (!requireActivity().isFinishing) {
                dialog.dismiss()
                errorDialog(resources.getString(R.string.msg_email_sent))
            }
        }) { error -> handleError(error) }
    }

    private fun handleError(responseError: ResponseError?) {
        // The HUD is dismissed before the error is reported, whichever request failed.
        Theme.hudDismiss(hud)
        if (activity is AccountActivity) {
            (activity as AccountActivity).handleAlertDialog(responseError)
        } else {
            // Falls back to a generic message when the error is null or carries no message.
            val message: String = responseError?.message ?: resources.getString(R.string.err_failed_to_get_url)
            errorDialog(message)
        }
    }

    private fun errorDialog(message: String) {
        // Shows nothing when the context has already been released.
        mContext?.get()?.let { AlertDialogs.simpleErrorDialog(it, message).show() }
    }

    companion object {
        private const val PRIVACY_POLICY = "privacyPolicy"
        private const val REFERRAL_CODE = "referral_code"
        private const val TO_NAME = "to_name"
        private const val TO_EMAIL = "to_email"
        private const val NAME = "name"
        private const val DESCRIPTION = "description"
        private const val CONFIG = "config"

        @JvmStatic
        fun newInstance(spcReferrals: ServiceProviderConfigurations?): ReferralFragment {
            val fragment = ReferralFragment()
            fragment.spcReferrals = spcReferrals
            return fragment
        }
    }
}

/*
 * Fills the account form from the stored session user and sends its values to the users service on
 * save. onCreateView binds the form and wires the save and refer-a-friend buttons. save checks the
 * first name and e-mail, adds the password fields only when a new password is typed and matches
 * its repeat, then shows a HUD while the update runs. On success the returned user becomes the
 * stored session user and the password fields are cleared. On failure the error goes to the
 * hosting BaseActivity. The binding, request and HUD are released in onDestroyView.
 */
package com.velrivel.android.consumer.fragments.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velrivel.android.consumer.BaseActivity
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.databinding.ContentEditUserSettingsBinding
import com.velrivel.android.consumer.fragments.referal.ReferralFragment
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.Validation
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import rx.Subscription

/**
 * The signed-in user's account settings (name, e-mail, phone, password), saved through the users service; the saved
 * user replaces the one kept in the preferences. "Refer a friend" shows ReferralFragment in its place.
 */
class AccountFragment : Fragment() {
    private var binding: ContentEditUserSettingsBinding? = null
    private var subscription: Subscription? = null
    private var hud: KProgressHUD? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ContentEditUserSettingsBinding.inflate(inflater, container, false)
        this.binding = binding
        // With no stored session user the fields start empty.
        Preferences.getUserMeSessions(requireContext())?.let { me ->
            binding.firstName.setText(me.firstName)
            binding.lastName.setText(me.lastName)
            binding.email.setText(me.email)
            binding.phoneNumber.setText(me.phone)
        }
        binding.save.setBackgroundColor(Theme.primaryColor)
        binding.save.setOnClickListener { save() }
        binding.root.findViewById<View>(R.id.refer_a_friend).setOnClickListener {
            // The referral screen replaces the form in the l_account container and is added to the
            // back stack, so back returns to the form.
            parentFragmentManager.beginTransaction().replace(R.id.l_account, ReferralFragment.newInstance(null)).addToBackStack(null).commit()
        }
        return binding.root
    }

    private fun save() {
        // Uses a local copy of the binding so the request callback below keeps working with the
        // same views.
        val binding = binding ?: return
        val context = requireContext()
        // A true result from either check ends the save before any request is made.
        if (Validation.isEmptyWithMsg(context, binding.firstName, getString(R.string.msg_enter_first_name))) return
        if (Validation.isNotValidEmail(context, binding.email.text, getString(R.string.lbl_email))) return
        // Profile values are trimmed; passwords below are sent exactly as typed.
        val params = HashMap<String, Any>()
        params["first_name"] = binding.firstName.text.toString().trim()
        params["last_name"] = binding.lastName.text.toString().trim()
        params["email"] = binding.email.text.toString().trim()
        params["phone"] = binding.phoneNumber.text.toString().trim()
        val password = binding.newPassword.text.toString()
        // An empty new password leaves both password keys out, so only the profile changes. For
        // example, typing "abc" and then "abd" shows the mismatch dialog and sends nothing.
        if (password.isNotEmpty()) {
            if (password != binding.reEnterPassword.text.toString()) {
                AlertDialogs.simpleErrorDialog(context, getString(R.string.msg_passwords_do_not_match)).show()
                return
            }
            params["old_password"] = binding.oldPassword.text.toString()
            params["password"] = password
        }
        hud = KProgressHUD.create(context).setLabel(getString(R.string.hud_saving_account)).show()
        // On failure, a host that is not a BaseActivity shows nothing beyond dismissing the HUD.
        subscription = VelrivelService.service(VelrivelServiceUsers.updateUser(context, params), { me ->
            Theme.hudDismiss(hud)
            Preferences.setUserMeSessions(context, me)
            // Clearing the password fields means a later save does not send the password change
            // again.
            binding.oldPassword.text = null
            binding.newPassword.text = null
            binding.reEnterPassword.text = null
            AlertDialogs.showToast(context, getString(R.string.msg_account_saved))
        }) { error ->
            Theme.hudDismiss(hud)
            (activity as? BaseActivity)?.handleAlertDialog(error)
        }
    }

    /**
     * The request is cancelled and the HUD dismissed before the binding is dropped.
     */
    override fun onDestroyView() {
        subscription?.unsubscribe()
        Theme.hudDismiss(hud)
        binding = null
        super.onDestroyView()
    }
}

/*
 * Shows the user's saved store and lets them open its details or choose another store.
 * onCreateView reads the store and its configuration from Preferences, then onViewCreated calls
 * init. init takes the selectable store list from Preferences or, failing that, from the service
 * (caching it), before prepareViewTheme fills the views and wires both buttons. Both buttons start
 * activities through one shared result launcher; a RESULT_OK reply flagged store_selected reopens
 * MainActivity and finishes the host activity.
 */
package com.velrivel.android.consumer.fragments.store

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

import com.velrivel.android.consumer.LocationDetailsActivity
import com.velrivel.android.consumer.LocationsActivity
import com.velrivel.android.consumer.MainActivity
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.databinding.FragmentStoreBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.events.StoresEvent
import com.velrivel.android.consumer.model.store.Store
import com.velrivel.android.consumer.model.store.Stores
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme

import org.greenrobot.eventbus.EventBus

class StoreFragment : Fragment() {
    private lateinit var binding: FragmentStoreBinding
    private lateinit var store: Store
    private lateinit var storeConfiguration: Configuration
    private var stores: Stores? = null
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches STARTED. It handles results from both LocationsActivity and
     * LocationDetailsActivity.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                result.data?.let {
                    if (it.getBooleanExtra(EXTRA_STORE_SELECTED, false)) {
                        val intent = Intent(requireContext(), MainActivity::class.java).apply {
                            // With SINGLE_TOP, a MainActivity already at the top of the task
                            // receives the intent instead of a second copy being created.
                            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        }
                        startActivity(intent)
                        requireActivity().finish()
                    }
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentStoreBinding.inflate(inflater, container, false)
        // These lateinit fields are read by prepareViewTheme and editStore, so those must only run
        // after onCreateView.
        store = Preferences.getUserStore(requireContext())
        storeConfiguration = Preferences.getStoreConfiguration(requireContext())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun prepareViewTheme() {
        // Walks modules.checkout.modules.profile.disableStoreList. Any missing level gives null,
        // which falls back to false, so the list stays allowed.
        val json = storeConfiguration.json
        val modulesObj = json?.getAsJsonObject("modules")
        val checkoutObj = modulesObj?.getAsJsonObject("checkout")
        val checkoutModulesObj = checkoutObj?.getAsJsonObject("modules")
        val profileObj = checkoutModulesObj?.getAsJsonObject("profile")
        val disableStoreListElement = profileObj?.get("disableStoreList")
        val disableStoreList = disableStoreListElement?.asBoolean ?: false
        // Elvis binds tighter than >, so this is (size ?: 0) > 1. Null stores gives 0 > 1, so the
        // section is GONE. Two stores with the flag unset makes it VISIBLE.
        if (!disableStoreList && stores?.items?.size ?: 0 > 1) {
            binding.lStores.visibility = View.VISIBLE
        } else {
            binding.lStores.visibility = View.GONE
        }
        binding.storeDetailsBtn.setTextColor(Theme.primaryColor)
        binding.storeChangeBtn.setTextColor(Theme.primaryColor)
        binding.storeChangeBtn.setOnClickListener { editStore() }
        binding.storeDetailsBtn.setOnClickListener { viewStoreDetails(store) }
        setStoreField(binding.storeName, store.name)
        setStoreField(binding.storeAddress, store.address0)
        setStoreField(binding.storeAddress1, store.address1)
        setStoreField(binding.storeAddress2, store.address2)
        // The suffixes are added before setStoreField checks the value, so the check sees the
        // combined text.
        setStoreField(binding.storeCity, store.city + ", ")
        setStoreField(binding.storeState, store.state + " ")
        setStoreField(binding.storeZip, store.postalCode)
    }

    private fun setStoreField(textView: TextView?, value: String?) {
        var value = value
        // Null or empty values leave the TextView untouched. The method only ever shows views and
        // never hides them, so unset fields keep their layout visibility.
        value = if (DataHelper.isNullOrEmpty(value)) null else value
        if (value != null) {
            textView?.visibility = View.VISIBLE
            textView?.text = value
        }
    }

    private fun createLocationsIntent(
        selectedstoreid: String? = "",
        store: Store? = null,
    ): Intent {
        val intent = Intent(requireContext(), LocationsActivity::class.java)
            // Only null skips this extra, so the default "" is still sent. editStore passes just
            // the id, leaving the store extra out.
            selectedstoreid?.let { id -> intent.putExtra("selectedstoreid", id) }
            // The cast picks the Parcelable overload of putExtra.
            store?.let {selectedStore -> intent.putExtra("store", selectedStore as Parcelable)
            }
        return intent
    }

    private fun editStore() {
        activityResultLauncher.launch(createLocationsIntent(store.id))
    }

    private fun viewStoreDetails(store: Store) {
        // Posted sticky so the started activity can still read the list after subscribing. stores
        // may still be null if the service call is pending.
        val storesEvent = StoresEvent(stores)
        EventBus.getDefault().postSticky(storesEvent)
        val intent = Intent(requireContext(), LocationDetailsActivity::class.java).apply {
            putExtra("store", store)
        }
        activityResultLauncher.launch(intent)
    }

    private fun init() {
        if (Preferences.getSelectableStores(requireContext()) != null) {
            stores = Preferences.getSelectableStores(requireContext())
            prepareViewTheme()
        } else {
            val service = VelrivelServiceStores.getSelectableStores(requireContext())
            VelrivelService.service(service, { stores ->
                if (isAdded && view != null) {
                    this.stores = stores
                    Preferences.setSelectableStores(requireContext(), stores)
                    prepareViewTheme()
                }
            }, { responseError ->
                if (isAdded && responseError.errorMessage != null) {
                    AlertDialogs.simpleErrorDialog(requireContext(), responseError.errorMessage)
                        .show()
                }
            })
        }
    }

    companion object {
        private const val EXTRA_STORE_SELECTED = "store_selected"

        /**
         * Lets Java callers use StoreFragment.newInstance() without going through Companion.
         */
        @JvmStatic
        fun newInstance(): StoreFragment {
            return StoreFragment()
        }
    }
}

/*
 * Loads in-store offers and shows them in a vertical list, or a no-results message when there is
 * nothing to show. onCreateView inflates the binding, reads the saved configuration and store,
 * prepares the list and pull-to-refresh, then calls setUpView unless a load has already started
 * for this view. setUpView picks a source: guest logins get an Observable of just null, and any
 * other user gets the offers service call. VelrivelService.service then routes the outcome to
 * handleResponse or handleError, and both of them dismiss the progress HUD. subscriptionCall and
 * isSetupViewDisplayed tie each load to the lifetime of the current view.
 */
package com.velrivel.android.consumer.fragments.offers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.velrivel.android.consumer.MainActivity
import com.velrivel.android.consumer.adapter.InStoreOffersAdapter
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceOffers
import com.velrivel.android.consumer.databinding.FragmentInStoreOffersBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.model.error.ResponseError
import com.velrivel.android.consumer.model.store.Store
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.lang.ref.WeakReference
import rx.Observable
import rx.Subscription

/**
 * @brief Class to set up In Store offers page
 */
class InStoreOffersFragment : Fragment() {

    /**
     * Holds the running request so that onDestroyView, or the next refresh, can unsubscribe it.
     */
    private var subscriptionCall: Subscription? = null

    private lateinit var binding: FragmentInStoreOffersBinding
    private var hud: KProgressHUD? = null
    private var storeConfiguration: Configuration? = null
    private var store: Store? = null
    /**
     * Becomes true once a load starts for the current view, and onDestroyView clears it.
     */
    private var isSetupViewDisplayed = false
    /**
     * Held weakly, so the RecyclerView's own adapter field is what keeps the adapter alive.
     */
    private var adapter: WeakReference<InStoreOffersAdapter>? = null

    // MARK: - Lifecycle Methods
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentInStoreOffersBinding.inflate(inflater, container, false)
        
        // Initialize components
        initializeComponents()
        setupRecyclerView()
        setupSwipeRefresh()
        
        // Set up view
        if (!isSetupViewDisplayed) {
            setUpView()
        }
        
        return binding.root
    }

    override fun onDestroyView() {
        subscriptionCall?.unsubscribe()
        isSetupViewDisplayed = false
        super.onDestroyView()
    }

    // MARK: - Setup Methods
    private fun initializeComponents() {
        storeConfiguration = Preferences.getStoreConfiguration(requireContext())
        store = Preferences.getUserStore(requireContext())
        hud = KProgressHUD.create(requireContext())
        // Built with only a context; setUpRecycleViewGrid later swaps in an adapter built from the
        // response items.
        adapter = WeakReference(InStoreOffersAdapter(requireContext()))
    }

    private fun setupRecyclerView() {
        val mLayoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        binding.offersView.layoutManager = mLayoutManager
        
        // Disable change animations
     (binding.offersView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // Turns off nested scrolling so a scrolling parent handles the gestures instead of this
        // list.
        binding.offersView.isNestedScrollingEnabled = false
        binding.offersView.adapter = adapter?.get()
    }

    private fun setupSwipeRefresh() {
        binding.swipeContainer.setOnRefreshListener {
            // Clears the swipe spinner at once, because the HUD shown by setUpView reports
            // progress instead.
            binding.swipeContainer.isRefreshing = false
            setUpView()
        }
    }

    private fun setUpView() {
        // A guest login skips the network, and a null response makes handleResponse show the
        // no-results view.
        val observable: Observable<JsonObject?> = if (Preferences.getGuestLogin(requireContext())) {
            Observable.just(null)
        } else {
            VelrivelServiceOffers.getInStoreOffers(requireContext())
        }

        hud?.apply {
            setLabel("Loading...")
            show()
        }

        // The returned subscription is kept so onDestroyView can unsubscribe it; each refresh
        // unsubscribes the earlier call before replacing it.
        subscriptionCall?.unsubscribe()
        subscriptionCall = VelrivelService.service(observable, { handleResponse(it) }, { handleError(it) })
        // Set as soon as the request starts, not when it succeeds; onDestroyView clears it so a
        // recreated view loads again.
        isSetupViewDisplayed = true
    }

    private fun handleResponse(response: JsonObject?) {
        Theme.hudDismiss(hud)
        response?.let { 
            // With Gson, a missing "items" member gives null, so both a missing array and a
            // response like {"items": []} of size 0 end in the no-results branch.
            val items = it.getAsJsonArray("items")
            if (items != null && items.size() > 0) {
                binding.noResults.visibility = View.GONE
                setUpRecycleViewGrid(items)
            } else {
                binding.noResults.visibility = View.VISIBLE
            }
        } ?: run {
            binding.noResults.visibility = View.VISIBLE
        }
    }

    private fun handleError(error: ResponseError) {
        Theme.hudDismiss(hud)
        val context = requireContext()
        // MainActivity hosts use their own alert handling, and any other host gets a simple error
        // dialog.
        if (activity is MainActivity) {
            (activity as MainActivity).handleAlertDialog(error)
        } else {
            AlertDialogs.simpleErrorDialog(
                context,
                AlertDialogs.throwableToResponseError(error).errorMessage
            ).show()
        }
    }

    private fun setUpRecycleViewGrid(response: JsonArray) {
        // Each non-empty response creates a new adapter instead of updating the old one in place.
        val offersAdapter = InStoreOffersAdapter(requireContext(), response)
        adapter = WeakReference(offersAdapter)
        binding.offersView.adapter = offersAdapter
        adapter?.get()?.notifyDataSetChanged()
    }

    companion object {
        /**
         * Takes no arguments, because the fragment reads everything it needs from Preferences when
         * its view is created.
         */
        fun newInstance(): InStoreOffersFragment {
            val fragment = InStoreOffersFragment()
            return fragment
        }
    }
}

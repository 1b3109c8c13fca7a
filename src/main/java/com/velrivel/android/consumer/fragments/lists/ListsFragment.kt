/*
 * Lists the shopping lists of the current store as rows, taken from the fragment's arguments when
 * given and otherwise requested from the server for the user's store or the guest's chosen store.
 * show() moves the active list to the front, keeps the lists and rebuilds every row. Tapping a row
 * makes that list active and last used, then opens the list screen. The list that screen returns
 * replaces the entry with the same id, and the rows are drawn again. Naming a list in the dialog
 * creates or updates it on the server, and the lists are then loaded again.
 */
package com.velrivel.android.consumer.fragments.lists

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.velrivel.android.consumer.BaseActivity
import com.velrivel.android.consumer.ListDetailsActivity
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import rx.Subscription

/**
 * The user's shopping lists in the store, each with its item count and total. A list opens in the list screen and
 * becomes the active list (the cart). In its own screen (fromActivity) lists can be made; outside the reorder tab
 * (reorder) they can be renamed.
 */
class ListsFragment : Fragment() {
    /** The lists as last loaded, the active one first. */
    var shoppingLists: ShoppingLists? = null
        /**
         * Other classes can read the lists, but only show() replaces them.
         */
        private set
    /**
     * Holds the latest load or save request, so onDestroyView can cancel it.
     */
    private var subscription: Subscription? = null
    /**
     * The container that show() fills. It is null before onCreateView and after onDestroyView;
     * show() then only keeps the lists.
     */
    private var rows: LinearLayout? = null
    /**
     * Stays empty when no user store or guest store is saved, and load() then makes no request.
     */
    private var storeId = ""

    /** The list screen gives back the list as it left it. */
    private val listLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val list = result.data?.getParcelableExtra<ShoppingList>("list")
        // The returned list is matched to an entry by id. A list with an unknown id is not added,
        // but the rows are still rebuilt.
        val lists = shoppingLists
        if (list != null && lists != null) {
            val at = lists.items.indexOfFirst { it.id == list.id }
            if (at >= 0) lists.items[at] = list
            show(lists)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_lists, container, false)
        // get is the extension defined below, which throws when the view id is missing from the
        // layout.
        rows = view.get(R.id.lists)
        // The signed-in user's store is used before the guest's chosen store.
        storeId = (Preferences.getUserStore(context) ?: Preferences.getGuestSelectedStore(context))?.id ?: ""
        val newList = view.get<TextView>(R.id.btn_new_list)
        newList.setBackgroundColor(Theme.primaryColor)
        // Lists can be created only when the fragment was opened with fromActivity set.
        newList.visibility = if (requireArguments().getBoolean("fromActivity")) View.VISIBLE else View.GONE
        newList.setOnClickListener { askName(null) }
        val given = requireArguments().getParcelable<ShoppingLists>("fragment.shopping.lists")
        // Lists handed in with the fragment are shown without a first request.
        if (given != null) show(given) else load()
        return view
    }

    private fun load() {
        // With no store, no request is made and the container stays empty.
        if (DataHelper.isNullOrEmpty(storeId)) return
        // On success the lists are shown. On failure an alert is shown, but only when the host
        // activity is a BaseActivity.
        subscription = VelrivelService.service(VelrivelServiceLists.getShoppingLists(context, storeId), { lists: ShoppingLists -> show(lists) }) {
            (activity as? BaseActivity)?.handleAlertDialog(it)
        }
    }

    private fun show(lists: ShoppingLists) {
        // The active list is removed and put back at index 0. For example, lists A, B and C with B
        // active become B, A and C.
        DataHelper.getActiveShoppingList(context, lists)?.let { active ->
            lists.items.remove(active)
            lists.items.add(0, active)
        }
        // The lists are kept even when there is no view, so that listLauncher can still patch them
        // later.
        shoppingLists = lists
        val rows = rows ?: return
        // Every call rebuilds all rows from scratch.
        rows.removeAllViews()
        val reorder = requireArguments().getBoolean("reorder")
        for (list in lists.items) {
            val row = layoutInflater.inflate(R.layout.list_row, rows, false)
            row.get<TextView>(R.id.name).text = list.name
            // A missing item count is shown as 0, and a missing total as empty text.
            row.get<TextView>(R.id.details).text = getString(R.string.list_details, list.totalItemQuantity ?: 0, list.orderTotal ?: "")
            val rename = row.get<TextView>(R.id.rename)
            // The rename action is hidden when the fragment was opened with reorder set.
            rename.visibility = if (reorder) View.GONE else View.VISIBLE
            rename.setOnClickListener { askName(list) }
            row.setOnClickListener { open(list) }
            rows.addView(row)
        }
    }

    private fun open(list: ShoppingList) {
        // The tapped list is saved as active before the screen opens, so the next show() puts it
        // first.
        Preferences.setActiveListId(context, list.id)
        Preferences.setLastUsedList(context, list)
        // The screen is opened through listLauncher, so the list it returns comes back to this
        // fragment.
        listLauncher.launch(Intent(context, ListDetailsActivity::class.java).putExtra("list", list))
    }

    /** Asks for a name: a new list's, or the list's new one. */
    private fun askName(list: ShoppingList?) {
        val name = EditText(context)
        // The field starts with the current name when renaming, and empty for a new list.
        name.setText(list?.name ?: "")
        AlertDialog.Builder(context).setTitle(if (list == null) R.string.list_new else R.string.list_rename).setView(name)
            .setPositiveButton(R.string.list_save) { _, _ -> save(list, name.text.toString().trim()) }
            .setNegativeButton(R.string.list_cancel, null).show()
    }

    private fun save(list: ShoppingList?, name: String) {
        // A blank name (askName has already trimmed it) makes no request.
        if (name.isEmpty()) return
        val values = hashMapOf("name" to name, "store_id" to storeId)
        // A null list means a new list is posted. Otherwise the existing list is updated by its
        // id.
        val request = if (list == null) VelrivelServiceLists.postShoppingLists(context, values) else VelrivelServiceLists.updateShoppingLists(context, values, list.id)
        // The response is ignored, and the lists are loaded again so the rows show what the server
        // holds.
        subscription = VelrivelService.service(request, { _: ShoppingList? -> load() }) { (activity as? BaseActivity)?.handleAlertDialog(it) }
    }

    /**
     * The non-null assertion throws when the id is not found in the view.
     */
    private fun <T : View> View.get(id: Int): T = findViewById<T>(id)!!

    override fun onDestroyView() {
        // The request is cancelled and the container dropped. A later show(), for example from the
        // list screen's result, then only keeps the lists.
        subscription?.unsubscribe()
        rows = null
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(reorder: Boolean, fromActivity: Boolean, shoppingLists: ShoppingLists?): ListsFragment {
            // The three values become arguments under the keys that onCreateView and show() read
            // back.
            val fragment = ListsFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("reorder", reorder)
                putBoolean("fromActivity", fromActivity)
                putParcelable("fragment.shopping.lists", shoppingLists)
            }
            return fragment
        }
    }
}

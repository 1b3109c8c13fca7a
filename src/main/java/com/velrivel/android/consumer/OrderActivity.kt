package com.velrivel.android.consumer

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelServiceChats
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.chat.ChatDetail
import com.velrivel.android.consumer.model.chat.ChatDetails
import com.velrivel.android.consumer.model.orders.Order
import com.velrivel.android.consumer.model.orders.OrderStatuses
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.utils.Theme
import rx.Subscription

/**
 * One order ("order" extra): its status, store, fulfilment, slot and total, with its items, the curbside check-in
 * (when the store configures one and the order is still open) and the chat about it (when there is one).
 */
class OrderActivity : BaseActivity() {
    private var order: Order? = null
    private var fromOrderReview = false
    private var checkInSpc: String? = null
    private var chat: ChatDetail? = null
    private var subscription: Subscription? = null
    private val reloadLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { load() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        order = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra("order", Order::class.java)
        else @Suppress("DEPRECATION") intent.getParcelableExtra("order")
        fromOrderReview = intent.getBooleanExtra("from_order_review", false)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.toolbar_title)!!.text = getString(R.string.lbl_order_with_hash) + (order?.id ?: "")
        for (id in intArrayOf(R.id.btn_view_items, R.id.btn_check_in, R.id.btn_chat)) findViewById<Button>(id)!!.setBackgroundColor(Theme.primaryColor)
        findViewById<Button>(R.id.btn_view_items)!!.setOnClickListener {
            reloadLauncher.launch(Intent(this, OrderItemsActivity::class.java).putExtra("order", order).putExtra("from_order_review", fromOrderReview))
        }
        findViewById<Button>(R.id.btn_check_in)!!.setOnClickListener {
            reloadLauncher.launch(Intent(this, CheckInActivity::class.java).putExtra("order_id", order?.id).putExtra("order", order)
                .putExtra("spc.deserializer", checkInSpc).putExtra("product.detail.type", order?.json?.getAsJsonObject("checkin")?.toString()))
        }
        findViewById<Button>(R.id.btn_chat)!!.setOnClickListener { chat?.let { getOrderDetailAndRedirectToChat(order!!.id, it) } }
        load()
    }

    /** The order, the status names, the check-in configuration of its store and fulfilment, and the user's chats. */
    private fun load() {
        val order = order ?: return
        hud.setLabel(getString(R.string.hud_loading_order))
        if (!isFinishing) hud.show()
        subscription?.unsubscribe()
        subscription = NetworkRequest.asyncZipTaskForFour(
            VelrivelServiceOrders.getOrderById(this, order.id),
            VelrivelServiceOrders.getOrderStatuses(this),
            VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this, "order_checkin", null, null, order.storeId, order.fulfillmentTypeId),
            VelrivelServiceChats.getChatDetailsByToken(this), { response ->
                Theme.hudDismiss(hud)
                val loaded = response.object1 as Order
                (response.object2 as OrderStatuses).findByIdentifier(loaded.status)?.let { loaded.statusName = it.name }
                this.order = loaded
                checkInSpc = (response.object3 as ServiceProviderConfigurations).items?.firstOrNull()?.json?.toString()
                chat = (response.object4 as ChatDetails).messages.firstOrNull { it.order_ids?.contains(loaded.id) == true }
                show(loaded)
            }) {
            Theme.hudDismiss(hud)
            handleAlertDialog(AlertDialogs.throwableToResponseError(it))
        }
    }

    private fun show(order: Order) {
        findViewById<TextView>(R.id.order_status)!!.text = order.statusName
        findViewById<TextView>(R.id.order_store)!!.text = order.storeName
        findViewById<TextView>(R.id.order_fulfillment)!!.text = order.fulfillmentTypeName ?: order.fulfillment
        findViewById<TextView>(R.id.order_slot)!!.text = DataHelper.serverDateToDisplayWithTimeZone(order.orderSlot?.slotStart ?: order.createdAt)
        findViewById<TextView>(R.id.order_total)!!.text = order.estimatedTotal
        val checkin = order.json?.getAsJsonObject("checkin")
        findViewById<TextView>(R.id.order_checkin)!!.apply {
            visibility = if (checkin != null) View.VISIBLE else View.GONE
            text = checkin?.entrySet()?.filter { it.key != "order_id" && !it.key.endsWith("_at") && it.value.isJsonPrimitive }?.joinToString("\n") { it.value.asString }
        }
        val open = order.status != "fulfilled" && order.status != "cancelled"
        findViewById<Button>(R.id.btn_check_in)!!.visibility = if (open && checkInSpc != null) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btn_chat)!!.apply {
            visibility = if (chat != null) View.VISIBLE else View.GONE
            val unread = chat?.unread_messages_count ?: 0
            text = if (unread > 0) "${getString(R.string.lbl_chat)} ($unread)" else getString(R.string.lbl_chat)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the chat (started by BaseActivity): its unread count has changed
        load()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        Theme.hudDismiss(hud)
        super.onDestroy()
    }
}

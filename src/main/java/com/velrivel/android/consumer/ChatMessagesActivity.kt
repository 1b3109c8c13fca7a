package com.velrivel.android.consumer

import android.os.Bundle
import android.widget.TextView
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceChats
import com.velrivel.android.consumer.model.orders.Order
import com.velrivel.android.consumer.utils.Theme
import rx.Subscription

/** An order's chat: the order and its status, and the chat's subject, last update and unread messages. */
class ChatMessagesActivity : BaseActivity() {
    private var subscriptionCall: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_messages)
        val order = intent.getParcelableExtra<Order>("order")
        val chatId = intent.getStringExtra("velrivel.chat.chat_id")
        title = getString(R.string.lbl_order_number, order?.id ?: "")
        findViewById<TextView>(R.id.order_status)!!.text = order?.statusName ?: ""
        hud.show()
        subscriptionCall = VelrivelService.service(VelrivelServiceChats.getChatDetailsByToken(this), { chats ->
            Theme.hudDismiss(hud)
            val chat = chats.messages?.firstOrNull { it.chat_id == chatId } ?: return@service
            findViewById<TextView>(R.id.chat_subject)!!.text = chat.subject
            findViewById<TextView>(R.id.chat_updated)!!.text = chat.last_updated_at
            findViewById<TextView>(R.id.chat_unread)!!.text = resources.getQuantityString(R.plurals.unread_messages, chat.unread_messages_count, chat.unread_messages_count)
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

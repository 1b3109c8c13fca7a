/*
 * Lists the chats passed in the intent, and a tapped chat is opened through its first order id by
 * getOrderDetailAndRedirectToChat. When an activity started for a result returns, onActivityResult
 * fetches all chat details again. It keeps only the chats with unread messages and hands them to
 * the same adapter, so chats read in the meantime drop out.
 */
package com.velrivel.android.consumer

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivel.android.consumer.adapter.ChatConversationAdapter
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceChats
import com.velrivel.android.consumer.model.chat.ChatDetails
import com.velrivel.android.consumer.utils.Theme
import rx.Subscription

/**
 * The chats that have unread messages ("velrivel.chat.unread_chat_details"); a chat opens on its order. Back from a
 * chat, the list is fetched again and keeps only the chats still unread.
 */
class ChatConversationActivity : BaseActivity() {
    /**
     * Built once in onCreate; later refreshes change its data in place rather than replacing it.
     */
    private lateinit var adapter: ChatConversationAdapter
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_conversation)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.toolbar_title)!!.setText(R.string.lbl_chats)
        val chats = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra("velrivel.chat.unread_chat_details", ChatDetails::class.java)
        else @Suppress("DEPRECATION") intent.getParcelableExtra("velrivel.chat.unread_chat_details")
        // A chat is opened through the first of its order_ids only, so each listed chat needs at
        // least one id.
        adapter = ChatConversationAdapter(this, chats) { chat -> getOrderDetailAndRedirectToChat(chat.order_ids[0], chat) }
        findViewById<RecyclerView>(R.id.chat_conversations)!!.apply {
            layoutManager = LinearLayoutManager(this@ChatConversationActivity)
            adapter = this@ChatConversationActivity.adapter
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A refresh still pending is cancelled, so only the newest result reaches the adapter.
        subscription?.unsubscribe()
        subscription = VelrivelService.service(VelrivelServiceChats.getChatDetailsByToken(this), { chats ->
            val unread = ChatDetails()
            chats.messages.filter { it.unread_messages_count > 0 }.forEach { unread.messages.add(it) }
            unread.setTotal(unread.messages.size)
            adapter.updateChatLists(this, unread)
            // The whole list is redrawn, since rows may have been removed from anywhere in it.
            adapter.notifyDataSetChanged()
        }) { handleAlertDialog(it) }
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
        super.onDestroy()
    }
}

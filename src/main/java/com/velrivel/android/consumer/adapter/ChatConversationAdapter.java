/*
 * Lists chat conversations in a RecyclerView, one row per message entry of a ChatDetails object.
 * Each row shows the subject, last-update time and unread count, plus a combined accessibility
 * description. Rows are inflated from a single layout regardless of view type and bound through
 * CustomViewHolder.bind, whose views are injected by ButterKnife. A tap on a row sends its
 * ChatDetail to OnItemClickListener, and updateChatLists swaps the backing data in place.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.chat.ChatDetail;
import com.velrivel.android.consumer.model.chat.ChatDetails;

import java.lang.ref.WeakReference;

public class ChatConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private WeakReference<Context> context;
    private ChatDetails chatLists;
    private OnItemClickListener onItemClickListener;

    public ChatConversationAdapter(Context context, ChatDetails chatLists, OnItemClickListener onItemClickListener) {
        this.context = new WeakReference<>(context);
        this.chatLists = chatLists;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the context and data but does not notify the RecyclerView, so the caller has to
     * trigger a refresh for the new list to appear.
     */
    public void updateChatLists(Context context, ChatDetails chatLists) {
        this.context = new WeakReference<>(context);
        this.chatLists = chatLists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.chat_conversation_item_layout, parent, false);
        return new ChatConversationAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        // This cast holds because onCreateViewHolder only ever creates CustomViewHolder.
        CustomViewHolder holder = (CustomViewHolder) genericHolder;
        ChatDetail chatList = chatLists.getMessages().get(position);
        holder.bind(chatList, position, onItemClickListener);
    }

    @Override
    public int getItemCount() {
        // A null ChatDetails counts as an empty list. Once one is set, its message list is read
        // directly for the size.
        return chatLists != null ? chatLists.getMessages().size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(ChatDetail item);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.chat_item_layout)
        LinearLayout chat_item_layout;

        @BindView(R.id.order_subject)
        TextView order_subject;

        @BindView(R.id.order_time)
        TextView order_time;

        @BindView(R.id.un_read_count)
        TextView un_read_count;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final ChatDetail item, int position, final OnItemClickListener onItemClickListener) {
            order_subject.setText(item.getSubject());
            order_time.setText(DataHelper.serverDateToDisplayWithTimeZone(item.getLast_updated_at()));
            // The unread badge is made visible on every bind, including when the count is zero.
            un_read_count.setVisibility(View.VISIBLE);
            un_read_count.setText(String.format("%d", item.getUnread_messages_count()));
            un_read_count.setContentDescription(un_read_count.getText() + " unread messages available");
            // Joins subject, formatted time and count with spaces, so screen readers announce the
            // whole row at once. For example, subject Order 42 with 3 unread gives "Order 42
            // <time> 3 unread messages available".
            chat_item_layout.setContentDescription(order_subject.getText() + " " + order_time.getText() + " " + un_read_count.getText() + " unread messages available");
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(item);
                }
            });
        }
    }
}

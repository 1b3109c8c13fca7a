/*
 * Holds one order chat as Gson fills it from JSON. Each field is bound to the key named in its
 * SerializedName and exposed through a getter; the class has no setters.
 */
package com.velrivel.android.consumer.model.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One order chat and how many of its messages are unread.
 */
public class ChatDetail {
    @SerializedName("chat_id")
    private String chat_id;
    @SerializedName("last_id")
    private String last_id;
    @SerializedName("order_ids")
    private List<String> order_ids;
    @SerializedName("subject")
    private String subject;
    @SerializedName("last_updated_at")
    private String last_updated_at;
    /**
     * When the key is absent, Gson leaves this at 0, while absent String and list fields stay
     * null.
     */
    @SerializedName("unread_messages_count")
    private int unread_messages_count;

    public String getChat_id() {
        return chat_id;
    }

    public String getLast_id() {
        return last_id;
    }

    public List<String> getOrder_ids() {
        return order_ids;
    }

    public String getSubject() {
        return subject;
    }

    public String getLast_updated_at() {
        return last_updated_at;
    }

    public int getUnread_messages_count() {
        return unread_messages_count;
    }
}

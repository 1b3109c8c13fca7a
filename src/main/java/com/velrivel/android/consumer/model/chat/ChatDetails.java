/*
 * Carries the chat list across Intents and Bundles as a Parcelable by delegating to ModelParcel.
 * writeToParcel stores the whole object as JSON text, and CREATOR rebuilds it from that text with
 * Gson.
 */
package com.velrivel.android.consumer.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's order chats: {"messages": [...], "total": N}; the app also builds one holding only
 * the unread chats.
 */
public class ChatDetails implements Parcelable {
    public static final Creator<ChatDetails> CREATOR = ModelParcel.creator(ChatDetails.class);

    /**
     * Starts empty, so a missing messages key leaves an empty list rather than null.
     */
    @SerializedName("messages")
    private List<ChatDetail> messages = new ArrayList<>();
    @SerializedName("total")
    private int total;

    public List<ChatDetail> getMessages() {
        return messages;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelParcel.write(dest, this);
    }
}

/*
 * Exposes the chat endpoints as static methods that return Observables from the default API
 * service. Each builds its request parameters as a context-bound Params.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.google.gson.JsonObject;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.chat.ChatDetails;
import com.velrivel.android.consumer.utils.Params;

import rx.Observable;

public class VelrivelServiceChats {

    /**
     * The path only shapes the log line; the VelrivelApi method called on the result decides the
     * endpoint.
     */
    private static VelrivelApi api(Context context, String path) {
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + path);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService();
    }

    /** The chats of the session token's user. */
    public static Observable<ChatDetails> getChatDetailsByToken(Context context) {
        return api(context, "chats").getChatDetailsByToken(new Params<String, Object>(context));
    }

    /** Marks the chat read up to the message lastId. */
    public static Observable<JsonObject> readChat(Context context, String chatId, String lastId) {
        // Starts from a Params holding only the context, then adds last_id. chatId is passed to
        // readChat separately and does not go into the params.
        Params<String, Object> params = new Params<>(context);
        params.put("last_id", lastId);
        return api(context, "chats/" + chatId).readChat(chatId, params);
    }
}

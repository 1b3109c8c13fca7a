/*
 * Runs two session requests around guest checkout and reports the outcomes through one-method
 * listeners. signOutCreatedGuestUser deletes the session for the stored token and clears the
 * stored list and token. recreateToken fetches the previous session for the stored token and saves
 * its token and guest session. Both dismiss the inherited hud on either outcome, and on failure
 * they notify the listener before calling onError.
 */
package com.velrivel.android.consumer.services;

import android.content.Context;

import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import rx.Subscription;

public class InitCheckoutService extends BaseService {

    /**
     * Holds whichever of the two requests was started last.
     */
    protected Subscription subscriptionCall;

    public InitCheckoutService(Context context) {
        super(context);
    }

    public void signOutCreatedGuestUser(final OnGuestUserSignOutListener listener) {
        subscriptionCall = VelrivelService.service(
                VelrivelServiceSessions.deleteSession(context.get(), Preferences.getToken(context.get())),
                session -> {
                    // Local list and token state are cleared only after the server deletes the
                    // session.
                    Preferences.setActiveListId(context.get(), "");
                    Preferences.setLastUsedList(context.get(), null);
                    Preferences.clearToken(context.get());
                    Theme.hudDismiss(hud);
                    if (listener != null) {
                        listener.onGuestUserSignOut(true);
                    }
                },
                throwable -> {
                    // A failure still reports true to the listener but leaves the stored token and
                    // list ids in place, then calls onError.
                    Theme.hudDismiss(hud);
                    if (listener != null) {
                        listener.onGuestUserSignOut(true);
                    }
                    onError(throwable);
                });
    }

    public void recreateToken(final OnTokenCreatedListener listener) {
        subscriptionCall = VelrivelService.service(
                VelrivelServiceSessions.getPreviousSession(context.get(), Preferences.getToken(context.get())),
                session -> {
                    Theme.hudDismiss(hud);
                    // The new token replaces the stored one before the listener is told of
                    // success.
                    Preferences.setToken(context.get(), session.getToken());
                    Preferences.setGuestSession(context.get(), session);
                    if (listener != null) {
                        listener.onTokenCreated(true);
                    }
                },
                throwable -> {
                    // On failure the stored token is left as it was and the listener gets false.
                    Theme.hudDismiss(hud);
                    if (listener != null) {
                        listener.onTokenCreated(false);
                    }
                    onError(throwable);
                });
    }

    public interface OnGuestUserSignOutListener {
        void onGuestUserSignOut(boolean isSuccess);
    }

    public interface OnTokenCreatedListener {
        void onTokenCreated(boolean isSuccess);
    }
}

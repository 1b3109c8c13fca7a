package com.velrivel.android.consumer.services;

import android.app.Activity;
import android.content.Context;

import com.velrivel.android.consumer.BaseActivity;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;

import rx.Subscription;

/**
 * Base of the services that run a screen's requests for it: the screen (held weakly), the store configuration, a
 * progress overlay on the screen and the running request. Errors go to the screen's error dialogs.
 */
public class BaseService {
    /**
     * Held weakly so a running request does not keep a closed screen alive. get() may return null.
     */
    protected WeakReference<Context> context;
    protected Configuration configuration;
    protected KProgressHUD hud;
    protected Subscription subscription;

    public BaseService(Context context) {
        this.context = new WeakReference<>(context);
        configuration = Preferences.getStoreConfiguration(context);
        // Only an Activity gets an overlay, and hud stays null otherwise. The overlay cannot be
        // cancelled by the user, so it stays up until onComplete or onError.
        if (context instanceof Activity) hud = KProgressHUD.create(context).setCancellable(false);
    }

    protected void onComplete() {
        Theme.hudDismiss(hud);
    }

    protected void onError(ResponseError error) {
        Theme.hudDismiss(hud);
        Context screen = context.get();
        // BaseActivity screens show their own error dialogs. Other screens get a simple dialog,
        // and nothing is shown when the screen is gone or error is null.
        if (screen instanceof BaseActivity) ((BaseActivity) screen).handleAlertDialog(error);
        else if (screen != null && error != null) AlertDialogs.simpleErrorDialog(screen, AlertDialogs.prepareMessage(error)).show();
    }

    /** Stops the running request. */
    public void cancel() {
        // Does nothing before the first request.
        if (subscription != null) subscription.unsubscribe();
    }
}

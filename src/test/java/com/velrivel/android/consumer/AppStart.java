package com.velrivel.android.consumer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start (README): the stand-in server, then the launcher screen, following every screen the app opens
 * by itself (splash, then the sign-in choice), then as a user: "continue as a guest", to the main screen. Prints each
 * screen's class and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.server();
        Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        while (!(screen instanceof AuthenticationScreenActivity)) screen = show(next(screen));
        screen.findViewById(R.id.guest).performClick();
        while (!(screen instanceof MainActivity)) screen = show(next(screen));
    }

    /** The screen that the given one starts (waiting for it), set up the way the system would. */
    static Activity next(Activity from) throws InterruptedException {
        StandIn.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " opened no screen; it shows " + texts(from));
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the screen's requests answer, then prints it. */
    static Activity show(Activity screen) throws InterruptedException {
        settle();
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.println("   " + String.join(" | ", texts(screen)));
        return screen;
    }

    /** Runs the main looper for a moment, while requests answer. */
    static void settle() throws InterruptedException {
        int[] rounds = {0};
        StandIn.await(() -> ++rounds[0] > 50);
    }

    /** The texts the screen shows, its open dialog's included. */
    static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}

package com.velrivel.android.consumer;

import static com.velrivel.android.consumer.AppStart.next;
import static com.velrivel.android.consumer.AppStart.settle;
import static com.velrivel.android.consumer.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start of the app and the sign-in screens, driven through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        context = RuntimeEnvironment.getApplication();
    }

    /** Lets the requests still open answer while this test's screens exist, so that none lays out a screen in the next test's start. */
    @After
    public void letOpenRequestsAnswer() throws Exception {
        // StandIn.settle gives up silently after its round limit, so a call that never finishes
        // ends the wait without failing the test.
        StandIn.settle(() -> VelrivelApplication.httpClient.dispatcher().runningCallsCount() == 0);
    }

    /** Splash to the sign-in choice, as the app goes by itself. */
    private AuthenticationScreenActivity launch() throws Exception {
        Activity screen = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // This is the no-argument settle from AppStart, not StandIn.settle.
        settle();
        return (AuthenticationScreenActivity) screen;
    }

    @Test
    public void launchLoadsTheStoreAndASessionAndOpensTheSignInChoice() throws Exception {
        AuthenticationScreenActivity screen = launch();
        assertEquals("Marino's Market", Preferences.getStoreConfiguration(context).siteTitle);
        // A non-empty token shows that the splash screen created a session.
        assertFalse(Preferences.getToken(context).isEmpty());
        assertTrue(texts(screen).contains(context.getString(R.string.continue_as_guest)));
    }

    @Test
    public void withoutTheServerTheSignInChoiceStillOpensSignIn() throws Exception {
        session();
        StandIn.restart();
        AuthenticationScreenActivity screen = Robolectric.buildActivity(AuthenticationScreenActivity.class).setup().get();
        settle();
        // This is the private click below, which searches a fragment's view when one exists.
        click(screen, context.getString(R.string.sign_in));
        assertTrue(next(screen) instanceof LoginActivity);
    }

    @Test
    public void aGuestShopsTheNearestStore() throws Exception {
        AuthenticationScreenActivity screen = launch();
        screen.findViewById(R.id.guest).performClick();
        Activity main = next(screen);
        settle();
        assertTrue(main instanceof MainActivity);
        assertTrue(Preferences.getGuestLogin(context));
        assertEquals("1", Preferences.getUserStore(context).getId());
        assertTrue(texts(main).contains("Marino's Market Harbor Street"));
    }

    @Test
    public void signInRefusesAnEmptyFieldShowsTheServersErrorThenOpensTheMainScreenWithTheStoresSettings() throws Exception {
        session();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, "shopper@example.com");
        login.findViewById(R.id.login).performClick();
        // Checked straight after the click without waiting, so the empty password is refused
        // before any request is made.
        assertEquals("Password is required.", dialogMessage());
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        // The wrong password does need a round trip, so the test waits for the server's message to
        // reach the dialog.
        StandIn.await(() -> "The e-mail address or password is incorrect.".equals(dialogMessage()));
        assertEquals("The e-mail address or password is incorrect.", dialogMessage());
        type(login, R.id.password, "Market2025!");
        login.findViewById(R.id.login).performClick();
        assertTrue(next(login) instanceof MainActivity);
        assertEquals("shopper@example.com", Preferences.getUserMeSessions(context).getEmail());
        // the main screen keeps the store's rewards, store-card and reward-history settings for the later screens
        StandIn.await(() -> Preferences.getRewardHistorySpc(context) != null);
        assertEquals(true, Preferences.getRewardsSpc(context).getItems().get(0).getJson().getAsJsonObject("config").get("show_rewards_modal").getAsBoolean());
        assertEquals(1, Preferences.getStoreCardSpc(context).getItems().size());
    }

    /** A sign-in on the sign-in screen configures the fraud-prevention SDK, which sends app/active to CONNECT; a relaunch's app event carries the user's id. */
    @Test
    public void aSignInAndARelaunchReachTheFraudPreventionCollector() throws Exception {
        assertTrue(StandIn.signInOnScreen() instanceof MainActivity);
        // Launching the splash screen again is the relaunch whose app event should carry the
        // signed-in user's id.
        next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        String user = Preferences.getUserMeSessions(context).getId();
        StandIn.await(() -> StandIn.collected("CONNECT", "app/active", null) != null && StandIn.collected("DATA", "nav/app", user) != null);
        // The await's condition is asserted again because await returns without failing when its
        // time runs out.
        assertNotNull(StandIn.collected("CONNECT", "app/active", null));
        assertNotNull(StandIn.collected("DATA", "nav/app", user));
    }

    @Test
    public void signUpThenTheEmailedCodeSignsTheNewUserIn() throws Exception {
        session();
        String email = "new" + System.nanoTime() + "@example.com";
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.first_name, "Dana");
        type(signUp, R.id.last_name, "Lee");
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, "Basil-2025");
        signUp.findViewById(R.id.submit).performClick();
        Activity verify = next(signUp);
        // A one-digit code serves as a wrong code, so the screen must show its wrong-code message
        // first.
        type(verify, R.id.reset_code, "1");
        verify.findViewById(R.id.submit).performClick();
        StandIn.await(() -> context.getString(R.string.verify_email_wrong_code).equals(dialogMessage()));
        assertEquals(context.getString(R.string.verify_email_wrong_code), dialogMessage());
        type(verify, R.id.reset_code, StandIn.server().sentCode(email));
        verify.findViewById(R.id.submit).performClick();
        assertTrue(next(verify) instanceof MainActivity);
        assertEquals(email, Preferences.getUserMeSessions(context).getEmail());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheEmailedCode() throws Exception {
        session();
        String email = "reset" + System.nanoTime() + "@example.com";
        Map<String, String> user = Map.of("email", email, "password", "Old-Secret1", "first_name", "Ray");
        // The user is created and verified through the API rather than the screens, so only the
        // reset flow is driven through the UI.
        VelrivelServiceUsers.createUser(context, user).toBlocking().single();
        VelrivelServiceUsers.emailVerify(context, Map.of("email", email, "code", StandIn.server().sentCode(email))).toBlocking().single();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.email, email);
        forgot.findViewById(R.id.submit).performClick();
        Activity reset = next(forgot);
        // sentCode is read again after the reset request, and the test relies on it now giving the
        // reset code rather than the sign-up one.
        type(reset, R.id.reset_code, StandIn.server().sentCode(email));
        type(reset, R.id.new_password, "New-Secret2");
        reset.findViewById(R.id.submit).performClick();
        // The continue button lives in a dialog that appears only after the reset answers, so the
        // test waits for that view before clicking it.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.reset_continue) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.reset_continue).performClick();
        assertTrue(next(reset) instanceof MainActivity);
        assertEquals(email, VelrivelServiceUsers.apiLogin(context, Map.of("username", email, "password", "New-Secret2")).toBlocking().single().getEmail());
    }

    @Test
    public void aPhoneNumberIsVerifiedWithTheTextedCode() throws Exception {
        session();
        VelrivelServiceUsers.apiLogin(context, Map.of("username", "shopper@example.com", "password", "Market2025!")).toBlocking().single();
        // The address handed to the screen is parsed from JSON with only the phone set, which is
        // all this flow reads from it here.
        Intent intent = new Intent(context, PhoneValidateActivity.class)
                .putExtra("settings_address", new Gson().fromJson("{\"phone\": \"2175550199\"}", UserAddress.class));
        PhoneValidateActivity phone = Robolectric.buildActivity(PhoneValidateActivity.class, intent).setup().get();
        phone.findViewById(R.id.btn_text).performClick();
        StandIn.await(() -> phone.findViewById(R.id.l_confirm).isShown());
        phone.findViewById(R.id.btn_confirm).performClick();
        // Confirming with no code is refused locally, so the message is checked without waiting.
        assertEquals(context.getString(R.string.pls_enter_a_code), dialogMessage());
        type(phone, R.id.edit_code, StandIn.server().sentCode("2175550199"));
        phone.findViewById(R.id.btn_confirm).performClick();
        Activity main = next(phone);
        assertTrue(main.getIntent().getBooleanExtra("Bundle_View_More_Tab", false));
        assertNull(StandIn.server().sentCode("2175550199"));
    }

    @Test
    public void theLocatorFiltersStoresShowsTheirDetailsAndTakesTheChosenOne() throws Exception {
        // Guest mode is set before the locator opens, and the chosen store is later read as the
        // guest's selected store.
        Preferences.setGuestLogin(context, true);
        session();
        Intent intent = new Intent(context, LocationsActivity.class).putExtra("is.shopper.intent", true).putExtra("store.fulfillment_type", "pickup");
        LocationsActivity locator = Robolectric.buildActivity(LocationsActivity.class, intent).setup().get();
        settle();
        locator.findViewById(R.id.filter).performClick();
        StoreSearchFilterDialogActivity filter = (StoreSearchFilterDialogActivity) next(locator);
        settle();
        filter.findViewById(R.id.select_distance).performClick();
        settle();
        click(filter, "Within 5 miles");
        // Delivery is clicked once, yet both options are expected on below, so the test expects
        // pick-up to be on already for the pickup fulfillment type given to the locator.
        filter.findViewById(R.id.delivery_toggle).performClick();
        filter.findViewById(R.id.save).performClick();
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("5", result.getStringExtra("store.filter.distance"));
        assertTrue(result.getBooleanExtra("store.filter.pick_up", false) && result.getBooleanExtra("store.filter.delivery", false));
        // Robolectric does not pass results between activities by itself, so the filter's result
        // is handed back to the locator here, and likewise for the details screen below.
        shadowOf(locator).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), result);
        click(locator, context.getString(R.string.lbl_details));
        Activity details = next(locator);
        assertTrue(texts(details).contains("Mon-Sun 7:00 AM - 10:00 PM"));
        details.findViewById(R.id.store_select).performClick();
        shadowOf(locator).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertTrue(next(locator) instanceof MainActivity);
        assertEquals("1", Preferences.getGuestSelectedStore(context).getId());
    }

    @Test
    public void theLanguageChosenOnTheSignInScreenIsApplied() throws Exception {
        AuthenticationScreenActivity screen = launch();
        screen.findViewById(R.id.l_locale).performClick();
        settle();
        // Choosing the language starts the screen again, so the Spanish text is looked for on the
        // activity it opens.
        click(screen, "Español");
        Activity again = next(screen);
        settle();
        assertTrue(texts(again).contains("Continuar como invitado"));
    }

    @Test
    public void anotherApiEnvironmentGetsANewSession() throws Exception {
        String token = session();
        Intent intent = new Intent(context, EnvironmentsActivity.class).putExtra("environment", "api environment");
        EnvironmentsActivity environments = Robolectric.buildActivity(EnvironmentsActivity.class, intent).setup().get();
        click(environments, "pre-production");
        // Choosing an environment finishes the screen once its work ends, so its finishing marks
        // the point where the new settings can be read.
        StandIn.await(environments::isFinishing);
        assertEquals("pre-production", Preferences.getCurrentApiEnv(context));
        assertEquals("http://127.0.0.1:8089/1/", AppProperties.apiUri(context, AppProperties.VelrivelURIType.API));
        // A different token shows that switching the environment created a new session.
        assertNotEquals(token, Preferences.getToken(context));
    }

    @Test
    public void signingOutReturnsToTheSignInChoice() throws Exception {
        session();
        Preferences.setUserMeSessions(context, VelrivelServiceUsers.apiLogin(context, Map.of("username", "shopper@example.com", "password", "Market2025!")).toBlocking().single());
        Preferences.setUserStore(context, VelrivelServiceStores.getStore(context, "1").toBlocking().single());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // signOut is called directly instead of through the screen's menu.
        main.signOut();
        assertTrue(next(main) instanceof AuthenticationScreenActivity);
        assertNull(Preferences.getUserMeSessions(context));
    }

    /** A new session of the stand-in and the store configuration, as the splash screen leaves them; the token. */
    private String session() {
        // The configuration is fetched by its key before the session is created, in the same order
        // the splash screen leaves them.
        Preferences.setStoreConfiguration(context, VelrivelServiceStores.getConfiguration(context, "marinos-market").toBlocking().single());
        String token = VelrivelServiceSessions.apiCreateSession(context).toBlocking().single().getToken();
        Preferences.setToken(context, token);
        return token;
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Clicks the shown view with this text, in the screen or its bottom sheet. */
    private static void click(Activity screen, String text) {
        // Each fragment that has a view replaces the root, so the last such fragment, such as a
        // bottom sheet, is searched instead of the whole window; with none, the decor view is
        // searched.
        View root = screen.getWindow().getDecorView();
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments())
            if (f.getView() != null) root = f.getView();
        // Unlike StandIn.find, this search skips the shown check and content descriptions, and the
        // found view itself is clicked rather than a clickable parent.
        View view = find(root, text);
        if (view == null) throw new AssertionError("No \"" + text + "\" in " + texts(screen));
        view.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares the characters of the CharSequence, so styled text still matches;
        // children are searched depth first, and the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of a platform alert dialog; the result is null
        // when there is no dialog or it has no such view.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}

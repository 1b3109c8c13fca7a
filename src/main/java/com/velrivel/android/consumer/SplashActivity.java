/*
 * Runs the app's launch sequence. It styles the splash screen from app properties, picks which
 * store to load, and fetches that store's configuration together with two service provider
 * configurations that are merged into it. It then resolves a session before handing over to the
 * main, authentication or store selector screen. Control passes through chained callbacks:
 * setupView to getStoreConfiuration, then handleSession to getPreviousSession or createSession,
 * then loginUser and optionally a biometric prompt before nextScreen. The subscriptionCall field
 * carries whichever request is current, and onDestroy cancels what is still pending.
 */
package com.velrivel.android.consumer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.AldabexEventManager;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.session.Session;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;

import rx.Observable;
import rx.Subscription;

public class SplashActivity extends BaseActivity {
    /**
     * Set true in onStart and false in onStop, so it is true from the moment this screen starts
     * until it stops; being static and package-private, it reflects the last splash instance to
     * run those callbacks.
     */
    static boolean active;

    /**
     * Holds the current chained request (store configuration, previous session or user lookup); it
     * is reassigned at each step and cancelled in onDestroy.
     */
    private Subscription subscriptionCall;
    /**
     * Holds the session delete request started when a previous session must be signed out; it is
     * kept apart from subscriptionCall and cancelled separately in onDestroy.
     */
    private Subscription subscriptionDeleteSession;
    /**
     * Starts as an empty string and is replaced by the stored fraud prevention identifier when one
     * exists; loginUser compares it with the literal "aldabex" to decide whether to report the
     * navigation event.
     */
    private String identifierAldabex;

    public SplashActivity() {
        identifierAldabex = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash theme is applied before super.onCreate so it is in force before any view is
        // inflated; requestWindowFeature must likewise precede setContentView, which is why the
        // fullscreen check comes before it.
        new Theme().setSplashTheme(this);
        // The guest store id and guest age gate values are removed on every launch, before any
        // later step reads preferences.
        Preferences.deleteValue(this, "velrivel.GUEST_STORE_ID");
        Preferences.deleteValue(this, "velrivel.GUEST_AGEGATE");
        if (Preferences.getFraudPreventionIdentifier(this) != null) {
            identifierAldabex = Preferences.getFraudPreventionIdentifier(this);
        }
        // Fullscreen with no title bar is used only when a splash background image name is
        // configured, the same condition that later selects the custom background layout.
        if (AppProperties.splashBackground(this) != null && !AppProperties.splashBackground( this).isEmpty()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        LinearLayout velrivelDefaultLayout = (LinearLayout) findViewById(R.id.velrivel_default);
        LinearLayout velrivelCustomLayout = (LinearLayout) findViewById(R.id.velrivel_custom);
        RelativeLayout velrivelCustomBackgroundLayout = (RelativeLayout) findViewById(R.id.velrivel_custom_background);
        // The beta and velrivel build flavors use the default splash layout
        if ("samplemarket".equals("beta") || "samplemarket".equals("velrivel")) {
            velrivelCustomLayout.setVisibility(View.GONE);
            velrivelDefaultLayout.setVisibility(View.VISIBLE);
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Theme.velrivelPrimaryColor);
        } else {
            // Three layouts exist in activity_splash and one of them is left visible; here the
            // status bar starts white and is recoloured only when a splash background colour is
            // enabled.
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            if (AppProperties.splashBackground(this) != null && !AppProperties.splashBackground(this).isEmpty()) {
                velrivelDefaultLayout.setVisibility(View.GONE);
                velrivelCustomLayout.setVisibility(View.GONE);
                velrivelCustomBackgroundLayout.setVisibility(View.VISIBLE);
                ImageView imageBackground = (ImageView) findViewById(R.id.background);
                // getIdentifier looks up the configured name among drawable resources and returns
                // 0 when nothing matches, in which case setBackgroundResource clears the
                // background instead of failing.
                imageBackground.setBackgroundResource(getResources().getIdentifier(AppProperties.splashBackground(this), "drawable", getPackageName()));
                ImageView logoBackground = (ImageView) findViewById(R.id.background_logo);
                // The logo for this background variant is also read from drawables, while the
                // plain custom layout below reads its logo from mipmaps.
                logoBackground.setBackgroundResource(getResources().getIdentifier(AppProperties.splashLogo(this), "drawable", getPackageName()));
            } else {
                velrivelDefaultLayout.setVisibility(View.GONE);
                velrivelCustomBackgroundLayout.setVisibility(View.GONE);
                velrivelCustomLayout.setVisibility(View.VISIBLE);
                if (AppProperties.splashColorBackground(this)) {
                    Window customWindow = getWindow();
                    customWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    customWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // splashColorBackgroundValue must be a string Color.parseColor accepts, such
                    // as "#RRGGBB" or "#AARRGGBB", or parseColor throws IllegalArgumentException
                    // and onCreate fails; the same colour fills both the status bar and the
                    // layout.
                    customWindow.setStatusBarColor(Color.parseColor(AppProperties.splashColorBackgroundValue(this)));
                    velrivelCustomLayout.setBackgroundColor(Color.parseColor(AppProperties.splashColorBackgroundValue(this)));
                }


                if (AppProperties.splashLogo(this) != null && !AppProperties.splashLogo(this).isEmpty()) {
                    ImageView defaultLogo = (ImageView) findViewById(R.id.logo);
                    ImageView customLogo = (ImageView) findViewById(R.id.custom_logo);
                    // Resolved from the mipmap type; the default logo is hidden and the custom one
                    // shown even when resID is 0, which leaves the custom image blank.
                    int resID = getResources().getIdentifier(AppProperties.splashLogo(this), "mipmap", getPackageName());
                    defaultLogo.setVisibility(View.GONE);
                    customLogo.setVisibility(View.VISIBLE);
                    customLogo.setImageResource(resID);
                }

            }
        }
        // When both the app properties key and the config key equal these two literal values, all
        // preferences are cleared before setupView reads the asset key, the selected sub-app and,
        // later, the token.
        if (Objects.equals(AppProperties.appKey(this, AppProperties.VelrivelURIType.API), "sample_grocer_android") &&
                Objects.equals(Config.appKey(this, AppProperties.VelrivelURIType.API), "test_sample")) {
            Preferences.clearPreferences(this);
        }
        setupView();
    }

    /**
     * Picks the asset key in priority order: a current asset key saved in preferences; otherwise,
     * when a store selector is required, the selected sub-app's key, or the selector screen if
     * none is chosen; otherwise the fixed key from app properties. Example: selector required and
     * nothing stored leads to getSubApps.
     */
    public void setupView() {
        String assetKey = Preferences.getCurrentAssetKey(this);
        if (!DataHelper.isNullOrEmpty(assetKey)) {
            getStoreConfiuration(assetKey);
        } else {
            if (AppProperties.storeSelectorRequired(this) && Preferences.getSelectedSubApp(this) != null) {
                getStoreConfiuration(Preferences.getSelectedSubApp(this).getAssetKey());
            } else if (AppProperties.storeSelectorRequired(this)) {
                getSubApps();
            } else {
                getStoreConfiuration(AppProperties.assetKey(this));
            }
        }
    }

    public void createSession() {
        // Wipes every stored preference, including the token, before a new session is created. The
        // asset key chosen in the store selector is kept apart from them, and is used as setupView
        // uses it; without one, the asset key comes from AppProperties.
        Preferences.clearPreferences(this);
        // Cancels any pending chained request so that its callback cannot run alongside the one
        // started here.
        if (subscriptionCall != null)
            subscriptionCall.unsubscribe();
        String assetKey = Preferences.getCurrentAssetKey(this);
        // Falls back to the asset key from app properties when no current asset key is stored.
        Observable<Configuration> subscription = VelrivelServiceStores.getConfiguration(this, DataHelper.isNullOrEmpty(assetKey) ? AppProperties.assetKey( this) : assetKey);
        subscriptionCall = VelrivelService.service(subscription, storeConfiguration -> {
            // Both parameter maps are built from the same API app key, one for the UI
            // configuration and one for the theme, and the two lookups then run together.
            HashMap uiConfigParams = storeConfiguration.prepareUiConfigParams(Config.appKey(this, AppProperties.VelrivelURIType.API));
            HashMap themeParams = storeConfiguration.prepareUiThemeParams(Config.appKey(this, AppProperties.VelrivelURIType.API));

            Observable<ServiceProviderConfigurations> httpSearchCall = VelrivelServiceProviderConfigurations.getServiceProviderConfigurations( this, uiConfigParams);
            Observable<ServiceProviderConfigurations> httpSearchCallTheme = VelrivelServiceProviderConfigurations.getServiceProviderConfigurations( this, themeParams);
            // The zipped callback runs once both lookups succeed; object1 is read as the UI result
            // and object2 as the theme result, matching the argument order.
            NetworkRequest.asyncZipTaskForTwo(httpSearchCall, httpSearchCallTheme, response -> {
                ServiceProviderConfigurations configurations = (ServiceProviderConfigurations) response.object1;
                JsonObject jsonUiConfig = new JsonObject();
                // With no items the object stays empty, has("config") is false, and the store
                // configuration keeps its own UI values; only the first item is ever merged.
                if(configurations.getItems().size() > 0)
                    jsonUiConfig = ((ServiceProviderConfiguration) configurations.getItems().get(0)).getJson();
                try {
                    if (jsonUiConfig != null && jsonUiConfig.has("config") && jsonUiConfig.getAsJsonObject("config") != null)
                        storeConfiguration.mergeUiConfiguration(jsonUiConfig.getAsJsonObject("config"));
                } catch (com.google.gson.JsonParseException e) {
                    // A parse error from the merge is printed, and the flow continues with the
                    // unmerged configuration.
                    e.printStackTrace();
                }
                ServiceProviderConfigurations configurationsTheme = (ServiceProviderConfigurations) response.object2;
                JsonObject jsonUiConfigTheme = new JsonObject();
                if(configurationsTheme.getItems().size() > 0)
                    jsonUiConfigTheme = ((ServiceProviderConfiguration) configurationsTheme.getItems().get(0)).getJson();
                try {
                    if (jsonUiConfigTheme != null && jsonUiConfigTheme.has("config") && jsonUiConfigTheme.getAsJsonObject("config") != null)
                        storeConfiguration.mergeThemeConfiguration(jsonUiConfigTheme.getAsJsonObject("config"));
                } catch (com.google.gson.JsonParseException e) {
                    e.printStackTrace();
                }
                // When the configuration calls for a different API, the new API is saved and
                // createSession starts over, fetching the configuration again from that API;
                // otherwise the merged configuration is stored and a new session is requested.
                if (DataHelper.shouldUpdateApiFromConfig(this, storeConfiguration)) {
                    DataHelper.setApiFromConfig(this, storeConfiguration);
                    this.createSession();
                } else {
                    Preferences.setStoreConfiguration(this, storeConfiguration);
                    apiCreateSessionApiCall();
                }
            }, throwable -> {
                if (throwable != null) {
                    handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                }
            });
        }, throwable -> {
            if (throwable != null) {
                // A configuration error is shown as an alert, with or without an error code.
                handleAlertDialog(throwable);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void apiCreateSessionApiCall() {
        // The new token is saved before loginUser runs, so on a later launch handleSession finds
        // it and takes the getPreviousSession path; a null session takes no further step.
        VelrivelService.service(VelrivelServiceSessions.apiCreateSession(this), session -> {
            if (session != null) {
                Preferences.setToken(this, session.getToken());
                loginUser(session);
            }
        }, this::handleAlertDialog);
    }

    public void getPreviousSession() {
        // Asks the server to resume the session for the stored token; on success loginUser decides
        // between the main flow, the guest sign-out and the authentication screen.
        Observable<Session> subscription = VelrivelServiceSessions.getPreviousSession(this, Preferences.getToken(this));
        subscriptionCall = VelrivelService.service(subscription, session -> {
            loginUser(session);
        }, throwable -> {
            // Only the error codes sign_out_required and sign_in_required trigger recovery: the
            // stale session is deleted, and createSession runs whether that delete succeeds or
            // fails. Any other error is shown through handleAlertDialog.
            if (throwable != null && !DataHelper.isNullOrEmpty(throwable.getErrorCode()) && (throwable.getErrorCode().equals("sign_out_required") || throwable.getErrorCode().equals("sign_in_required"))) {
                Observable<Session> subDelete = VelrivelServiceSessions.deleteSession(this, Preferences.getToken(this));
                subscriptionDeleteSession = VelrivelService.service(subDelete, session -> {
                    createSession();
                }, responseError -> {
                    createSession();
                });

            } else {
                handleAlertDialog(throwable);
            }
        });
    }

    public void getSubApps() {
        // Replaces the splash with the store selector screen; no configuration is fetched on this
        // path.
        Intent intent = new Intent(this, StoreSelectorActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Fetches the store configuration for assetKey and merges the first UI and theme service
     * provider configurations into it. It then either switches API and repeats with the same key,
     * or stores the result and resolves the session.
     */
    public void getStoreConfiuration(String assetKey) {
        // Cancels the previous chained request before a new one takes its place in
        // subscriptionCall.
        if (subscriptionCall != null)
            subscriptionCall.unsubscribe();
        Observable<Configuration> subscription = VelrivelServiceStores.getConfiguration(this, assetKey);
        subscriptionCall = VelrivelService.service(subscription, storeConfiguration -> {

            // A null configuration ends the flow silently: no session is resolved and the splash
            // stays on screen.
            if (storeConfiguration == null) {
                return;
            }
            HashMap uiConfigParams = storeConfiguration.prepareUiConfigParams(Config.appKey(this, AppProperties.VelrivelURIType.API));
            HashMap themeParams = storeConfiguration.prepareUiThemeParams(Config.appKey(this, AppProperties.VelrivelURIType.API));
            Observable<ServiceProviderConfigurations> httpSearchCall = VelrivelServiceProviderConfigurations.getServiceProviderConfigurations( this, uiConfigParams);
            Observable<ServiceProviderConfigurations> httpSearchCallTheme = VelrivelServiceProviderConfigurations.getServiceProviderConfigurations( this, themeParams);
            NetworkRequest.asyncZipTaskForTwo(httpSearchCall, httpSearchCallTheme,
                    response -> {
                        ServiceProviderConfigurations configurations = (ServiceProviderConfigurations) response.object1;
                        JsonObject jsonUiConfig = new JsonObject();
                        // Only the first item of each result is merged; an empty list leaves the
                        // empty object, so nothing is merged.
                        if(!configurations.getItems().isEmpty())
                            jsonUiConfig = ((ServiceProviderConfiguration) configurations.getItems().get(0)).getJson();
                        try {
                            if (jsonUiConfig != null && jsonUiConfig.has("config") && jsonUiConfig.getAsJsonObject("config") != null)
                                storeConfiguration.mergeUiConfiguration(jsonUiConfig.getAsJsonObject("config"));
                        } catch (com.google.gson.JsonParseException e) {
                            // Merge failures are logged, and the unmerged configuration is kept
                            // and stored.
                            Log.e("com.velrivel.android", "SplashActivity: error getting UIConfiguration ");
                        }
                        ServiceProviderConfigurations configurationsTheme = (ServiceProviderConfigurations) response.object2;
                        JsonObject jsonUiConfigTheme = new JsonObject();
                        if(!configurationsTheme.getItems().isEmpty())
                            jsonUiConfigTheme = ((ServiceProviderConfiguration) configurationsTheme.getItems().get(0)).getJson();
                        try {
                            if (jsonUiConfigTheme != null && jsonUiConfigTheme.has("config") && jsonUiConfigTheme.getAsJsonObject("config") != null)
                                storeConfiguration.mergeThemeConfiguration(jsonUiConfigTheme.getAsJsonObject("config"));
                        } catch (com.google.gson.JsonParseException e) {
                            Log.e("com.velrivel.android", "SplashActivity: error getting UIConfiguration ");
                        }
                        // After an API switch the method calls itself with the same asset key, so
                        // the configuration is fetched again from the new API before being stored.
                        if (DataHelper.shouldUpdateApiFromConfig(this, storeConfiguration)) {
                            DataHelper.setApiFromConfig(this, storeConfiguration);
                            getStoreConfiuration(assetKey);
                        } else {
                            Preferences.setStoreConfiguration(this, storeConfiguration);
                            handleSession();
                        }
                    },
                    throwable -> {
                        if (throwable != null) {
                            handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                        }
                    }
            );
        }, throwable -> {
            // For the invalid_app_key error code, the stored selected sub-app is deleted and the
            // store selector replaces the splash; every other error is shown as an alert.
            if (throwable != null && !DataHelper.isNullOrEmpty(throwable.getErrorCode()) && throwable.getErrorCode().equals("invalid_app_key")) {
                Preferences.deleteValue(this, "velrivel.SELECTED_SUBAPP");
                Intent intent = new Intent(this, StoreSelectorActivity.class);
                finish();
                startActivity(intent);
            } else {
                handleAlertDialog(throwable);
            }
        });
    }

    private void handleSession() {
        // A missing or empty token leaves nothing to resume, so a new session is created;
        // otherwise the stored token is tried first.
        if (DataHelper.isNullOrEmpty(Preferences.getToken(this))) {
            createSession();
        } else {
            getPreviousSession();
        }
    }

    /**
     * Only a session flagged as logged in leads to the user lookup; a null session or one not
     * logged in goes straight to the authentication screen.
     */
    public void loginUser(Session session) {
        if (session != null && session.getIsUserLoggedIn()) {
            if (subscriptionCall != null)
                subscriptionCall.unsubscribe();
            // The user lookup uses the token carried by the session rather than the stored
            // preference, so both resumed and newly created sessions follow the same path.
            Observable<Me> subscription = VelrivelServiceUsers.userMe(this, session.getToken());
            subscriptionCall = VelrivelService.service(subscription, me -> {
                // A guest user is fully signed out, with both preference sets cleared, and sent to
                // the authentication screen.
                if (me.getIsGuestUser()) {
                    Preferences.clearPreferences(this);
                    Preferences.signOutPreferenceClear(this);
                    Intent intent = new Intent(this, AuthenticationScreenActivity.class);
                    finish();
                    startActivity(intent);
                } else {
                    // The user details are saved before the optional event and the biometric
                    // check, so they are stored by the time MainActivity opens.
                    Preferences.setUserMeSessions(this, me);
                    // identifierAldabex is never null, because the constructor sets it and onCreate
                    // only overwrites it with a non-null value. So equals is safe to call here.
                    if (identifierAldabex.equals("aldabex"))
                        AldabexEventManager.shared.ftrSDKNavigationTypeApp(this, me);
                    // With biometrics enabled, the user must pass the prompt before nextScreen
                    // runs; otherwise the main screen opens at once.
                    if (Preferences.getBiometricEnabled(this)) {
                        CheckBiometricAuthentication();
                    } else {
                        nextScreen();
                    }
                }
            }, this::handleAlertDialog);
        } else {
            Intent intent = new Intent(this, AuthenticationScreenActivity.class);
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onDestroy() {
        // Both pending requests are unsubscribed before teardown, so their callbacks do not start
        // activities or show alerts for a destroyed screen.
        if (subscriptionCall != null)
            subscriptionCall.unsubscribe();
        if (subscriptionDeleteSession != null)
            subscriptionDeleteSession.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the splash; any pending requests are then cancelled in onDestroy.
        finish();
    }

    /**
     * Only BIOMETRIC_SUCCESS shows the prompt; the listed unavailable states skip authentication
     * and open the main screen, and any other value takes no action.
     */
    private void CheckBiometricAuthentication() {
        BiometricManager biometricManager = BiometricManager.from(this);
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                showBiometricPrompt();
                break;
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                nextScreen();
                break;
            default:
                break;
        }
    }

    private void showBiometricPrompt() {
        // The main executor makes the callbacks run on the UI thread, where finish and
        // startActivity are called.
        Executor executor = ContextCompat.getMainExecutor(this);

        BiometricPrompt biometricPrompt = new BiometricPrompt(SplashActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {

            // Only success and error are handled; a rejected biometric sample reaches the default
            // onAuthenticationFailed, which does nothing, so the prompt stays open for another
            // try.
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                nextScreen();
            }

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Every error, lockout, cancel and the negative button included, signs the user out
                // and leads to the authentication screen.
                Preferences.clearPreferences(SplashActivity.this);
                Preferences.signOutPreferenceClear(SplashActivity.this);
                Intent intent = new Intent(SplashActivity.this, AuthenticationScreenActivity.class);
                finish();
                startActivity(intent);
            }
        });

        // The negative button text is required: the builder throws when it is missing and device
        // credentials are not allowed.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getResources().getString(R.string.biometric_login_for_my_app))
                .setSubtitle(getResources().getString(R.string.log_in_using_your_biometric_credential))
                .setNegativeButtonText(getResources().getString(R.string.cancel))
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    private void nextScreen() {
        // Starts MainActivity and then finishes the splash, so pressing back from the main screen
        // does not return here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}

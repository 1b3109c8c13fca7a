/*
 * Runs a continuous camera barcode scanner that works in one of two modes chosen by the ScanGo
 * flag. In product mode, each decoded code is looked up as a product together with the store's
 * product tags and shown in a bottom dialog. The product is then added either to the current
 * shopping list or, when an order was passed in, to that order, and the top bar's total and item
 * count are refreshed; a targeted advertisement may follow. In ScanGo mode, the code must be the
 * QR code of the user's store: a match sets the geofence preference and leads back to the prompt,
 * while any other code starts a store-update dialog activity. The camera is paused on every decode
 * and resumed by whichever callback ends the work, and subscriptionCall holds only the newest
 * network subscription, which later requests and onDestroyView cancel.
 */
package com.velrivel.android.consumer.fragments.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrivel.android.consumer.BaseActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.OnBoardingActivity;
import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.ScanGoPrompt;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServicePayments;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceReference;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.databinding.DialogCheckoutSummaryTotalBinding;
import com.velrivel.android.consumer.databinding.FragmentScannerNewBinding;
import com.velrivel.android.consumer.databinding.RewardRedeemedItemBinding;
import com.velrivel.android.consumer.databinding.ToastAdvertisementBinding;
import com.velrivel.android.consumer.databinding.ToastProductBinding;
import com.velrivel.android.consumer.fragments.scango.ScanGoPromptFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.DeepLinkHandler;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.orders.Fee;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.utils.Listeners;
import com.velrivel.android.consumer.utils.MaxHeightScrollView;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.StoreUpdateDialog;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;

public class ScannerFragment extends Fragment {
    /**
     * Assigned in onAttach by casting the host activity, so attaching to a host that does not
     * implement the interface throws there.
     */
    private Listeners.OnFragmentInteractionListener mListener;
    /**
     * Mode flag read from the "velrivel.com.scan.go" argument; true means scans are treated as
     * store QR codes rather than product barcodes.
     */
    private boolean ScanGo;
    /**
     * When non-null, scanned products become order items and the totals come from this order; each
     * successful refresh replaces it with the server's copy.
     */
    private Order order;

    /**
     * Holds just the latest request; starting a new call overwrites it, so unsubscribe calls and
     * onDestroyView reach only that one.
     */
    private Subscription subscriptionCall;

    /**
     * Progress overlay that may stay null: onCreateView creates it only when the fragment is
     * visible, and the ad methods create it on demand.
     */
    private KProgressHUD hud;

    /**
     * Request code used when a product with varieties opens its detail screen; onActivityResult
     * does not check request codes.
     */
    private static final int VARIETY_REQUEST_CODE = 1;

    private View rootView;
    /**
     * Bottom dialog for the most recently scanned product; each scan builds a new one and
     * overwrites this reference.
     */
    private Dialog dialogProduct;
    private Dialog targetedAd;
    /**
     * Timer that hides a shown ad after 3 seconds; hideAdAndResumeScanner clears its pending
     * callbacks so a manual close is not followed by a second hide.
     */
    private Handler addHandler;
    /**
     * Entries from the "advertisement_products" config key, each expected to carry product_id,
     * banner_image and targeted_product_ids.
     */
    private JsonArray advertisementProducts;
    private Store store;
    private ShoppingList shoppingList;
    private FragmentScannerNewBinding binding;
    private boolean hideScannerPrice;
    private boolean shouldShowAds;
    /**
     * Weak reference to the host activity taken in onCreate; the code calls get() directly and
     * assumes the activity is still alive.
     */
    private WeakReference<Context> mContext;

    private DecoratedBarcodeView barcodeScannerView;
    private ImageView switchFlashlightButton, switchFlashlightButtonOff;
    private BeepManager beepManager;
    private JsonObject checkoutConfig;
    private ToastProductBinding toastProductBinding;
    private ToastAdvertisementBinding toastAdvertisementBinding;
    /**
     * When the config sets this, products that require weighing are refused with a message instead
     * of being added.
     */
    private boolean restrict_produce_item_scan = false;
    /**
     * True while an order item is being created; in product mode resumeScanner returns early while
     * it is set, so no second scan starts during the request.
     */
    private boolean isNetworkCallInProgress = false;

    // Define the OnBackPressedCallback with handling for ScanGoPrompt and MainActivity
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goBackWithFlag(false);
        }
    };


    /**
     * Called by the scanner view for each decoded code while decodeContinuous is active; empty
     * results return before the camera is paused.
     */
    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result == null || DataHelper.isNullOrEmpty(result.getText()))
                return;

            // Pausing first stops further decodes while the lookup or navigation runs; the paths
            // that stay on this screen resume the camera when they finish.
            pauseScanner();

            if (beepManager != null) {
                beepManager.playBeepSoundAndVibrate();
            }

            if (!ScanGo) {
                String productID = result.getText();
                doProductLookUp(productID);
            } else {
                // The scanned text is checked against the id of the user's current store, so a QR
                // code from another store does not pass here.
                if (DeepLinkHandler.uriIsScanGo(result.getText(), Preferences.getUserStore(mContext.get()).getId())) {
                    if (getActivity() instanceof ScanGoPrompt) {
                        ScanGoPrompt scanGoPrompt = (ScanGoPrompt) getActivity();
                        if (scanGoPrompt != null) {
                            scanGoPrompt.setMyFlag(true);
                        }
                        // The geofence preference is set before leaving, so the next screen sees
                        // it already stored.
                        Preferences.setGeoFence(mContext.get(),true);
                        // Pop only ScannerFragment from back stack
                        if (getFragmentManager() != null) {
                            // With no back stack entry this fragment is the activity's only
                            // content, so finishing the activity is the way back; otherwise only
                            // this fragment is popped.
                            if (getFragmentManager().getBackStackEntryCount() == 0) {
                                getActivity().finish();
                            } else {
                                getFragmentManager().popBackStack();
                            }
                        }
                    } else if (getActivity() instanceof MainActivity) {
                        // Inside MainActivity there is no prompt activity to return to, so the
                        // main container is replaced with a new ScanGoPromptFragment.
                        Preferences.setGeoFence(mContext.get(),true);
                        // For MainActivity, replace the container with ScanGoPromptFragment
                        ScanGoPromptFragment fragment = ScanGoPromptFragment.newInstance(null);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main, fragment)
                                .commit();
                    }
                } else if (DeepLinkHandler.isStoreQRCode(result.getText())) {

                    // A store QR code for a different store passes empty title and message and
                    // Update true, which reaches the dialog activity as SHOW_UPDATE_STORE_DIALOG.
                    errorinScanGo(result.getText(), "", "", true);

                } else {

                    // Any other code shows the invalid-barcode title and message with Update
                    // false.
                    errorinScanGo(result.getText(), getString(R.string.lbl_invalid_barcode),
                            getString(R.string.lbl_invalid_store_qr_code_scanned), false);

                }
            }

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; every field is rebuilt from the arguments in onCreateView.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The store is read once here; shoppingListsInit, refreshTotalAndQuantity and the product
        // dialog tap use this snapshot.
        mContext = new WeakReference<>(getActivity());
        store = Preferences.getUserStore(mContext.get());
        // The back callback is tied to this fragment's lifecycle, so the dispatcher drops it when
        // the fragment is destroyed and back handling returns to the activity.
        beepManager = new BeepManager(requireActivity());
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Add the callback for handling back press
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * Order and list may be null. The config string is stored only when non-empty, so
     * onCreateView's containsKey("config") check also tells whether a config was given.
     */
    public static ScannerFragment newInstance(boolean isScanGo, Order order, String checkoutConfig, ShoppingList shoppingList) {
        Bundle args = new Bundle();
        ScannerFragment fragment = new ScannerFragment();
        args.putBoolean("velrivel.com.scan.go", isScanGo);
        args.putParcelable("order", order);
        args.putParcelable("list", shoppingList);
        if (!DataHelper.isNullOrEmpty(checkoutConfig)) {
            args.putString("config", checkoutConfig);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A root view kept from an earlier view creation is detached from its old parent before a
        // new binding is inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            binding = FragmentScannerNewBinding.inflate(inflater, container, false);
            rootView = binding.getRoot();
        } catch (InflateException e) {
            // An inflate failure is only printed; the method then continues with whatever rootView
            // already held.
            e.printStackTrace();
        }

        Logger.i("ScannerFragment.class");

        // Shopping list, order and mode are re-read from the arguments on every view creation, so
        // values from a previous view do not carry over.
        shoppingList = null;
        if (this.getArguments() != null && this.getArguments().getParcelable("list") != null) {
            shoppingList = this.getArguments().getParcelable("list");
        }

        ScanGo = this.getArguments() != null && this.getArguments().getBoolean("velrivel.com.scan.go", false);

        order = null;
        if (this.getArguments() != null && this.getArguments().getParcelable("order") != null) {
            order = this.getArguments().getParcelable("order");
        }
        if (this.getArguments() != null && this.getArguments().containsKey("config")) {
            // Each config key is optional; a missing key leaves the field at its default, false or
            // null.
            checkoutConfig = new Gson().fromJson(this.getArguments().getString("config"), JsonObject.class);

            if (checkoutConfig.has("should_hide_scanner_price")) {
                hideScannerPrice = checkoutConfig.get("should_hide_scanner_price").getAsBoolean();
            }
            if (checkoutConfig.has("show_advertisements")) {
                shouldShowAds = checkoutConfig.get("show_advertisements").getAsBoolean();
            }
            if (checkoutConfig.has("advertisement_products")) {
                advertisementProducts = checkoutConfig.get("advertisement_products").getAsJsonArray();
            }
            if (checkoutConfig.has("restrict_produce_item_scan")) {
                restrict_produce_item_scan = checkoutConfig.get("restrict_produce_item_scan").getAsBoolean();
            }
        }

        // The hud appears only if the fragment reports itself visible at this point; otherwise it
        // stays null until an ad path creates it.
        if (isVisible()) {
            hud = KProgressHUD.create(mContext.get()).setLabel(getResources()
                    .getString(R.string.hud_loading_list)).setCancellable(true);
            hud.show();
        }

        barcodeScannerView = rootView.findViewById(R.id.zxing_barcode_scanner);

        // Resuming opens the camera and registers the callback. In product mode it is paused right
        // away, so no product scan arrives before the totals load; shoppingListsInit or onResume
        // restarts it.
        resumeScanner();

        if (!ScanGo) {
            pauseScanner();
        }

        prepareView();

        return rootView;

    }

    /**
     * Styles the top bar, wires the total and info taps, configures the scanner, then sets up the
     * mode: product mode shows the bar and loads totals, ScanGo hides the bar and may show the
     * config's QR prompt text.
     */
    public void prepareView() {
        binding.top.setBackgroundColor(Theme.grayDarkerColor);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.edittext_border_round, null);
        if (drawable != null) {
            // The rounded border drawable is tinted by multiplying with the primary color before
            // it becomes the total's background; a missing drawable is skipped.
            drawable.setColorFilter(new PorterDuffColorFilter(Theme.getPrimaryColor(), PorterDuff.Mode.MULTIPLY));
        }
        binding.total.setBackground(drawable);
        binding.info.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        binding.cart.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        binding.lTotal.setOnClickListener(view -> OrderSummary());
        binding.info.setOnClickListener(v -> startActivity(new Intent(mContext.get(), OnBoardingActivity.class)));

        setUpScannerView();

        if (!ScanGo) {
            binding.top.setVisibility(View.VISIBLE);
            binding.msgScanPrompt.setVisibility(View.VISIBLE);
            // Product mode shows the total pill unless the config hides scanner prices.
            binding.lTotal.setVisibility(hideScannerPrice ? View.GONE : View.VISIBLE);
            // An order supplies its totals directly; without one, the current shopping list is
            // looked up first.
            if (order != null) {
                // Load the info bubble and total using the order object in the scope.
                refreshTotalAndQuantity();
            } else {
                // Check our shopping lists to see if we have an active list. If so, set our order total to that list.
                shoppingListsInit();
            }
        } else {
            binding.top.setVisibility(View.GONE);

            // In ScanGo mode the prompt text appears only when the config provides
            // "qr_code_scan_message"; otherwise the prompt keeps its layout visibility.
            if (checkoutConfig != null && checkoutConfig.has("qr_code_scan_message")) {
                binding.msgScanPrompt.setVisibility(View.VISIBLE);
                binding.msgScanPromptTxt.setText(checkoutConfig.get("qr_code_scan_message").getAsString());
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here with a message naming the
            // activity.
            mListener = (Listeners.OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * In ScanGoPrompt the flag tells the activity whether a QR scan succeeded: true after a
     * RESULT_OK activity result, false on back. In MainActivity the flag is not used and the
     * prompt fragment replaces this one.
     */
    private void goBackWithFlag(boolean flag) {
        if (getActivity() instanceof ScanGoPrompt) {
            ScanGoPrompt scanGoPrompt = (ScanGoPrompt) getActivity();
            if (scanGoPrompt != null) {
                scanGoPrompt.setMyFlag(flag);
            }

            if (getFragmentManager() != null) {
                // Same back-stack rule as in the scan callback: finish the activity when this is
                // the only entry, pop otherwise.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }

        } else if (getActivity() instanceof MainActivity) {

            ScanGoPromptFragment fragment = ScanGoPromptFragment.newInstance(null);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main, fragment)
                    .commit();

        }
    }

    private void setUpScannerView() {
        // Beep is off and vibration on, so playBeepSoundAndVibrate in the scan callback only
        // vibrates.
        if (beepManager != null) {
            beepManager.setBeepEnabled(false);
            beepManager.setVibrateEnabled(true);
        }

        disableLaser();

        // The two flashlight icons swap visibility so that only one shows; tapping the on icon
        // lights the torch and reveals the off icon, and the reverse.
        switchFlashlightButton = (ImageView) rootView.findViewById(R.id.switch_flashlight);
        switchFlashlightButtonOff = (ImageView) rootView.findViewById(R.id.switch_flashlight_off);
        barcodeScannerView.getBarcodeView().getCameraSettings().setContinuousFocusEnabled(true);


        switchFlashlightButton.setOnClickListener(v -> {
            switchFlashlightButton.setVisibility(View.GONE);
            switchFlashlightButtonOff.setVisibility(View.VISIBLE);
            barcodeScannerView.setTorchOn();
        });
        switchFlashlightButtonOff.setOnClickListener(v -> {
            switchFlashlightButton.setVisibility(View.VISIBLE);
            switchFlashlightButtonOff.setVisibility(View.GONE);
            barcodeScannerView.setTorchOff();
        });
    }

    /**
     * Uses reflection to replace the viewfinder's private SCANNER_ALPHA array with a one-element
     * array holding 0, so the laser line the viewfinder animates from that array has zero alpha.
     */
    private void disableLaser() {
        ViewfinderView viewfinderView = barcodeScannerView.getViewFinder();
        try {
            Field field = viewfinderView.getClass().getDeclaredField("SCANNER_ALPHA");
            field.setAccessible(true);
            int[] scannerAlpha = new int[1];
            field.set(viewfinderView, scannerAlpha);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If the field is missing or inaccessible, the error is printed and the default laser
            // stays.
            e.printStackTrace();
        }
    }

    /**
     * Finds the current list: the active list id from preferences first, then the session's last
     * used list. With neither, the scanner simply resumes.
     */
    private void shoppingListsInit() {
        String storeID, list_id = "";

        Params<String, String> query = new Params<>(mContext.get());

        storeID = store != null ? store.getId() : "";
        query.put("store_id", storeID);

        if (!DataHelper.isNullOrEmpty(Preferences.getActiveListId(mContext.get()))) {
            list_id = Preferences.getActiveListId(mContext.get());
        } else if (Preferences.getUserMeSessions(mContext.get()) != null && !DataHelper.isNullOrEmpty(Preferences.getUserMeSessions(mContext.get()).getLastUsedShoppingListId())) {
            list_id = Preferences.getUserMeSessions(mContext.get()).getLastUsedShoppingListId();
        }

        if (!DataHelper.isNullOrEmpty(list_id)) {

            Observable lookupsCall = VelrivelServiceReference.getSubstitutionTypes(mContext.get());
            Observable activeShoppingListCall = VelrivelServiceLists.getShoppingListWithId(mContext.get(), query, list_id);
            // Without a user session the payments slot is filled with a null observable, so the
            // three-way zip still has three sources.
            Observable paymentsCall = Preferences.getUserMeSessions(mContext.get()) != null
                    ? VelrivelServicePayments.getPayments(mContext.get(),
                    store != null ? store.getId() : "",
                    getResources().getString(R.string.pickup_id)) : Observable.just(null);

            // Only the list result (object2) is used: it sets the total and count and resumes the
            // scanner. Lookups and payments are requested but not read here.
            subscriptionCall = NetworkRequest.asyncZipTaskForThree(lookupsCall, activeShoppingListCall, paymentsCall, response -> {
                shoppingList = (ShoppingList) response.object2;

                setTotalAndQuantity(shoppingList);

                resumeScanner();

            }, throwable -> {
                // Any failure dismisses the hud, shows an error dialog only when the throwable
                // converts to a response error, and resumes the scanner either way.
                Theme.hudDismiss(hud);
                if (throwable != null && AlertDialogs.throwableToResponseError(throwable) != null) {
                    AlertDialog errorDialog = AlertDialogs.simpleErrorDialog(mContext.get(), AlertDialogs.throwableToResponseError(throwable).getErrorMessage());
                    errorDialog.show();
                }
                resumeScanner();
            });
        } else {
            resumeScanner();
        }
    }

    @Override
    public void onResume() {
        // Pairs with onPause, which pauses the camera; resumeScanner still honours the in-progress
        // order request in product mode.
        super.onResume();
        resumeScanner();
    }

    /**
     * In product mode a pending order item request blocks resuming; ScanGo mode always resumes.
     * decodeContinuous registers the callback again each time.
     */
    private void resumeScanner() {

        if(!ScanGo) {
            if (isNetworkCallInProgress) {
                return;
            }
        }

        barcodeScannerView.resume();
        barcodeScannerView.decodeContinuous(callback);
    }

    private void pauseScanner() {
        // Pauses the camera and blocks until it has closed, so the next resume starts from a
        // closed camera.
        barcodeScannerView.pauseAndWait();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            goBackWithFlag(true);
        }
    }

    /**
     * Resolves the store id from the session's selected store, then the saved user store, else
     * empty. Searches products by the scanned text and fetches the store's product tags in
     * parallel.
     */
    public void doProductLookUp(String productID) {
        String store_id = "";

        if (Preferences.getUserMeSessions(mContext.get()) != null && Preferences.getUserMeSessions(mContext.get()).getSelectedStoreId() != null) {
            store_id = Preferences.getUserMeSessions(mContext.get()).getSelectedStoreId();
        } else if (Preferences.getUserStore(mContext.get()) != null && Preferences.getUserStore(mContext.get()).getId() != null) {
            store_id = Preferences.getUserStore(mContext.get()).getId();
        }

        Params<String, String> query = new Params<>(mContext.get());
        productID = productID == null ? "" : productID;

        query.put("q", productID);
        query.put("store_id", store_id);

        Params<String, Object> mapQuery = new Params<>(mContext.get());

        Observable<Products> productCall = VelrivelServiceProducts.getProducts(mContext.get(), query);
        Observable<Tags> tagCall = VelrivelServiceStores.getTags(mContext.get(), store_id, "product_tag", mapQuery);

        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(productCall, tagCall, (response) -> {
            Products products = (Products) response.object1;
            Tags tags = (Tags) response.object2;
            // No match shows a mode-specific not-found toast and resumes scanning.
            if (products == null || products.getItems() == null || products.getItems().size() <= 0) {
                Theme.hudDismiss(hud);
                AlertDialogs.showToast(mContext.get(), mContext.get().getResources().getString(!ScanGo ? R.string.err_no_product_scanngo_mobile : R.string.err_no_product));
                resumeScanner();
                return;
            }

            // Only the first search hit is used.
            Product product = products.getItems().get(0);
            // A weight-required product is refused when the config restricts produce scans; the
            // scanner resumes after the message.
            if (product.getIsWeightRequired() && restrict_produce_item_scan) {
                Theme.hudDismiss(hud);
                showDialog("", mContext.get().getResources().getString(R.string.restrict_produce_item_scan_message));
                resumeScanner();
                return;
            }

            // Once the fragment is detached, the result is dropped.
            if (isAdded()) {
                // The age check only shows a warning dialog; the product is still shown and added.
                ageRestricted(tags, products.getItems().get(0));
                // In order mode the product goes straight to the order; varieties are not offered
                // here.
                if (order != null) {
                    showLoadingTotal();
                    showProduct(product);
                    AddToListOrder(products.getItems().get(0));

                } else {
                    // A product with varieties opens its detail screen so one can be chosen. The
                    // scanner resumes at once, and a RESULT_OK from that screen reaches
                    // onActivityResult.
                    if (product.getVarieties() != null && product.getVarieties().size() > 0) {
                        Theme.hudDismiss(hud);
                        resumeScanner();
                        Intent intent = new Intent(mContext.get(), ProductDetailActivity.class);
                        intent.putExtra("product", product);
                        startActivityForResult(intent, VARIETY_REQUEST_CODE);
                    } else {
                        showLoadingTotal();
                        showProduct(product);
                        AddToList(products.getItems().get(0));
                    }
                }
            }

        }, throwable -> {
            // The error text comes from the response error, else a generic can't-update-list
            // string, else an empty string when the activity is gone.
            Theme.hudDismiss(hud);
            ResponseError errorResponse = AlertDialogs.throwableToResponseError(throwable);
            String errorMessage = errorResponse != null ? errorResponse.getErrorMessage() : mContext.get() != null ?
                    mContext.get().getResources().getString(R.string.err_cant_update_list) : "";
            AlertDialog errorDialog = AlertDialogs.simpleErrorDialog(mContext.get(), errorMessage);
            errorDialog.show();
            resumeScanner();
        });
    }

    /**
     * Hides the total and count behind spinners until setTotalAndQuantity shows the new values.
     */
    private void showLoadingTotal() {
        binding.total.setVisibility(View.GONE);
        binding.progressCircular.setVisibility(View.VISIBLE);
        binding.progressCircularItems.setVisibility(View.VISIBLE);
        binding.quantity.setVisibility(View.GONE);
    }

    /**
     * Builds the bottom dialog for a scanned product and shows it only once the image load has
     * finished, whether it loaded or failed.
     */
    private void showProduct(final Product product){

        String price = product.getPrice();
        String sale_price = product.getSalePrice();
        String salePriceMD = product.getSalePriceMd();
        String disclaimer = "";
        String optionalAstrisk = "";
        // The sale disclaimer wins over the price disclaimer; any disclaimer adds an asterisk to
        // the sale price and the note, e.g. sale "$2.00" with "Limit 2" gives "$2.00*" and "*Limit
        // 2".
        if(!DataHelper.isNullOrEmpty(product.getSalePriceDisclaimer())) {
            disclaimer = product.getSalePriceDisclaimer();
        }else {
            disclaimer = product.getPriceDisclaimer();
        }
        if(!DataHelper.isNullOrEmpty(disclaimer)){
            optionalAstrisk = "*";
        }


        toastProductBinding = ToastProductBinding.inflate(LayoutInflater.from(mContext.get()));

        dialogProduct = new Dialog(mContext.get());
        dialogProduct.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialogProduct.setContentView(toastProductBinding.getRoot());
        dialogProduct.setCanceledOnTouchOutside(false);

        Window window = dialogProduct.getWindow();
        window.setGravity(Gravity.BOTTOM);


        toastProductBinding.name.setText(product.getName());
        toastProductBinding.price.setBackgroundColor(Theme.getPrimaryColor());
        // A positive scan price wins: 3.49 shows "3.49", while 0 falls back to the product's price
        // string.
        toastProductBinding.price.setText((product.getScanPrice() > 0) ? String.valueOf(product.getScanPrice()) : product.getPrice());
        toastProductBinding.qty.setText(product.getSize());

        // The sale line appears only when a sale price exists and differs from the regular price;
        // a markdown sale text is converted to HTML and used in place of the plain one.
        if (!DataHelper.isNullOrEmpty(sale_price)) {
            if (price != null && !price.equals(sale_price)) {
                if (!DataHelper.isNullOrEmpty(salePriceMD)) {
                    toastProductBinding.salePrice.setText(String.format("%s%s", DataHelper.markdownToHtml(salePriceMD), optionalAstrisk));
                } else {
                    toastProductBinding.salePrice.setText(String.format("%s%s", sale_price, optionalAstrisk));
                }
                toastProductBinding.salePrice.setVisibility(View.VISIBLE);
                toastProductBinding.salePrice.setTextColor(Theme.saleColor);
            }
        }

        if (!DataHelper.isNullOrEmpty(disclaimer)) {
            toastProductBinding.priceNote.setText(String.format("%s%s", optionalAstrisk, disclaimer));
            toastProductBinding.priceNote.setTextColor(Theme.saleColor);
            toastProductBinding.priceNote.setVisibility(View.VISIBLE);
        } else {
            toastProductBinding.priceNote.setVisibility(View.GONE);
        }

        // The dialog starts with a spinner; AddToListOrder swaps it for the check mark when the
        // order item is created.
        toastProductBinding.progressCircular.setVisibility(View.VISIBLE);
        toastProductBinding.check.setVisibility(View.GONE);
        toastProductBinding.check.setColorFilter(Theme.getPrimaryColor());

        // Only product mode lets the dialog open the full product detail.
        if(!ScanGo) {
            toastProductBinding.lProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadProductAndDisplayDetails(store.getId(), product, true);
                }
            });
        }

        RequestOptions requestOptions = new RequestOptions()
                .dontAnimate()
                .centerInside()
                .encodeQuality(50)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        // The image URL is the store's image prefix, the product's cover image and the medium
        // suffix, joined in that order.
        Store userStore = Preferences.getUserStore(mContext.get());
        ImageConfig imageConfig = userStore != null ? userStore.getImageConfig() : null;
        String imagePrefix = null;
        String imageSuffix = null;

        if (imageConfig != null) {
            if (imageConfig.getPrefix() != null) {
                imagePrefix = imageConfig.getPrefix();
            }

            if (imageConfig.getSuffixes() != null ) {
                imageSuffix = imageConfig.getSuffixes().getMedium();
            }
        }


        String urlPath = imagePrefix + product.getCoverImage() + imageSuffix;

        // loading product image with Glide
        Glide.with(this)
                .load(urlPath)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On error, adjust the dialog size and margins, then show it
                        dialogProduct.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toastProductBinding.cardView.getLayoutParams();
                        float density = mContext.get().getResources().getDisplayMetrics().density;
                        int margin = (int) (25 * density);
                        params.setMargins(margin, 0, margin, 0); // 25dp margin to the left and right
                        toastProductBinding.cardView.requestLayout(); // Apply the changes to the view
                        dialogProduct.show();
                        // Returning false lets Glide carry on with its own handling of the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        dialogProduct.show();
                        return false;
                    }
                })
                .apply(requestOptions)
                .into(toastProductBinding.image);
    }

    /**
     * Passes the product, current order and mode flag to the detail activity.
     */
    private void goToProductDetail( Product product, boolean isScangoMode){
        Intent intent = new Intent(getContext(), ProductDetailActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("order", order);
        intent.putExtra("velrivel.com.scan.go", isScangoMode);
        startActivity(intent);
    }

    /**
     * Fetches the full product by id before opening its detail; a null product does nothing and
     * errors show as a toast.
     */
    public void loadProductAndDisplayDetails(String storeID, Product product, boolean isScangoMode) {
        if (product == null)
            return;

        String productID = product.getId();
        subscriptionCall = VelrivelService.service(VelrivelServiceProducts.getProductById(getContext(),storeID, productID), productResult -> {
            if (productResult != null) {

                Theme.hudDismiss(hud);
                goToProductDetail(productResult, isScangoMode);
            }
        }, errorResponse -> {
            Theme.hudDismiss(hud);
            AlertDialogs.showToast(mContext.get(), errorResponse.getErrorMessage());
        });

    }

    /**
     * Posts the product to the shopping list. Quantity is the product's initial quantity when set,
     * otherwise one quantity step from DataHelper.
     */
    private void AddToList(final Product product) {

        Double unit_price = (product.getQuantityInitial() != null) ? product.getQuantityInitial() : DataHelper.productQuantityStep(product.getQuantityStep());

        // The list id comes from the session's last used list; when empty it is left out of the
        // request.
        String list_id = "";
        if (Preferences.getUserMeSessions(mContext.get()) != null)
            list_id = Preferences.getUserMeSessions(mContext.get()).getLastUsedShoppingListId();

        Params<String, String> query = new Params<>(mContext.get());
        query.put("product_id", product.getId());
        query.put("quantity", unit_price.toString());
        query.put("store_id", product.getStoreId());

        if (!DataHelper.isNullOrEmpty(list_id))
            query.put("shopping_list_id", list_id);

        // Cancelling the previous request keeps its callbacks from running after this post is
        // sent.
        if (subscriptionCall != null)
            subscriptionCall.unsubscribe();

        subscriptionCall = VelrivelService.service(VelrivelServiceLists.postShoppingListItem(mContext.get(), query), listItem -> {
            // The list the server placed the item in becomes the active list, so later refreshes
            // read that list.
            Preferences.setActiveListId(mContext.get(), listItem.getShoppingListId());
            if (subscriptionCall != null) {
                subscriptionCall.unsubscribe();
            }
            Theme.hudDismiss(hud);
            refreshTotalAndQuantity();
            resumeScanner();
        }, contextError -> {
            Theme.hudDismiss(hud);
            resumeScanner();
        });
    }

    /**
     * Creates an order item for the scanned product. Before the request, the product id is
     * published to the parent fragment manager as a fragment result under "requestKey" with key
     * "productIdKey".
     */
    public void AddToListOrder(Product product) {
        String productId = product.getId();
        Params<String, String> query = new Params<>(mContext.get());
        query.put("order_id", order.getId());
        query.put("product_id", product.getId());

        Bundle result = new Bundle();
        result.putString("productIdKey", productId);
        getParentFragmentManager().setFragmentResult("requestKey", result);

        // Weighed items send a price total, a positive scan price or else the base price, e.g.
        // scanPrice 4.25 sends "4.25"; other items send one quantity step.
        if (product.getIsWeightRequired()) {
            query.put("fulfilled_item_total", String.valueOf((product.getScanPrice() > 0) ? product.getScanPrice() : product.getBasePrice()));
        } else {
            query.put("fulfilled_quantity", String.valueOf(DataHelper.productQuantityStep(product.getQuantityStep())));
        }

        // Set before the call and cleared in both callbacks, so product-mode resumeScanner stays
        // blocked only during the request.
        isNetworkCallInProgress = true;

        subscriptionCall = VelrivelService.service(VelrivelServiceOrders.createOrderItem(mContext.get(), query), listItem -> {

            isNetworkCallInProgress = false;

            // Runs 2.2 seconds after success: it returns if the view has been destroyed, otherwise
            // resumes and, if the dialog still shows this product's name, dismisses it and moves
            // on to the ad.
            Runnable r = () -> {
                if (binding == null) {
                    return;
                }
                resumeScanner();
                if(toastProductBinding!=null) {
                    if (toastProductBinding.name.getText().equals(product.getName())) {
                        dialogProduct.dismiss();
                        showTargetedAds(product);
                    }
                }
            };

            // The check mark replaces the spinner at once, while the dialog itself stays up until
            // the delayed task runs.
            toastProductBinding.progressCircular.setVisibility(View.GONE);
            toastProductBinding.check.setVisibility(View.VISIBLE);

            if (subscriptionCall != null) {
                subscriptionCall.unsubscribe();
            }

            Theme.hudDismiss(hud);
            refreshTotalAndQuantity();
            // The camera is resumed here directly, without the in-progress check resumeScanner
            // makes.
            barcodeScannerView.resume();
            barcodeScannerView.decodeContinuous(callback);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(r, 2200);

        }, contextError -> {

            isNetworkCallInProgress = false;

            // On failure the scanner resumes, and the product dialog becomes an error dialog only
            // if it still shows this product.
            Theme.hudDismiss(hud);
            resumeScanner();
            if(toastProductBinding!=null) {
                if (toastProductBinding.name.getText().equals(product.getName())) {
                    dialogProduct.dismiss();
                    AlertDialog errorDialog = AlertDialogs.simpleErrorDialog(mContext.get(), contextError.getMessage());
                    errorDialog.show();

                }
            }
           // A sign-out demand is passed on to the hosting screen.
           if(mContext.get() instanceof BaseActivity && "sign_out_required".equals(contextError.getErrorCode())) {
               ((BaseActivity) mContext.get()).handleAlertDialog(AlertDialogs.throwableToResponseError(contextError));
           }
        });
    }

    /**
     * Adds the advertised product, quantity 1.0, to the loaded shopping list, or with an empty
     * list id when none is loaded, while the hud shows a fixed label.
     */
    private void addAdvertisementItemToList(String productId, String storeId) {
        String shopping_list_id = "";
        if (shoppingList != null && shoppingList.getId() != null) {
            shopping_list_id = shoppingList.getId();
        }
        Params<String, String> query = new Params<>(getContext());
        query.put("product_id", productId);
        query.put("quantity", "1.0");
        query.put("shopping_list_id", shopping_list_id);
        query.put("store_id", storeId);

        if (hud == null) {
            hud = KProgressHUD.create(getContext()).setLabel("");
        }
        hud.setLabel("Adding item to the current list");
        hud.show();

        // Any running request is cancelled first, so its callbacks cannot act on this screen
        // afterwards.
        if (subscriptionCall != null)
            subscriptionCall.unsubscribe();

        // The success and error callbacks are empty; the third callback dismisses the hud and
        // hides the ad.
        subscriptionCall = VelrivelService.service(VelrivelServiceLists.postShoppingListItem(getContext(), query), listItem -> {
                },
                errorResponse -> {

                },
                () -> {
                    Theme.hudDismiss(hud);
                    hideAdAndResumeScanner();
                });
    }


    /**
     * Shows the ad configured for the product just added. With ads off or no matching entry, it
     * only resumes scanning. Closing the ad resumes scanning, and tapping the banner adds the
     * advertised product to the list.
     */
    private void showTargetedAds(Product product) {
        if (!shouldShowAds) {
            hideAdAndResumeScanner();
            return;
        }

        toastAdvertisementBinding = ToastAdvertisementBinding.inflate(LayoutInflater.from(mContext.get()));

        targetedAd = new Dialog(mContext.get());
        targetedAd.getWindow().setBackgroundDrawableResource(R.color.transparent);
        targetedAd.setContentView(toastAdvertisementBinding.getRoot());
        targetedAd.setCanceledOnTouchOutside(false);
        Window window = targetedAd.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The ad dialog spans the screen width at the bottom and is only as tall as its content.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        targetedAd.getWindow().setLayout(width, height);

        // The lookup matches the product just added; the advertised product is a different id read
        // from the same entry.
        JsonObject targetedAdInfo = getTargetedAddProductInfo(product.getId());

        if (targetedAdInfo == null || !targetedAdInfo.has("product_id") || !targetedAdInfo.has("banner_image")) {
            hideAdAndResumeScanner();
            return;
        }

        String product_id = targetedAdInfo.get("product_id").getAsString();
        String imageUrl = targetedAdInfo.get("banner_image").getAsString();
        if (DataHelper.isNullOrEmpty(product_id) || DataHelper.isNullOrEmpty(imageUrl)) {
            return;
        }

        // The dialog is shown by showAdImage only after the banner has loaded.
        showAdImage(imageUrl);

        toastAdvertisementBinding.imageCloseAdvertisement.setOnClickListener(v -> {
            hideAdAndResumeScanner();

        });
        toastAdvertisementBinding.advertismentImage.setOnClickListener(v -> {
            addAdvertisementItemToList(product_id, product.getStoreId());
        });


    }

    /**
     * Resumes the camera directly, then dismisses the ad if one was built and cancels a pending
     * auto-hide; it also serves when no ad exists.
     */
    private void hideAdAndResumeScanner() {
        // Resume barcode scanner
        barcodeScannerView.resume();
        barcodeScannerView.decodeContinuous(callback);

        // Dismiss the targeted ad dialog
        if (targetedAd != null) targetedAd.dismiss();

        // Remove any pending callbacks in the handler if it exists
        if (addHandler != null) {
            addHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shows the hud with an empty label while the banner loads. On success the ad dialog appears
     * and a new handler hides it after 3 seconds; on failure the ad is skipped and scanning
     * resumes.
     */
    private void showAdImage(String imageUrl) {
        if (DataHelper.isNullOrEmpty(imageUrl)) return;

        // Set up Glide options
        RequestOptions requestOptions = new RequestOptions()
                .dontAnimate()
                .centerInside()
                .encodeQuality(50)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        if (hud == null) {
            hud = KProgressHUD.create(getContext()).setLabel("");
        }
        hud.setLabel("");
        hud.show();

        // Load image with Glide
        Glide.with(this)
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On error, dismiss ad and resume scanner
                        hideAdAndResumeScanner();
                        if (hud != null) hud.dismiss();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Show ad on successful load
                        if (targetedAd != null) targetedAd.show();
                        if (hud != null) hud.dismiss();

                        // Handler to hide ad and resume scanner after a set duration
                        addHandler = new Handler(Looper.getMainLooper());
                        addHandler.postDelayed(ScannerFragment.this::hideAdAndResumeScanner, 3000);
                        return false;
                    }
                })
                .apply(requestOptions)
                .into(toastAdvertisementBinding.advertismentImage);
    }

    /**
     * Returns the first ad entry whose targeted_product_ids contains the product id, or null. Each
     * element of that array may hold several ids separated by commas.
     */
    private JsonObject getTargetedAddProductInfo(String product_id) {
        JsonObject productInfo = null;
        if (advertisementProducts == null || advertisementProducts.size() <= 0) return productInfo;

        for (int i = 0; i < advertisementProducts.size(); i++) {
            JsonObject obj = advertisementProducts.get(i).getAsJsonObject();
            // Entries without product_id, banner_image or an array of targeted ids are skipped.
            if (obj == null || !obj.has("product_id") || !obj.has("banner_image")
                    || !obj.has("targeted_product_ids") || !obj.get("targeted_product_ids").isJsonArray()) {
                continue;
            }

            JsonArray targetedProductIds = obj.get("targeted_product_ids").getAsJsonArray();
            if (targetedProductIds == null || targetedProductIds.size() <= 0) {
                productInfo = null;
                continue;
            }

            for (int j = 0; j < targetedProductIds.size(); j++) {
                String ids = targetedProductIds.get(j).getAsString();
                if (DataHelper.isNullOrEmpty(ids)) {
                    productInfo = null;
                    continue;
                }

                // Example: targeted ids ["12,34", "56"] with product "34" matches on the first
                // element. The parts are not trimmed, so "12, 34" yields " 34", which does not
                // match.
                String[] idsList = ids.split(",");
                if (idsList == null || idsList.length <= 0) {
                    productInfo = null;
                    continue;
                }

                for (String id : idsList) {
                    if (!DataHelper.isNullOrEmpty(id) && id.equals(product_id)) {
                        productInfo = obj;
                        break;
                    }
                }
                // Both breaks stop the outer loops once a match is set, so the earliest matching
                // entry wins.
                if (productInfo != null) {
                    break;
                }
            }
            if (productInfo != null) {
                break;
            }
        }
        return productInfo;
    }

    /**
     * In order mode the order is reloaded, unless prices are hidden; otherwise the shopping list
     * is reloaded. The totals are then redrawn from the fresh copy.
     */
    private void refreshTotalAndQuantity() {
        if (order != null) {
            // Order Scenario
            if(!hideScannerPrice) {
                subscriptionCall = VelrivelService.service(VelrivelServiceOrders.getOrderById(mContext.get(), order.getId()), res -> {
                    if (res != null) {
                        order = res;
                        setTotalAndQuantity(order);
                    }

                }, throwable -> {
                    // A sign-out demand while hosted by ScanGoPrompt is passed to that activity;
                    // any other error shows a dialog that prefers the message and falls back to
                    // the error message.
                    ResponseError respoError = AlertDialogs.throwableToResponseError(throwable);
                    if(getActivity() != null && getActivity() instanceof ScanGoPrompt && "sign_out_required".equals(throwable.getErrorCode())) {
                         ((ScanGoPrompt) mContext.get()).handleAlertDialog(respoError);
                    } else {
                        AlertDialog errorDialog = AlertDialogs.simpleErrorDialog(mContext.get(), (respoError.getMessage() != null) ? respoError.getMessage() : respoError.getErrorMessage());
                        errorDialog.show();
                    }
                });
            }
        } else {
            // Normal Scenario
            Params<String, String> params = new Params<>(mContext.get());
            params.put("store_id", store != null ? store.getId() : "");

            // The list id comes from shoppingList when loaded, else from the active list id. The
            // subscription is kept, so onDestroyView can cancel it.
            subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingListWithId(mContext.get(), params, shoppingList != null ? shoppingList.getId() : Preferences.getActiveListId(mContext.get())), shoppingListResult -> {
                Theme.hudDismiss(hud);
                shoppingList = shoppingListResult;

                setTotalAndQuantity(shoppingList);

            }, responseError -> {
                // List errors appear as a snackbar only when the error has a non-empty message.
                Theme.hudDismiss(hud);
                ResponseError respoError = AlertDialogs.throwableToResponseError(responseError);
                if (respoError != null && !respoError.getErrorMessage().isEmpty()) {
                    AlertDialogs.showSnackbar(rootView, respoError.getErrorMessage());
                }
            });
        }
    }

    /**
     * Hides the spinners and writes the list total, or "$0" without a list. The count is all items
     * minus crossed-off items, e.g. 7 and 2 show "\t5\nitems"; a count of zero or less hides both
     * the total and the count.
     */
    private void setTotalAndQuantity(ShoppingList shoppingList) {
        binding.progressCircular.setVisibility(View.GONE);
        binding.progressCircularItems.setVisibility(View.GONE);
        binding.total.setText(shoppingList != null && !shoppingList.getOrderTotal().isEmpty() ? shoppingList.getOrderTotal() : "$0");
        int totalItems = 0;
        if (shoppingList != null && shoppingList.getTotalItemQuantity() != null && shoppingList.getTotalCrossedItemQuantity() != null) {
            totalItems = shoppingList.getTotalItemQuantity() - shoppingList.getTotalCrossedItemQuantity();
        } else if (shoppingList != null && shoppingList.getTotalItemQuantity() != null) {
            totalItems = shoppingList.getTotalItemQuantity();
        }
        binding.quantity.setText(String.format(Locale.getDefault(), "\t%d\n%s", totalItems, getResources().getString(R.string.lbl_items)));

        if (totalItems > 0) {
            binding.quantity.setVisibility(View.VISIBLE);
            binding.total.setVisibility(View.VISIBLE);

        } else {
            binding.quantity.setVisibility(View.GONE);
            binding.total.setVisibility(View.GONE);
        }
    }
    /**
     * Same display rules as the list version, using the order's estimated total and its item
     * count.
     */
    private void setTotalAndQuantity(Order order) {
        binding.progressCircular.setVisibility(View.GONE);
        binding.progressCircularItems.setVisibility(View.GONE);
        binding.total.setText(order != null && order.getEstimatedTotal() != null && !order.getEstimatedTotal().isEmpty() ? order.getEstimatedTotal() : "$0");
        int totalItems = 0;
        if (order != null) {
            totalItems = order.getTotalNoOfItems();
        }
        binding.quantity.setText(String.format(Locale.getDefault(), "\t%d\n%s", totalItems, getResources().getString(R.string.lbl_items)));

        if (totalItems > 0) {
            binding.quantity.setVisibility(View.VISIBLE);
            binding.total.setVisibility(View.VISIBLE);

        } else {
            binding.quantity.setVisibility(View.GONE);
            binding.total.setVisibility(View.GONE);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // The hud is dismissed and the camera released whenever the fragment leaves the
        // foreground.
        Theme.hudDismiss(hud);
        pauseScanner();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the latest subscription is cancelled; the binding is then cleared, which the
        // delayed task in AddToListOrder checks before touching views.
        if (subscriptionCall != null)
            subscriptionCall.unsubscribe();
        Theme.hudDismiss(hud);
        binding = null;
    }

    private void errorinScanGo(String url, String title, String message, boolean Update) {
        // The store id is taken from the scanned URL and passed to the dialog activity along with
        // the mode flag and message. A title is added only when non-empty, and the result comes
        // back through onActivityResult.
        String store_id = DeepLinkHandler.urlStoregetScanGo(url);
        Intent updateStoreProfile = new Intent(mContext.get(), StoreUpdateDialog.class);

        updateStoreProfile.putExtra("store.id", store_id);
        updateStoreProfile.putExtra("velrivel.com.scan.go", true);
        updateStoreProfile.putExtra("MESSAGE", message);
        if (!DataHelper.isNullOrEmpty(title)) {
            updateStoreProfile.putExtra("TITLE", title);
        }
        updateStoreProfile.putExtra("SHOW_UPDATE_STORE_DIALOG", Update);

        startActivityForResult(updateStoreProfile, 49374);
    }

    /**
     * Warns about age-restricted products: for each tag with identifier age_restricted_item, each
     * matching product tag id shows one dialog, titled in product mode and a plain error in ScanGo
     * mode.
     */
    private void ageRestricted(Tags tags, Product product) {
        // Without tags there is nothing to match, so no warning is shown.
        if (tags.getItems() == null || tags.getItems().size() <= 0)
            return;

        for (Tag tag : tags.getItems()) {
            if (tag.getIdentifier().equals("age_restricted_item") && product.getTag_ids() != null) {
                for (int i = 0; i < product.getTag_ids().size(); i++) {
                    String product_tag_id = product.getTag_ids().get(i);
                    if (product_tag_id.equals(tag.getId())) {
                        if (!ScanGo) {
                            showDialog(mContext.get().getResources().getString(R.string.age_restricted_items_title),
                                    mContext.get().getResources().getString(R.string.age_restricted_items_message));
                        } else {
                            AlertDialog errorDialog = AlertDialogs.simpleErrorDialog(mContext.get(), mContext.get().getResources().getString(R.string.age_restricted_items));
                            errorDialog.show();
                        }
                    }
                }
            }
        }
    }

    private void showDialog(String title, String message) {
        // The OK button has no listener, so tapping it only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(mContext.get()).setTitle(title).setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), null).create();
        dialog.show();
    }

    /**
     * Pauses scanning while a summary dialog is open and resumes when it is dismissed. The local
     * binding here belongs to the dialog and hides the fragment's field.
     */
    private void OrderSummary() {
        pauseScanner();
        DialogCheckoutSummaryTotalBinding binding = DialogCheckoutSummaryTotalBinding.inflate(LayoutInflater.from(getContext()));
        Dialog dialog = new Dialog(mContext.get());
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setContentView(binding.getRoot());
        dialog.setCanceledOnTouchOutside(true);

        // The header shows the order's item total, else the list's order total, else a localized
        // zero.
        binding.total.setText(order != null ? order.getItemTotal() : (shoppingList != null && !shoppingList.getOrderTotal().isEmpty() ? shoppingList.getOrderTotal() : getResources().getString(R.string.curr_total_zero)));
        buildCheckoutItemSummaryView(binding.lTotal);
        // The fees section appears only for an order with at least one fee.
        if (order != null && order.getFees() != null && order.getFees().length > 0) {
            binding.lFees.setVisibility(View.VISIBLE);
            buildCheckoutFeesSummaryView(binding.lFees);
        }

        if(DataHelper.isEMDKAvailable()) {
                // On devices where EMDK is available, the item list area gets a fixed height of
                // 140 pixels.
                binding.scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 140));
        }

        // The merged item list is shown unless the config's hide_order_summary_list is true.
        if (checkoutConfig != null && checkoutConfig.has("hide_order_summary_list")) {
            boolean shouldHideOrderSummaryList = checkoutConfig.get("hide_order_summary_list").getAsBoolean();

            if (shouldHideOrderSummaryList) {
                binding.scrollLayout.setVisibility(View.GONE);
            } else {
                binding.scrollLayout.setVisibility(View.VISIBLE);
                buildOrderItems(binding.listItems, binding.scrollLayout);
            }

        } else {
            binding.scrollLayout.setVisibility(View.VISIBLE);
            buildOrderItems(binding.listItems, binding.scrollLayout);
        }


        dialog.setOnDismissListener(dialogInterface -> {
            resumeScanner();
        });

        dialog.show();
    }

    /**
     * Cancels the current request and clears the in-progress flag, so a pending order item
     * creation is dropped and product-mode scanning is no longer blocked. Items load only when
     * both a list id and an order id are known.
     */
    private void buildOrderItems(LinearLayout listItems, MaxHeightScrollView scrollLayout) {
        if (subscriptionCall != null) {
            subscriptionCall.unsubscribe();
            isNetworkCallInProgress = false;
        }

        if (shoppingList == null || DataHelper.isNullOrEmpty(shoppingList.getId()) || order == null || DataHelper.isNullOrEmpty(order.getId())) {
            scrollLayout.setVisibility(View.GONE);
            return;
        }

        String listID = shoppingList.getId();

        // The server merges the order's items with the list's; each one becomes a row of name and
        // price.
        subscriptionCall = VelrivelService.service(VelrivelServiceOrders.getOrderItemsMerged(mContext.get(), order.getId(), listID), orders -> {
            for (OrderItem item :
                    orders.getItems()) {

                RewardRedeemedItemBinding binding = RewardRedeemedItemBinding.inflate(LayoutInflater.from(getContext()));
                binding.quantity.setVisibility(View.GONE);
                binding.name.setEms(8);
                binding.name.setMaxLines(1);
                binding.name.setEllipsize(TextUtils.TruncateAt.END);
                binding.name.setText(item.getProductName());
                binding.value.setText(item.getProduct().getPrice());

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are given in pixels, 10 on every side.
                params.setMargins(10, 10, 10, 10);
                binding.getRoot().setLayoutParams(params);

                // Rows without a product name are built but not added.
                if (!DataHelper.isNullOrEmpty(item.getProductName()))
                    listItems.addView(binding.getRoot());
            }
        }, errorCallback -> {
            Theme.hudDismiss(hud);
            scrollLayout.setVisibility(View.GONE);
            AlertDialog errorDialog = AlertDialogs.simpleErrorDialog(mContext.get(), errorCallback.getErrorMessage());
            errorDialog.show();
        });
    }
    /**
     * Adds one item-total row; in order mode it shows the estimated total, while the dialog header
     * shows the item total.
     */
    private void buildCheckoutItemSummaryView(LinearLayout layoutOrderSummary) {
        RewardRedeemedItemBinding binding = RewardRedeemedItemBinding.inflate(LayoutInflater.from(getContext()));
        binding.quantity.setVisibility(View.GONE);
        binding.name.setText(getResources().getString(R.string.lbl_item_total));
        // In list mode with no loaded list, a localized zero is shown.
        binding.value.setText(order != null ? order.getEstimatedTotal() : (shoppingList != null ? shoppingList.getItemTotal() : getResources().getString(R.string.curr_total_zero)));
        layoutOrderSummary.addView(binding.getRoot());
    }

    /**
     * Adds one row per fee; a blank label becomes the pick-up fee title and a blank amount a
     * localized zero. It is only called when the order has fees.
     */
    private void buildCheckoutFeesSummaryView(LinearLayout layoutOrderSummary) {
        for (Fee fees : order.getFees()) {
            RewardRedeemedItemBinding binding = RewardRedeemedItemBinding.inflate(LayoutInflater.from(getContext()));
            binding.quantity.setVisibility(View.GONE);
            binding.name.setText(DataHelper.isNullOrEmpty(fees.getLabel()) ?
                    getResources().getString(R.string.title_pick_up_fee) : fees.getLabel());
            binding.value.setText(DataHelper.isNullOrEmpty(fees.getFee()) ?
                    getResources().getString(R.string.curr_total_zero) : fees.getFee());
            layoutOrderSummary.addView(binding.getRoot());
        }
    }
}

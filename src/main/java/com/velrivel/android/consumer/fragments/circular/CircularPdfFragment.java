/*
 * Builds a vertical stack of circular pages. Each page is a picture with tappable hotspot views
 * laid over it, and each hotspot is positioned from the fractions of the page it covers. When no
 * circular id is given, one offer for the user's store is fetched first, and its circular id is
 * used to load the pages. A hotspot tap either starts SpotProductsActivity or fetches the offer's
 * products, marks them against the active shopping list, and shows them in a dialog. All requests
 * share one subscription field, which is released in onDestroyView.
 */
package com.velrivel.android.consumer.fragments.circular;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.BaseActivity;
import com.velrivel.android.consumer.CircularActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.SpotProductsActivity;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOffers;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.fragments.other.SpotsDialogFragment;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.offers.Offers;
import com.velrivel.android.consumer.model.products.ClippableOffer;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.ArrayList;

import rx.Subscription;

/**
 * The weekly circular's pages, each a picture with its hotspots over it. A hotspot shows its offer's products: in
 * SpotProductsActivity (with the offer's coupon to clip) when fromActivity, else in a SpotsDialogFragment whose host
 * takes the cart count. Without a circular id the current circular (that of the store's first offer) is shown.
 * Outside the page-view screen the menu offers the grid view (CircularActivity).
 */
public class CircularPdfFragment extends Fragment {
    /**
     * One shared Gson instance turns hotspot offer JSON into Offer and ClippableOffer.
     */
    private static final Gson GSON = new Gson();
    /**
     * Chooses how a hotspot opens and whether the options menu is offered.
     */
    private boolean fromActivity;
    /**
     * Comes from the arguments, or from the first offer when the arguments have none; the grid
     * view is opened with it.
     */
    private String circularId;
    /**
     * Empty when the user has no store.
     */
    private String storeId;
    private LinearLayout pages;
    private View progress;
    /**
     * Holds the most recently started request; each new request replaces it, and onDestroyView
     * unsubscribes the one held.
     */
    private Subscription subscription;

    public static CircularPdfFragment newInstance(boolean fromActivity, String circularId, String disclaimer) {
        CircularPdfFragment fragment = new CircularPdfFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromActivity", fromActivity);
        args.putString("circularId", circularId);
        args.putString("disclaimer", disclaimer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circular_pdf, container, false);
        // Arguments are read here rather than in onCreate, so they are set again each time the
        // view is built.
        fromActivity = requireArguments().getBoolean("fromActivity");
        circularId = requireArguments().getString("circularId");
        // The grid action is offered only outside the activity screen.
        setHasOptionsMenu(!fromActivity);
        String disclaimer = requireArguments().getString("disclaimer");
        TextView disclaimerView = view.findViewById(R.id.disclaimer);
        disclaimerView.setText(disclaimer);
        // The disclaimer takes no space when it is null or empty.
        disclaimerView.setVisibility(DataHelper.isNullOrEmpty(disclaimer) ? View.GONE : View.VISIBLE);
        pages = view.findViewById(R.id.pages);
        progress = view.findViewById(R.id.progress);
        storeId = Preferences.getUserStore(requireContext()) != null ? Preferences.getUserStore(requireContext()).getId() : "";
        // No circular id: ask for a single offer and take its circular id; an empty answer only
        // hides the spinner and shows no pages.
        if (DataHelper.isNullOrEmpty(circularId)) {
            Params<String, Object> params = new Params<>(requireContext());
            params.put("limit", "1");
            subscription = VelrivelService.service(VelrivelServiceOffers.getOffers(requireContext(), storeId, null, null, params),
                    (Offers offers) -> {
                        if (offers != null && offers.getItems() != null && !offers.getItems().isEmpty()) {
                            circularId = offers.getItems().get(0).getCircularId();
                            loadPages();
                        } else progress.setVisibility(View.GONE);
                    }, this::failed);
        } else loadPages();
        return view;
    }

    private void loadPages() {
        // The spinner is hidden on any reply, and a null circular or one without "pages" leaves
        // the list empty.
        subscription = VelrivelService.service(VelrivelServiceOffers.getCircular(requireContext(), circularId), circular -> {
            progress.setVisibility(View.GONE);
            if (circular == null || !circular.has("pages")) return;
            for (JsonElement page : circular.getAsJsonArray("pages")) addPage(page.getAsJsonObject());
        }, this::failed);
    }

    /**
     * Errors are shown only when the host is a BaseActivity; otherwise just the spinner is hidden.
     */
    private void failed(ResponseError error) {
        progress.setVisibility(View.GONE);
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).handleAlertDialog(error);
    }

    /** A page's picture, four units high for three wide, with each hotspot placed by its share of the page. */
    private void addPage(JsonObject page) {
        // Inflated without attaching, so the frame is added to the stack once its hotspots and
        // layout listener are in place.
        FrameLayout frame = (FrameLayout) LayoutInflater.from(requireContext()).inflate(R.layout.circular_page, pages, false);
        ImageView image = frame.findViewById(R.id.page_image);
        image.setContentDescription(DataHelper.validateObjectString(page, "page_number"));
        Glide.with(this).load(DataHelper.validateObjectString(page, "image_url")).into(image);
        String pageId = DataHelper.validateObjectString(page, "id");
        ArrayList<View> spots = new ArrayList<>();
        ArrayList<JsonObject> boxes = new ArrayList<>();
        // Hotspots without an offer object are skipped, so spots and boxes grow together and index
        // i pairs each view with its box.
        for (JsonElement element : page.getAsJsonArray("hotspots")) {
            JsonObject hotspot = element.getAsJsonObject();
            if (!hotspot.has("offer") || !hotspot.get("offer").isJsonObject()) continue;
            JsonObject offer = hotspot.getAsJsonObject("offer");
            View spot = new View(requireContext());
            spot.setBackgroundResource(R.drawable.circular_hotspot);
            spot.setContentDescription(DataHelper.validateObjectString(offer, "name"));
            spot.setOnClickListener(v -> openHotspot(offer, pageId));
            frame.addView(spot);
            spots.add(spot);
            boxes.add(hotspot);
        }
        // Hotspots are placed after layout because their size depends on the frame's actual width.
        frame.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int width = right - left;
            // Once the width is unchanged and the frame has height, nothing is redone; the layout
            // that setMinimumHeight causes stops here instead of looping.
            if (width == oldRight - oldLeft && bottom - top > 0) return;
            // For example, a width of 900 gives a height of 1200. A box with left 0.1, top 0.25,
            // width 0.5 and height 0.2 then sits at margins 90 and 300 and measures 450 by 240.
            int height = width * 4 / 3;
            v.setMinimumHeight(height);
            for (int i = 0; i < spots.size(); i++) {
                JsonObject box = boxes.get(i);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (box.get("width").getAsDouble() * width),
                        (int) (box.get("height").getAsDouble() * height));
                lp.leftMargin = (int) (box.get("left").getAsDouble() * width);
                lp.topMargin = (int) (box.get("top").getAsDouble() * height);
                spots.get(i).setLayoutParams(lp);
            }
        });
        pages.addView(frame);
    }

    /** The products of the hotspot's offer, with the coupon that covers them. */
    private void openHotspot(JsonObject offerJson, String pageId) {
        Offer offer = GSON.fromJson(offerJson, Offer.class);
        // The ids are copied into an ArrayList because putStringArrayListExtra requires one; no
        // ids gives an empty list.
        ArrayList<String> productIds = offer.getProductIds() != null ? new ArrayList<>(offer.getProductIds()) : new ArrayList<>();
        String listId = Preferences.getActiveListId(requireContext());
        if (fromActivity) {
            Intent intent = new Intent(requireContext(), SpotProductsActivity.class);
            intent.putStringArrayListExtra("productIds", productIds);
            intent.putExtra("offer", offer);
            // The coupon is passed only when the offer JSON carries one.
            if (offerJson.has("clippable_offer"))
                intent.putExtra("clippableOffer", GSON.fromJson(offerJson.get("clippable_offer"), ClippableOffer.class));
            intent.putExtra("list_id", listId);
            intent.putExtra("circularPageId", pageId);
            startActivity(intent);
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // The ids are joined with commas, so ids a and b are sent as "a,b".
        subscription = VelrivelService.service(VelrivelServiceProducts.getProductsByIds(requireContext(), storeId, TextUtils.join(",", productIds)),
                (Products products) -> {
                    ArrayList<com.velrivel.android.consumer.model.products.Product> items = products != null && products.getItems() != null
                            ? new ArrayList<>(products.getItems()) : new ArrayList<>();
                    // Without an active list, the products are shown against an empty
                    // ShoppingListItems.
                    if (DataHelper.isNullOrEmpty(listId)) {
                        showSpots(offer, items, new ShoppingListItems());
                        return;
                    }
                    subscription = VelrivelService.service(VelrivelServiceLists.getShoppingListItems(requireContext(), storeId, listId), listItems -> {
                        // Marks the products with their favourite and list-item state before the
                        // dialog shows them.
                        DataHelper.updateProductsWithFavAndListItems(items, listItems);
                        showSpots(offer, items, listItems);
                    }, this::failed);
                }, this::failed);
    }

    private void showSpots(Offer offer, ArrayList<com.velrivel.android.consumer.model.products.Product> products, ShoppingListItems listItems) {
        progress.setVisibility(View.GONE);
        // The reply may arrive after the fragment is detached, so the dialog is shown only while
        // it is added, using the child fragment manager.
        if (isAdded()) SpotsDialogFragment.Companion.newInstance(offer, products, listItems).show(getChildFragmentManager(), "spots");
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_circular_pdf, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Any item other than the grid action is left to the default handling.
        if (item.getItemId() != R.id.action_grid) return super.onOptionsItemSelected(item);
        Intent intent = new Intent(requireContext(), CircularActivity.class);
        intent.putExtra("circularId", circularId);
        startActivity(intent);
        return true;
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending request so its callbacks don't touch views that no longer exist.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroyView();
    }
}

/*
 * Loads the banner ads for a store and placement from the products service, shows them as pages
 * with a circle indicator, and opens a tapped banner's target. The expected order is newInstance,
 * then initServiceRequests, whose listener reports whether any banners came back, then initUi,
 * which builds the pager adapter from the loaded banners. Finally the fragment is shown, and its
 * view wires the adapter only if initUi produced one. The steps share the banners array, the
 * weakly held context and the request's subscription, which onDestroy cancels.
 */
package com.velrivel.android.consumer.fragments.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.ProductSearchResultsActivity;
import com.velrivel.android.consumer.ProductsShowcaseActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.BannerAdsPagerAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.indicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import rx.Subscription;

/**
 * The banner ads of one placement (e.g. "checkout_takeover"), shown as a dialog or inside a screen. A tapped banner
 * opens what it advertises: its products, or its department.
 */
public class BannerAdsFragment extends DialogFragment {
    /**
     * Both the success and the error callback of the request call onFinished; the error callback
     * always passes false.
     */
    public interface ServiceListener {
        /** Whether the placement has any banner. */
        void onFinished(boolean hasBanners);
    }

    @BindView(R.id.banner_pager)
    ViewPager pager;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;

    /**
     * Held weakly, so after the context is collected initUi gets null and leaves the adapter
     * unset.
     */
    private WeakReference<Context> context;
    private ShoppingLists shoppingLists;
    private String storeId, placement;
    /**
     * Starts as an empty array, so size checks give false, and the indicator stays hidden, when no
     * response has arrived or it lacked items.
     */
    private JsonArray banners = new JsonArray();
    private BannerAdsPagerAdapter adapter;
    private Subscription subscription;

    public static BannerAdsFragment newInstance(ShoppingLists shoppingLists, String storeId, String placement, Context context) {
        BannerAdsFragment fragment = new BannerAdsFragment();
        fragment.shoppingLists = shoppingLists;
        fragment.storeId = storeId;
        fragment.placement = placement;
        fragment.context = new WeakReference<>(context);
        return fragment;
    }

    /** Loads the placement's banners, then tells whether there are any. */
    public void initServiceRequests(Context context, ServiceListener listener) {
        Params<String, String> params = new Params<>(context);
        params.put("store_id", storeId);
        params.put("placement", placement);
        // Kept so onDestroy can unsubscribe and stop the callbacks from running after the fragment
        // is gone.
        subscription = VelrivelService.service(VelrivelServiceProducts.getBannerAds(context, params), response -> {
            // Only an items array replaces banners; a null response, or one without an array,
            // keeps the previous value, so the listener sees false unless banners were already
            // loaded.
            if (response != null && response.has("items") && response.get("items").isJsonArray()) banners = response.getAsJsonArray("items");
            listener.onFinished(banners.size() > 0);
        }, error -> listener.onFinished(false));
    }

    /** Prepares the pages of the loaded banners, before the fragment is shown. */
    public void initUi() {
        Context screen = context.get();
        // Without an Activity, including when the weak reference was cleared, adapter stays null
        // and onCreateView leaves the pager empty.
        if (screen instanceof Activity)
            adapter = new BannerAdsPagerAdapter((Activity) screen, banners, banner -> {
                open((Activity) screen, banner, shoppingLists);
                // Dismisses only when shown as a dialog and the dialog exists; when embedded, the
                // fragment stays in place after opening the target.
                if (getShowsDialog() && getDialog() != null) dismiss();
            }, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner_ads, container, false);
        ButterKnife.bind(this, view);
        if (adapter != null) {
            pager.setAdapter(adapter);
            indicator.setViewPager(pager);
            // The indicator shows only for several pages: one banner gives GONE, three give
            // VISIBLE.
            indicator.setVisibility(banners.size() > 1 ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
    }

    /** Opens a banner's products as search results, or else its department's showcase. */
    public static void open(Activity activity, JsonObject banner, ShoppingLists shoppingLists) {
        Intent intent = null;
        // product_ids takes precedence over department_id, so a banner with both opens search
        // results; ids are joined with commas, so ["12","34"] is passed as "12,34".
        if (banner.has("product_ids") && banner.get("product_ids").isJsonArray()) {
            List<String> ids = new ArrayList<>();
            for (JsonElement id : banner.getAsJsonArray("product_ids")) ids.add(id.getAsString());
            intent = new Intent(activity, ProductSearchResultsActivity.class);
            intent.putExtra("product.id", TextUtils.join(",", ids));
            intent.putExtra("search.products.suggestion.item.name", DataHelper.validateObjectString(banner, "title"));
            intent.putExtra("fragment.shopping.lists", shoppingLists);
        } else if (!DataHelper.isNullOrEmpty(DataHelper.validateObjectString(banner, "department_id"))) {
            intent = new Intent(activity, ProductsShowcaseActivity.class);
            intent.putExtra("velrivel.is.deeplink", true);
            intent.putExtra("velrivel.department.id", DataHelper.validateObjectString(banner, "department_id"));
        }
        if (intent != null) activity.startActivity(intent);
    }

    /** The checkout's forms, with the context it holds weakly. */
    public static BannerAdsFragment newInstance(ShoppingLists shoppingLists, String storeId, String placement, java.lang.ref.WeakReference<Context> context) {
        // context.get() can return null once the context is collected; the new fragment then wraps
        // null and initUi builds no adapter.
        return newInstance(shoppingLists, storeId, placement, context.get());
    }

    public void initServiceRequests(java.lang.ref.WeakReference<Context> context, ServiceListener listener) {
        // Unwraps the reference and passes its current referent, which may be null, to the
        // request.
        initServiceRequests(context.get(), listener);
    }
}

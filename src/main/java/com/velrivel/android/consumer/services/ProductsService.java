package com.velrivel.android.consumer.services;

import android.content.Context;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.model.products.Products;

import java.util.HashMap;

/**
 * Runs a screen's product requests, with the screen's progress overlay and error dialogs.
 */
public class ProductsService extends BaseService {

    /**
     * Called only with the parsed products. Failures go to onError and never reach the listener.
     */
    public interface GetProductsListener {
        void onGetProducts(Products products);
    }

    public ProductsService(Context context) {
        super(context);
    }

    /** The products of a circular page, by the given query (ids, fields, store). */
    public void getCircularProducts(HashMap<String, String> params, GetProductsListener listener) {
        // The label and overlay are shown only when the screen is an Activity.
        if (hud != null) hud.setLabel(context.get().getString(R.string.hud_loading_products)).show();
        // This replaces any earlier subscription without stopping it, so cancel() reaches only the
        // latest request.
        subscription = VelrivelService.service(VelrivelServiceProducts.getCircularProducts(context.get(), params),
                listener::onGetProducts, this::onError, this::onComplete);
    }
}

package com.velrivel.android.consumer.model.userproducts;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Products tied to the user (bought before, suggested for upsell): {"items": [...], "total": N},
 * each item naming a product id.
 */
public class UserProducts {
    @SerializedName("items")
    private List<UserProduct> items = new ArrayList<>();

    public List<UserProduct> getItems() {
        return items;
    }

    /**
     * Static, so Gson can build it without an outer instance. Only "product_id" is mapped.
     */
    public static class UserProduct {
        @SerializedName("product_id")
        private String productId;

        public String getProductId() {
            return productId;
        }
    }
}

/*
 * Maps one order line, with its product, quantity, substitution choice and line total as the
 * server sends them, all read-only.
 */
package com.velrivel.android.consumer.model.orders;

import com.velrivel.android.consumer.model.products.Product;
import com.google.gson.annotations.SerializedName;

/**
 * One line of an order.
 */
public class OrderItem {
    @SerializedName("id")
    private String id;
    @SerializedName("product_name")
    private String productName;
    /**
     * Boxed and possibly fractional; Product.getQuantity adds these up for lines whose nested
     * product id matches and skips null quantities.
     */
    @SerializedName("quantity")
    private Double quantity;
    /**
     * The full Product object; its id is the key Product.getQuantity matches on.
     */
    @SerializedName("product")
    private Product product;
    @SerializedName("substitution_type_id")
    private String substitutionTypeId;
    @SerializedName("item_total")
    private String itemTotal;

    public String getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public Double getQuantity() {
        return quantity;
    }

    public Product getProduct() {
        return product;
    }

    public String getSubstitutionTypeId() {
        return substitutionTypeId;
    }

    public String getItemTotal() {
        return itemTotal;
    }
}

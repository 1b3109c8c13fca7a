/*
 * Holds one shopping list as ShoppingListDeserializer builds it: a plain Gson fills the annotated
 * fields, then setJson stores the whole source object so screens can read keys with no field here.
 * Money totals stay formatted strings, while the quantity counts are numbers. Only the checkout
 * quantity, the fees and json have setters; other fields have none in this class. A parcel is
 * written and read back through ModelParcel, via writeToParcel and CREATOR.
 */
package com.velrivel.android.consumer.model.shopping;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.velrivel.android.consumer.model.orders.Discount;
import com.velrivel.android.consumer.model.orders.Fee;
import com.velrivel.android.consumer.model.orders.PromotionProximity;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A shopping list (the cart) with its totals as display strings. json keeps the server object.
 */
public class ShoppingList implements Parcelable {
    /**
     * Built by ModelParcel, the same helper writeToParcel uses, so a change to one side must be
     * made on the other too.
     */
    public static final Creator<ShoppingList> CREATOR = ModelParcel.creator(ShoppingList.class);

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("note")
    private String note;
    @SerializedName("last_fulfillment_note")
    private String lastFulfillmentNote;
    /**
     * These totals arrive ready to show and are kept as text; nothing here parses them for
     * arithmetic.
     */
    @SerializedName("item_total")
    private String itemTotal;
    @SerializedName("order_total")
    private String orderTotal;
    @SerializedName("amount_due")
    private String amountDue;
    @SerializedName("taxes_not_included_md")
    private String taxesNotIncludedMd;
    /**
     * Primitive counts: a missing key leaves 0, while the boxed counts below stay null until their
     * getters turn null into 0.
     */
    @SerializedName("item_quantity_total")
    private int itemQuantityTotal;
    @SerializedName("total_checkout_item_quantity")
    private int totalCheckoutItemQuantity;
    @SerializedName("total_item_quantity")
    private Integer totalItemQuantity;
    @SerializedName("total_crossed_item_quantity")
    private Integer totalCrossedItemQuantity;
    /**
     * The arrays stay null when their key is absent, and the getters pass that null on, so callers
     * check before looping.
     */
    @SerializedName("fees")
    private Fee[] fees;
    @SerializedName("discounts")
    private Discount[] discounts;
    @SerializedName("warnings")
    private String[] warnings;
    @SerializedName("promotion_proximity")
    private PromotionProximity[] promotionProximity;
    @SerializedName("json")
    private JsonObject json;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getLastFulfillmentNote() {
        return lastFulfillmentNote;
    }

    public String getItemTotal() {
        return itemTotal;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public String getAmountDue() {
        return amountDue;
    }

    public String getTaxesNotIncludedMd() {
        return taxesNotIncludedMd;
    }

    public int getItemQuantityTotal() {
        return itemQuantityTotal;
    }

    public int getTotalCheckoutItemQuantity() {
        return totalCheckoutItemQuantity;
    }

    /**
     * Lets the app change the count after reading; json is not touched, so it keeps the server's
     * number.
     */
    public void setTotalCheckoutItemQuantity(int totalCheckoutItemQuantity) {
        this.totalCheckoutItemQuantity = totalCheckoutItemQuantity;
    }

    /**
     * A null field, from a missing or null key, reads as 0, so callers cannot tell it from a real
     * zero.
     */
    public Integer getTotalItemQuantity() {
        return totalItemQuantity != null ? totalItemQuantity : 0;
    }

    public Integer getTotalCrossedItemQuantity() {
        return totalCrossedItemQuantity != null ? totalCrossedItemQuantity : 0;
    }

    public Fee[] getFees() {
        return fees;
    }

    /**
     * Replaces the fees on this object only; json keeps the fees the server sent.
     */
    public void setFees(Fee[] fees) {
        this.fees = fees;
    }

    public Discount[] getDiscounts() {
        return discounts;
    }

    public String[] getWarnings() {
        return warnings;
    }

    public PromotionProximity[] getPromotionProximity() {
        return promotionProximity;
    }

    public JsonObject getJson() {
        return json;
    }

    public void setJson(JsonObject json) {
        this.json = json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelParcel.write(dest, this);
    }
}

/*
 * Holds one list line as ShoppingListItemDeserializer builds it: the server object is copied,
 * varieties taken out, the rest mapped with a plain Gson, then varieties put back through the
 * package-private setVarieties, so only code in this package can set it. Screens may edit
 * quantity, note, substitution type and the crossed flag in place. The flag getters turn a null
 * flag into false.
 */
package com.velrivel.android.consumer.model.shopping.listitems;

import com.velrivel.android.consumer.model.offers.ClippableOfferProximity;
import com.velrivel.android.consumer.model.offers.OfferProximity;
import com.velrivel.android.consumer.model.products.Product;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * One line of a shopping list. varieties maps a variety identifier to the chosen option value.
 * departmentPath is set by the app on the group-title rows it adds when grouping by department.
 */
public class ShoppingListItem {
    @SerializedName("id")
    private String id;
    @SerializedName("shopping_list_id")
    private String shoppingListId;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("product")
    private Product product;
    /**
     * Boxed, so it may be null; ShoppingListItemsDeserializer leaves a null quantity out of its
     * sum.
     */
    @SerializedName("quantity")
    private Double quantity;
    @SerializedName("note")
    private String note;
    @SerializedName("substitution_type_id")
    private String substitutionTypeId;
    @SerializedName("item_total_display")
    private String itemTotalDisplay;
    @SerializedName("is_crossed")
    private Boolean isCrossed;
    @SerializedName("not_available")
    private Boolean notAvailable;
    /**
     * Never filled by Gson here, since the deserializer removes the key before mapping; only the
     * object form reaches this field.
     */
    @SerializedName("varieties")
    private JsonObject varieties;
    @SerializedName("offer_proximity")
    private OfferProximity offerProximity;
    @SerializedName("clippable_offer_proximity")
    private ClippableOfferProximity clippableOfferProximity;
    @SerializedName("department_path")
    private String departmentPath;

    public String getId() {
        return id;
    }

    public String getShoppingListId() {
        return shoppingListId;
    }

    public String getProductId() {
        return productId;
    }

    public Product getProduct() {
        return product;
    }

    public Double getQuantity() {
        return quantity;
    }

    /**
     * Changes only this object; the totalQuantity held by ShoppingListItems is not recomputed.
     */
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSubstitutionTypeId() {
        return substitutionTypeId;
    }

    public void setSubstitutionTypeId(String substitutionTypeId) {
        this.substitutionTypeId = substitutionTypeId;
    }

    public String getItemTotalDisplay() {
        return itemTotalDisplay;
    }

    /**
     * Returns Boolean but never null: a missing flag gives false.
     */
    public Boolean getIsCrossed() {
        return isCrossed != null && isCrossed;
    }

    /**
     * A local change, like the other setters here; nothing in this class sends it to the server.
     */
    public void setIsCrossed(Boolean isCrossed) {
        this.isCrossed = isCrossed;
    }

    public boolean getNotAvailable() {
        return notAvailable != null && notAvailable;
    }

    public JsonObject getVarieties() {
        return varieties;
    }

    void setVarieties(JsonObject varieties) {
        this.varieties = varieties;
    }

    /**
     * False for null and for an empty object; an object with one entry gives true.
     */
    public boolean hasVarieties() {
        return varieties != null && varieties.size() > 0;
    }

    public OfferProximity getOfferProximity() {
        return offerProximity;
    }

    public ClippableOfferProximity getClippableOfferProximity() {
        return clippableOfferProximity;
    }

    public String getDepartmentPath() {
        return departmentPath;
    }

    public void setDepartmentPath(String departmentPath) {
        this.departmentPath = departmentPath;
    }
}

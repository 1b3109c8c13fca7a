/*
 * Maps a catalogue product from the server and also carries the shopping-list state the app
 * attaches to it. Most getters return raw fields, while several turn missing booleans, numbers and
 * lists into false, 0 or an empty list. Three methods count how much of the product is in a list
 * or an order by walking ShoppingListItems or OrderItems and matching on the product id.
 * getQuantityInTheList(ShoppingListItems) prefers the stored quantityInTheList and, when it falls
 * back to the list, records the matching item id in shoppingListItemId. Parcelling goes through
 * ModelParcel in both directions.
 */
package com.velrivel.android.consumer.model.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue product. Prices are display strings except basePrice and scanPrice, which are
 * numbers. The last five fields are list state the app keeps on the product itself.
 */
public class Product implements Parcelable {
    /**
     * Built from the same ModelParcel helper as writeToParcel, so reading and writing must stay
     * paired.
     */
    public static final Creator<Product> CREATOR = ModelParcel.creator(Product.class);

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("size")
    private String size;
    @SerializedName("status")
    private String status;
    @SerializedName("store_id")
    private String storeId;
    @SerializedName("price")
    private String price;
    /**
     * basePrice stays nullable through its getter, while getScanPrice replaces a missing scanPrice
     * with 0.
     */
    @SerializedName("base_price")
    private Double basePrice;
    @SerializedName("scan_price")
    private Double scanPrice;
    @SerializedName("sale_price")
    private String salePrice;
    @SerializedName("sale_price_md")
    private String salePriceMd;
    @SerializedName("sale_price_disclaimer")
    private String salePriceDisclaimer;
    @SerializedName("price_disclaimer")
    private String priceDisclaimer;
    @SerializedName("sale_start_date")
    private String saleStartDate;
    @SerializedName("sale_finish_date")
    private String saleFinishDate;
    @SerializedName("sale_configuration_type")
    private String saleConfigurationType;
    @SerializedName("cover_image")
    private String coverImage;
    /**
     * Null when absent; getImages covers that case with a fresh empty list.
     */
    @SerializedName("images")
    private List<Image> images;
    /**
     * The quantity rules stay boxed and are returned as is, so a missing step, minimum or initial
     * quantity reaches callers as null.
     */
    @SerializedName("quantity_step")
    private Double quantityStep;
    @SerializedName("quantity_minimum")
    private Double quantityMinimum;
    @SerializedName("quantity_initial")
    private Double quantityInitial;
    @SerializedName("quantity_label")
    private String quantityLabel;
    @SerializedName("quantity_label_singular")
    private String quantityLabelSingular;
    @SerializedName("quantity_size_ratio_description")
    private String quantitySizeRatioDescription;
    @SerializedName("department_id")
    private List<String> departmentId;
    @SerializedName("tag_ids")
    private List<String> tag_ids;
    @SerializedName("substitution_type_ids")
    private List<String> substitutionTypeIds;
    /**
     * hasVarieties treats null and empty alike, but getVarieties itself may return null.
     */
    @SerializedName("varieties")
    private List<Variety> varieties;
    @SerializedName("clippable_offer")
    private ClippableOffer clippableOffer;
    @SerializedName("note_configuration")
    private NoteConfiguration noteConfiguration;
    /**
     * Kept as a raw JsonArray; no element is mapped to a type here.
     */
    @SerializedName("nutritions")
    private JsonArray nutritions;
    @SerializedName("warnings")
    private String warnings;
    @SerializedName("is_weight_required")
    private Boolean isWeightRequired;
    @SerializedName("is_drop_ship")
    private Boolean isDropShip;
    @SerializedName("tax_class_label")
    private String tax_class_label;
    @SerializedName("other_sizes")
    private List<String> otherSizes;

    /**
     * These list-state fields carry SerializedName too, so a response that holds these keys fills
     * them like any other field.
     */
    @SerializedName("currently_selected")
    private Boolean currentlySelected;
    @SerializedName("is_in_the_list")
    private Boolean isInTheList;
    /**
     * Null means not yet known: getQuantityInTheList(ShoppingListItems) then searches the list,
     * while the no-argument getter reports 0.0.
     */
    @SerializedName("quantity_in_the_list")
    private Double quantityInTheList;
    @SerializedName("shopping_list_item_id")
    private String shoppingListItemId;
    @SerializedName("shopping_list_id")
    private String shoppingListId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getStatus() {
        return status;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getPrice() {
        return price;
    }

    public Double getBasePrice() {
        return basePrice;
    }

    /**
     * 0 when the product has no scan price.
     */
    public double getScanPrice() {
        // A real scan price of 0 and a missing one give the same result.
        return scanPrice != null ? scanPrice : 0;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getSalePriceMd() {
        return salePriceMd;
    }

    public String getSalePriceDisclaimer() {
        return salePriceDisclaimer;
    }

    public String getPriceDisclaimer() {
        return priceDisclaimer;
    }

    public String getSaleStartDate() {
        return saleStartDate;
    }

    public String getSaleFinishDate() {
        return saleFinishDate;
    }

    public String getSaleConfigurationType() {
        return saleConfigurationType;
    }

    public String getCoverImage() {
        return coverImage;
    }

    /**
     * Never null: a product without extra images gives an empty list.
     */
    public List<Image> getImages() {
        // The empty list is new on each call and never stored, so adding to it does not change the
        // product.
        return images != null ? images : new ArrayList<>();
    }

    public Double getQuantityStep() {
        return quantityStep;
    }

    public Double getQuantityMinimum() {
        return quantityMinimum;
    }

    public Double getQuantityInitial() {
        return quantityInitial;
    }

    public String getQuantityLabel() {
        return quantityLabel;
    }

    public String getQuantityLabelSingular() {
        return quantityLabelSingular;
    }

    public String getQuantitySizeRatioDescription() {
        return quantitySizeRatioDescription;
    }

    public List<String> getDepartmentId() {
        return departmentId;
    }

    public List<String> getTag_ids() {
        return tag_ids;
    }

    public List<String> getSubstitutionTypeIds() {
        return substitutionTypeIds;
    }

    public List<Variety> getVarieties() {
        return varieties;
    }

    public boolean hasVarieties() {
        return varieties != null && !varieties.isEmpty();
    }

    public ClippableOffer getClippableOffer() {
        return clippableOffer;
    }

    public NoteConfiguration getNoteConfiguration() {
        return noteConfiguration;
    }

    public JsonArray getNutritions() {
        return nutritions;
    }

    public String getWarnings() {
        return warnings;
    }

    public boolean getIsWeightRequired() {
        return isWeightRequired != null && isWeightRequired;
    }

    public boolean hasDropShip() {
        return isDropShip != null && isDropShip;
    }

    public String getTax_class_label() {
        return tax_class_label;
    }

    /** The ids of the same product in other sizes; never null. */
    public List<String> getOtherSizes() {
        // As with getImages, the fallback list is not stored on the product.
        return otherSizes != null ? otherSizes : new ArrayList<>();
    }

    public Boolean getCurrentlySelected() {
        // Never null despite the Boolean type: a missing flag reads as false, so
        // setCurrentlySelected(null) also reads back as false.
        return currentlySelected != null && currentlySelected;
    }

    public void setCurrentlySelected(Boolean currentlySelected) {
        this.currentlySelected = currentlySelected;
    }

    public Boolean getIsInTheList() {
        return isInTheList != null && isInTheList;
    }

    public void setIsInTheList(Boolean isInTheList) {
        this.isInTheList = isInTheList;
    }

    public Double getQuantityInTheList() {
        // Returns 0.0 when nothing is stored; only the ShoppingListItems overload falls back to
        // the list.
        return quantityInTheList != null ? quantityInTheList : 0.0;
    }

    /**
     * Setting null clears the stored quantity, so the next getQuantityInTheList(ShoppingListItems)
     * reads from the list again.
     */
    public void setQuantityInTheList(Double quantityInTheList) {
        this.quantityInTheList = quantityInTheList;
    }

    public String getShoppingListItemId() {
        return shoppingListItemId;
    }

    public void setShoppingListItemId(String shoppingListItemId) {
        this.shoppingListItemId = shoppingListItemId;
    }

    public String getShoppingListId() {
        return shoppingListId;
    }

    public void setShoppingListId(String shoppingListId) {
        this.shoppingListId = shoppingListId;
    }

    /**
     * Quantity of this product in the list: the quantity that the product holds from its last add
     * or change, else the first list item for this product id, whose id is also kept as
     * shoppingListItemId so a later change or removal goes to that item. 0 when the product is not
     * in the list.
     */
    public double getQuantityInTheList(ShoppingListItems shoppingListItems) {
        // A stored quantity wins even when the list passed in says otherwise, and that includes a
        // stored 0.0.
        if (quantityInTheList != null) return quantityInTheList;
        // Only the first list item with this product id counts. Example: items A (quantity 2) and
        // B (quantity 3) for the same product give 2 and store A's id, where
        // getQuantityInTheListCircular would give 5.
        ShoppingListItem item = findListItem(shoppingListItems);
        if (item == null) return 0;
        // Overwrites shoppingListItemId even when the caller only wants a number;
        // quantityInTheList stays null, so the next call searches the list again.
        shoppingListItemId = item.getId();
        // An item with no quantity still sets the item id but counts as 0.
        return item.getQuantity() != null ? item.getQuantity() : 0;
    }

    /**
     * Circular rows only show a total: the quantities of every list item for this product id
     * (one per variety chosen) are added up, and nothing on the product is changed.
     */
    public double getQuantityInTheListCircular(ShoppingListItems shoppingListItems) {
        double total = 0;
        // A null list gives 0, and so does a product with a null id, because the id check in the
        // loop then never matches.
        if (shoppingListItems == null || shoppingListItems.getItems() == null) return total;
        for (ShoppingListItem item : shoppingListItems.getItems()) {
            if (item != null && id != null && id.equals(item.getProductId()) && item.getQuantity() != null) {
                total += item.getQuantity();
            }
        }
        return total;
    }

    /**
     * Quantity of this product in an order: the quantities of its order lines added up.
     */
    public double getQuantity(OrderItems orderItems) {
        double total = 0;
        // Matches on the nested product's id, not on productName, and skips lines with no product
        // or no quantity. Example: lines of 1.5 and 2 for this id give 3.5.
        if (orderItems == null || orderItems.getItems() == null || id == null) return total;
        for (OrderItem item : orderItems.getItems()) {
            if (item != null && item.getProduct() != null && id.equals(item.getProduct().getId())
                    && item.getQuantity() != null) {
                total += item.getQuantity();
            }
        }
        return total;
    }

    private ShoppingListItem findListItem(ShoppingListItems shoppingListItems) {
        // Returns the first match only; a null id or list gives null, which getQuantityInTheList
        // reports as 0.
        if (shoppingListItems == null || shoppingListItems.getItems() == null || id == null) return null;
        for (ShoppingListItem item : shoppingListItems.getItems()) {
            if (item != null && id.equals(item.getProductId())) return item;
        }
        return null;
    }

    @Override
    public int describeContents() {
        // Reports no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Delegates to ModelParcel and ignores flags; the list-state fields belong to the same
        // object handed over.
        ModelParcel.write(dest, this);
    }

    /**
     * An extra product image, by image id.
     */
    public static class Image {
        @SerializedName("identifier")
        private String identifier;

        public String getIdentifier() {
            return identifier;
        }
    }

    /**
     * Label of the note field shown for this product.
     */
    public static class NoteConfiguration {
        @SerializedName("label")
        private String label;

        public String getLabel() {
            return label;
        }
    }
}

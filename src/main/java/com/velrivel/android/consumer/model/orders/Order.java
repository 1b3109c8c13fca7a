package com.velrivel.android.consumer.model.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.velrivel.android.consumer.model.store.slot.StoreSlot;
import com.velrivel.android.consumer.model.tags.Tag;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * An order made from a shopping list. Amounts are display strings, except amountDueNumeric.
 * json keeps the server object; statusName, fulfillmentType and empty_order are set by the app.
 */
public class Order implements Parcelable {
    public static final Creator<Order> CREATOR = ModelParcel.creator(Order.class);

    @SerializedName("id")
    private String id;
    @SerializedName("store_id")
    private String storeId;
    @SerializedName("store_name")
    private String storeName;
    @SerializedName("shopping_list_id")
    private String shoppingListId;
    @SerializedName("status")
    private String status;
    @SerializedName("status_name")
    private String statusName;
    @SerializedName("payment_status")
    private String paymentStatus;
    @SerializedName("amount_due")
    private String amountDue;
    @SerializedName("amount_due_numeric")
    private Double amountDueNumeric;
    @SerializedName("authorized_amount")
    private String authorizedAmount;
    @SerializedName("estimated_total")
    private String estimatedTotal;
    @SerializedName("item_total")
    private String itemTotal;
    @SerializedName("estimated_tax")
    private String estimatedTax;
    @SerializedName("total_no_of_items")
    private int totalNoOfItems;
    @SerializedName("fees")
    private Fee[] fees;
    @SerializedName("discounts")
    private Discount[] discounts;
    @SerializedName("tax_itemization")
    private TaxItemization[] taxItemization;
    @SerializedName("payments")
    private Payments[] payments;
    @SerializedName("fulfillment")
    private String fulfillment;
    @SerializedName("fulfillment_type_id")
    private String fulfillmentTypeId;
    @SerializedName("fulfillment_type_identifier")
    private String fulfillmentTypeIdentifier;
    @SerializedName("fulfillment_type_name")
    private String fulfillmentTypeName;
    @SerializedName("fulfillment_type")
    private Tag fulfillmentType;
    @SerializedName("fulfillment_slot_id")
    private String fulfillmentSlotId;
    @SerializedName("order_slot")
    private StoreSlot orderSlot;
    @SerializedName("fulfillment_name")
    private String fulfillmentName;
    @SerializedName("fulfillment_email")
    private String fulfillmentEmail;
    @SerializedName("fulfillment_phone")
    private String fulfillmentPhone;
    @SerializedName("fulfillment_note")
    private String fulfillmentNote;
    @SerializedName("note")
    private String note;
    @SerializedName("delivery_address_1")
    private String delivery_address_1;
    @SerializedName("delivery_address_2")
    private String delivery_address_2;
    @SerializedName("delivery_city")
    private String delivery_city;
    @SerializedName("delivery_state")
    private String delivery_state;
    @SerializedName("delivery_postal_code")
    private String delivery_postal_code;
    @SerializedName("delivery_country")
    private String delivery_country;
    @SerializedName("delivery_when_not_present")
    private Boolean delivery_when_not_present;
    @SerializedName("bagging_type_id")
    private String baggingTypeId;
    @SerializedName("pick_up_location")
    private OrderLocation pickUpLocation;
    @SerializedName("drop_off_location")
    private OrderLocation dropOffLocation;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("closed_at")
    private String closedAt;
    @SerializedName("last_updated_at")
    private String lastUpdatedAt;
    @SerializedName("empty_order")
    private Boolean empty_order;
    @SerializedName("json")
    private JsonObject json;

    public String getId() {
        return id;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getShoppingListId() {
        return shoppingListId;
    }

    /**
     * The status identifier (for example "placed").
     */
    public String getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getAmountDue() {
        return amountDue;
    }

    public Double getAmountDueNumeric() {
        return amountDueNumeric != null ? amountDueNumeric : 0.0;
    }

    /**
     * Something is still to pay when the amount due is above zero.
     */
    public boolean isPaymentNeeded() {
        return getAmountDueNumeric() > 0;
    }

    public String getAuthorizedAmount() {
        return authorizedAmount;
    }

    public String getEstimatedTotal() {
        return estimatedTotal;
    }

    public String getItemTotal() {
        return itemTotal;
    }

    public String getEstimatedTax() {
        return estimatedTax;
    }

    public int getTotalNoOfItems() {
        return totalNoOfItems;
    }

    public Fee[] getFees() {
        return fees;
    }

    public Discount[] getDiscounts() {
        return discounts;
    }

    public TaxItemization[] getTaxItemization() {
        return taxItemization;
    }

    public Payments[] getPayments() {
        return payments;
    }

    /**
     * The fulfillment name (for example "Pick Up"); getters such as getPickUpLocation are looked
     * up from it.
     */
    public String getFulfillment() {
        return fulfillment;
    }

    public String getFulfillmentTypeId() {
        return fulfillmentTypeId;
    }

    public void setFulfillmentTypeId(String fulfillmentTypeId) {
        this.fulfillmentTypeId = fulfillmentTypeId;
    }

    public void setFulfillmentSlotId(String fulfillmentSlotId) {
        this.fulfillmentSlotId = fulfillmentSlotId;
    }

    public String getFulfillmentTypeIdentifier() {
        return fulfillmentTypeIdentifier;
    }

    public void setFulfillmentTypeIdentifier(String fulfillmentTypeIdentifier) {
        this.fulfillmentTypeIdentifier = fulfillmentTypeIdentifier;
    }

    public String getFulfillmentTypeName() {
        return fulfillmentTypeName;
    }

    public void setFulfillmentTypeName(String fulfillmentTypeName) {
        this.fulfillmentTypeName = fulfillmentTypeName;
    }

    public Tag getFulfillmentType() {
        return fulfillmentType;
    }

    public void setFulfillmentType(Tag fulfillmentType) {
        this.fulfillmentType = fulfillmentType;
    }

    /**
     * Digital fulfillment (nothing to bag, no time slot).
     */
    public boolean isDigitalFulfillmentType() {
        return "digital".equals(fulfillmentTypeIdentifier);
    }

    public String getFulfillmentSlotId() {
        return fulfillmentSlotId;
    }

    public StoreSlot getOrderSlot() {
        return orderSlot;
    }

    public String getFulfillmentName() {
        return fulfillmentName;
    }

    public String getFulfillmentEmail() {
        return fulfillmentEmail;
    }

    public String getFulfillmentPhone() {
        return fulfillmentPhone;
    }

    public String getFulfillmentNote() {
        return fulfillmentNote;
    }

    public String getNote() {
        return note;
    }

    public String getDelivery_address_1() {
        return delivery_address_1;
    }

    public String getDelivery_address_2() {
        return delivery_address_2;
    }

    public String getDelivery_city() {
        return delivery_city;
    }

    public String getDelivery_state() {
        return delivery_state;
    }

    public String getDelivery_postal_code() {
        return delivery_postal_code;
    }

    public String getDelivery_country() {
        return delivery_country;
    }

    public Boolean getDelivery_when_not_present() {
        return delivery_when_not_present;
    }

    public String getBaggingTypeId() {
        return baggingTypeId;
    }

    public OrderLocation getPickUpLocation() {
        return pickUpLocation;
    }

    public OrderLocation getDropOffLocation() {
        return dropOffLocation;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getClosedAt() {
        return closedAt;
    }

    public String getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    /**
     * A scan-and-go order is closed once the store closed it.
     */
    public boolean isClosedScanGo() {
        return closedAt != null && !closedAt.isEmpty();
    }

    public boolean isFulfilled() {
        return "fulfilled".equals(status);
    }

    public Boolean getEmpty_order() {
        return empty_order != null && empty_order;
    }

    public void setEmpty_order(Boolean empty_order) {
        this.empty_order = empty_order;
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

    /**
     * Tax of one tax class: the items total it applies to and the tax estimated on it.
     */
    public static class TaxItemization {
        @SerializedName("tax_title")
        private String tax_title;
        @SerializedName("item_total")
        private String item_total;
        @SerializedName("estimated_tax")
        private String estimated_tax;

        public String getTax_title() {
            return tax_title;
        }

        public String getItem_total() {
            return item_total;
        }

        public String getEstimated_tax() {
            return estimated_tax;
        }
    }
}

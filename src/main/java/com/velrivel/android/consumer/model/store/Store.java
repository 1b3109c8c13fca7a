/*
 * Holds one store as Gson maps it and passes it between components as a Parcelable through
 * ModelParcel. Apart from the parcel methods it only reads: each field comes from the server key
 * named beside it, and there is no setter. The flag getters turn a null flag into false, so their
 * Boolean result is never null. Texts come in one group of keys per fulfillment (pick up,
 * delivery, drop off, drop ship, quick order), and the groups do not all have the same keys.
 */
package com.velrivel.android.consumer.model.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A store. Coordinates are kept as text. Each fulfillment has its own copy texts; the screens
 * look some of them up by name from the order's fulfillment (for example "Pick Up" gives
 * getPickUpPaymentIntro and getPickUpPaymentSummary). A missing flag reads as false.
 */
public class Store implements Parcelable {
    /**
     * Paired with writeToParcel; both go through ModelParcel.
     */
    public static final Creator<Store> CREATOR = ModelParcel.creator(Store.class);

    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("parent_id") private String parentId;
    /**
     * Three address lines; only address1 decides getHasAddress.
     */
    @SerializedName("address0") private String address0;
    @SerializedName("address1") private String address1;
    @SerializedName("address2") private String address2;
    @SerializedName("city") private String city;
    @SerializedName("state") private String state;
    @SerializedName("postal_code") private String postalCode;
    /**
     * Latitude and longitude are kept as the server's text; callers must parse them before using
     * them as numbers and handle a null or non-numeric value there.
     */
    @SerializedName("latitude") private String latitude;
    @SerializedName("longitude") private String longitude;
    @SerializedName("phone") private String phone;
    @SerializedName("email") private String email;
    @SerializedName("hours") private String hours;
    /**
     * Boxed, so it may be null; its getter passes it through without a default, unlike the flags.
     */
    @SerializedName("distance") private Double distance;
    /**
     * Kept as a raw string; no values are checked here.
     */
    @SerializedName("price_mode") private String priceMode;
    /**
     * A missing key leaves null in these fields; only the getters below turn it into false, so
     * read the getters rather than the fields.
     */
    @SerializedName("is_selectable") private Boolean isSelectable;
    @SerializedName("has_promotion_codes") private Boolean hasPromotionCodes;
    @SerializedName("has_products") private Boolean hasProducts;
    @SerializedName("allow_shopping_list_crossing") private Boolean allowShoppingListCrossing;
    /**
     * One change permission per fulfillment, each read on its own; a missing key means changes are
     * not allowed.
     */
    @SerializedName("allow_order_change_by_customer_pick_up") private Boolean allowOrderChangeByCustomerPickUp;
    @SerializedName("allow_order_change_by_customer_delivery") private Boolean allowOrderChangeByCustomerDelivery;
    @SerializedName("allow_order_change_by_customer_drop_off") private Boolean allowOrderChangeByCustomerDropOff;
    @SerializedName("allow_order_change_by_customer_drop_ship") private Boolean allowOrderChangeByCustomerDropShip;
    @SerializedName("allow_order_change_by_customer_quick_order") private Boolean allowOrderChangeByCustomerQuickOrder;
    /**
     * Null, not empty, when the key is absent, since the getter returns it as is.
     */
    @SerializedName("fulfillment_types") private List<FulfillmentType> fulfillmentTypes;
    /**
     * Null when absent; callers need a null check before building image urls.
     */
    @SerializedName("image_config") private ImageConfig imageConfig;
    /**
     * Pick-up texts. The keys mix the spellings pickup_ and pick_up_, and the field names copy
     * them, so pickupPaymentIntroMD and pickUpPaymentIntro are two separate keys.
     */
    @SerializedName("pick_up_fulfillment_directions_md") private String pickUpFulfillmentDirectionsMd;
    @SerializedName("pickup_payment_checkout") private String pickupPaymentCheckout;
    @SerializedName("pickup_payment_intro_md") private String pickupPaymentIntroMD;
    @SerializedName("pick_up_payment_intro") private String pickUpPaymentIntro;
    @SerializedName("pick_up_payment_summary") private String pickUpPaymentSummary;
    @SerializedName("pickup_billing_address_intro_md") private String pickupBillingAddressIntroMd;
    @SerializedName("pickup_order_instructions_md") private String pickupOrderInstructionsMd;
    /**
     * Delivery texts: the same seven kinds of key as pick up, all spelled delivery_.
     */
    @SerializedName("delivery_fulfillment_directions_md") private String deliveryFulfillmentDirectionsMd;
    @SerializedName("delivery_payment_checkout") private String deliveryPaymentCheckout;
    @SerializedName("delivery_payment_intro_md") private String deliveryPaymentIntroMD;
    @SerializedName("delivery_payment_intro") private String deliveryPaymentIntro;
    @SerializedName("delivery_payment_summary") private String deliveryPaymentSummary;
    @SerializedName("delivery_billing_address_intro_md") private String deliveryBillingAddressIntroMd;
    @SerializedName("delivery_order_instructions_md") private String deliveryOrderInstructionsMd;
    /**
     * Drop-off texts: six keys, with no payment_intro_md key.
     */
    @SerializedName("drop_off_fulfillment_directions_md") private String dropOffFulfillmentDirectionsMd;
    @SerializedName("drop_off_payment_checkout") private String dropOffPaymentCheckout;
    @SerializedName("drop_off_payment_intro") private String dropOffPaymentIntro;
    @SerializedName("drop_off_payment_summary") private String dropOffPaymentSummary;
    @SerializedName("drop_off_billing_address_intro_md") private String dropOffBillingAddressIntroMd;
    @SerializedName("drop_off_order_instructions_md") private String dropOffOrderInstructionsMd;
    /**
     * Drop-ship texts: the same six kinds of key as drop off.
     */
    @SerializedName("drop_ship_fulfillment_directions_md") private String dropShipFulfillmentDirectionsMd;
    @SerializedName("drop_ship_payment_checkout") private String dropShipPaymentCheckout;
    @SerializedName("drop_ship_payment_intro") private String dropShipPaymentIntro;
    @SerializedName("drop_ship_payment_summary") private String dropShipPaymentSummary;
    @SerializedName("drop_ship_billing_address_intro_md") private String dropShipBillingAddressIntroMd;
    @SerializedName("drop_ship_order_instructions_md") private String dropShipOrderInstructionsMd;
    /**
     * Quick-order texts: five keys, with neither a payment_checkout nor a payment_intro_md key.
     */
    @SerializedName("quick_order_fulfillment_directions_md") private String quickOrderFulfillmentDirectionsMd;
    @SerializedName("quick_order_payment_intro") private String quickOrderPaymentIntro;
    @SerializedName("quick_order_payment_summary") private String quickOrderPaymentSummary;
    @SerializedName("quick_order_billing_address_intro_md") private String quickOrderBillingAddressIntroMd;
    @SerializedName("quick_order_order_instructions_md") private String quickOrderOrderInstructionsMd;

    /**
     * These plain getters return the stored value, null when the server left the key out.
     */
    public String getId() { return id; }
    public String getName() { return name; }
    public String getParentId() { return parentId; }
    public String getAddress0() { return address0; }
    public String getAddress1() { return address1; }
    public String getAddress2() { return address2; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getPostalCode() { return postalCode; }
    public String getLatitude() { return latitude; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
    public String getHours() { return hours; }
    /** Miles from where the stores were searched, when the search named a place. */
    public Double getDistance() { return distance; }
    /**
     * True only when address1 is non-null and non-empty; address0 and address2 are ignored, so an
     * address1 of "" gives false whatever address0 holds.
     */
    public boolean getHasAddress() { return address1 != null && !address1.isEmpty(); }
    public String getLongitude() { return longitude; }
    public String getPriceMode() { return priceMode; }
    /**
     * Returns Boolean yet never null: null and false both give false, and true gives true.
     */
    public Boolean getIsSelectable() { return isSelectable != null && isSelectable; }
    public Boolean getHasPromotionCodes() { return hasPromotionCodes != null && hasPromotionCodes; }
    public Boolean getHasProducts() { return hasProducts != null && hasProducts; }
    public Boolean getAllowShoppingListCrossing() { return allowShoppingListCrossing != null && allowShoppingListCrossing; }
    /**
     * These five follow the same rule; a screen must pick the one for the order's fulfillment,
     * since no method here maps a fulfillment to its flag.
     */
    public Boolean getAllowOrderChangeByCustomerPickUp() { return allowOrderChangeByCustomerPickUp != null && allowOrderChangeByCustomerPickUp; }
    public Boolean getAllowOrderChangeByCustomerDelivery() { return allowOrderChangeByCustomerDelivery != null && allowOrderChangeByCustomerDelivery; }
    public Boolean getAllowOrderChangeByCustomerDropOff() { return allowOrderChangeByCustomerDropOff != null && allowOrderChangeByCustomerDropOff; }
    public Boolean getAllowOrderChangeByCustomerDropShip() { return allowOrderChangeByCustomerDropShip != null && allowOrderChangeByCustomerDropShip; }
    public Boolean getAllowOrderChangeByCustomerQuickOrder() { return allowOrderChangeByCustomerQuickOrder != null && allowOrderChangeByCustomerQuickOrder; }
    /**
     * May return null; the list is returned as held, so changes to it change this store.
     */
    public List<FulfillmentType> getFulfillmentTypes() { return fulfillmentTypes; }
    public ImageConfig getImageConfig() { return imageConfig; }
    /**
     * Pick-up getters, named after their fields and so after the mixed key spellings.
     */
    public String getPickUpFulfillmentDirectionsMd() { return pickUpFulfillmentDirectionsMd; }
    public String getPickupPaymentCheckout() { return pickupPaymentCheckout; }
    public String getPickupPaymentIntroMD() { return pickupPaymentIntroMD; }
    public String getPickUpPaymentIntro() { return pickUpPaymentIntro; }
    public String getPickUpPaymentSummary() { return pickUpPaymentSummary; }
    public String getPickupBillingAddressIntroMd() { return pickupBillingAddressIntroMd; }
    public String getPickupOrderInstructionsMd() { return pickupOrderInstructionsMd; }
    /**
     * Delivery getters, one per delivery key.
     */
    public String getDeliveryFulfillmentDirectionsMd() { return deliveryFulfillmentDirectionsMd; }
    public String getDeliveryPaymentCheckout() { return deliveryPaymentCheckout; }
    public String getDeliveryPaymentIntroMD() { return deliveryPaymentIntroMD; }
    public String getDeliveryPaymentIntro() { return deliveryPaymentIntro; }
    public String getDeliveryPaymentSummary() { return deliveryPaymentSummary; }
    public String getDeliveryBillingAddressIntroMd() { return deliveryBillingAddressIntroMd; }
    public String getDeliveryOrderInstructionsMd() { return deliveryOrderInstructionsMd; }
    /**
     * Drop-off getters; there is no getter matching getPickupPaymentIntroMD or
     * getDeliveryPaymentIntroMD.
     */
    public String getDropOffFulfillmentDirectionsMd() { return dropOffFulfillmentDirectionsMd; }
    public String getDropOffPaymentCheckout() { return dropOffPaymentCheckout; }
    public String getDropOffPaymentIntro() { return dropOffPaymentIntro; }
    public String getDropOffPaymentSummary() { return dropOffPaymentSummary; }
    public String getDropOffBillingAddressIntroMd() { return dropOffBillingAddressIntroMd; }
    public String getDropOffOrderInstructionsMd() { return dropOffOrderInstructionsMd; }
    /**
     * Drop-ship getters, mirroring the drop-off set.
     */
    public String getDropShipFulfillmentDirectionsMd() { return dropShipFulfillmentDirectionsMd; }
    public String getDropShipPaymentCheckout() { return dropShipPaymentCheckout; }
    public String getDropShipPaymentIntro() { return dropShipPaymentIntro; }
    public String getDropShipPaymentSummary() { return dropShipPaymentSummary; }
    public String getDropShipBillingAddressIntroMd() { return dropShipBillingAddressIntroMd; }
    public String getDropShipOrderInstructionsMd() { return dropShipOrderInstructionsMd; }
    /**
     * Quick-order getters; there is no payment checkout getter and no payment_intro_md getter for
     * this fulfillment.
     */
    public String getQuickOrderFulfillmentDirectionsMd() { return quickOrderFulfillmentDirectionsMd; }
    public String getQuickOrderPaymentIntro() { return quickOrderPaymentIntro; }
    public String getQuickOrderPaymentSummary() { return quickOrderPaymentSummary; }
    public String getQuickOrderBillingAddressIntroMd() { return quickOrderBillingAddressIntroMd; }
    public String getQuickOrderOrderInstructionsMd() { return quickOrderOrderInstructionsMd; }

    /**
     * 0: nothing special, such as a file descriptor, is written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writing is left to ModelParcel, the same helper CREATOR uses to read, so the two must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelParcel.write(dest, this);
    }
}

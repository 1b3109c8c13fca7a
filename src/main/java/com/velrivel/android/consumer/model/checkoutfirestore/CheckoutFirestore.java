/*
 * Holds one checkout document for Cloud Firestore: two timestamps, a status, a payment source and
 * a map of restricted products split into Age and Scale lists. The five-argument constructor turns
 * a Gson JsonObject into that map through formatRestrictedItems and getProductsListFromArray. The
 * no-argument constructors and the @PropertyName accessors let Firestore map fields by their
 * capitalised names.
 */
package com.velrivel.android.consumer.model.checkoutfirestore;

import android.text.TextUtils;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.PropertyName;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CheckoutFirestore {

    private Timestamp DateCreated;
    private Timestamp DateUpdated;
    private RestrictedItemsMap RestrictedItems;
    private String Status;
    private String PaymentSource;

    /**
     * Firestore needs this no-argument constructor to create the object before it calls the
     * setters.
     */
    public CheckoutFirestore() {}

    /**
     * The first timestamp becomes DateCreated and the second DateUpdated. restrictedItems is
     * converted at once, so the JsonObject itself is not kept.
     */
    public CheckoutFirestore(Timestamp timestamp, Timestamp timestamp1, JsonObject restrictedItems, String status, String paymentSource) {
        DateCreated = timestamp;
        DateUpdated = timestamp1;
        RestrictedItems = formatRestrictedItems(restrictedItems);
        Status = status;
        PaymentSource = paymentSource;
    }

    /**
     * Both lists stay empty unless the object has both the Age and the Scale keys, so an object
     * with only Age gives two empty lists. The result is never null, even for a null argument.
     */
    public RestrictedItemsMap formatRestrictedItems(JsonObject jsonObject){
        List<Product> age = new ArrayList<>();
        List<Product> scale = new ArrayList<>();
        if(jsonObject != null && jsonObject.has("Age") && jsonObject.has("Scale")) {
            age = getProductsListFromArray(jsonObject.getAsJsonArray("Age"));
            scale = getProductsListFromArray(jsonObject.getAsJsonArray("Scale"));
        }
        return new RestrictedItemsMap(age, scale);
    }
    private List<Product> getProductsListFromArray(JsonArray jsonArray) {
        List<Product> productList = new ArrayList<>();
        // A null or empty array yields an empty list rather than null.
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = (JsonObject)jsonArray.get(i);
                // Quantity is tested on the element's JSON text, so only an unquoted non-negative
                // integer passes. A value of 3 gives the text 3 and is kept, while the string "3"
                // keeps its quotes and -1 or 2.5 contain non-digit characters, so those entries
                // are dropped without notice. ProductID is read with getAsString, so a string
                // value loses its quotes.
                if (jsonObject.has("ProductID") && jsonObject.has("Quantity") && !DataHelper.isNullOrEmpty(jsonObject.get("ProductID").toString()) && !DataHelper.isNullOrEmpty(jsonObject.get("Quantity").toString()) && TextUtils.isDigitsOnly(jsonObject.get("Quantity").toString())) {
                    productList.add(new Product(jsonObject.get("ProductID").getAsString(), Integer.valueOf(jsonObject.get("Quantity").toString())));
                }
            }
        }
        return productList;
    }
    /**
     * Each getter and setter pins its Firestore field name to the capitalised form used in the
     * stored document.
     */
    @PropertyName("DateCreated")
    public Timestamp getDateCreated() {
        return DateCreated;
    }

    @PropertyName("DateCreated")
    public void setDateCreated(Timestamp dateCreated) {
        DateCreated = dateCreated;
    }

    @PropertyName("DateUpdated")
    public Timestamp getDateUpdated() {
        return DateUpdated;
    }

    @PropertyName("DateUpdated")
    public void setDateUpdated(Timestamp dateUpdated) {
        DateUpdated = dateUpdated;
    }

    @PropertyName("RestrictedItems")
    public RestrictedItemsMap getRestrictedItems() {
        return RestrictedItems;
    }

    @PropertyName("RestrictedItems")
    public void setRestrictedItems(RestrictedItemsMap restrictedItems) {
        RestrictedItems = restrictedItems;
    }

    @PropertyName("Status")
    public String getStatus() {
        return Status;
    }

    @PropertyName("Status")
    public void setStatus(String status) {
        Status = status;
    }

    @PropertyName("PaymentSource")
    public String getPaymentSource() {
        return PaymentSource;
    }

    @PropertyName("PaymentSource")
    public void setPaymentSource(String paymentSource) {
        PaymentSource = paymentSource;
    }

    /**
     * Stored in Firestore as a map holding Age and Scale lists. Despite their names, getProductID
     * and setProductID access Age, and getQuantity and setQuantity access Scale, as their
     * annotations show.
     */
    public class RestrictedItemsMap {
        public List<Product> Age;
        public List<Product> Scale;

        public RestrictedItemsMap() {

        }

        public RestrictedItemsMap(List<Product> age, List<Product> scale) {
            Age = age;
            Scale = scale;
        }

        @PropertyName("Age")
        public List<Product> getProductID() {
            return Age;
        }

        @PropertyName("Age")
        public void setProductID(List<Product> productID) {
            this.Age = productID;
        }

        @PropertyName("Scale")
        public List<Product> getQuantity() {
            return Scale;
        }

        @PropertyName("Scale")
        public void setQuantity(List<Product> quantity) {
            this.Scale = quantity;
        }
    }

    /**
     * One restricted entry, built by getProductsListFromArray only after its Quantity passed the
     * digit check. The empty constructor lets Firestore create instances.
     */
    public class Product {
        private String ProductID;
        private int Quantity;

        public Product() {
        }

        public Product(String productID, int quantity) {
            ProductID = productID;
            Quantity = quantity;
        }

        @PropertyName("ProductID")
        public String getProductID() {
            return ProductID;
        }

        @PropertyName("ProductID")
        public void setProductID(String productID) {
            this.ProductID = productID;
        }

        @PropertyName("Quantity")
        public int getQuantity() {
            return Quantity;
        }

        @PropertyName("Quantity")
        public void setQuantity(int quantity) {
            this.Quantity = quantity;
        }
    }

}

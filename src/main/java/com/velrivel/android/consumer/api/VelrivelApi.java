/*
 * Declares the HTTP calls the app makes as a Retrofit service interface. Retrofit generates the
 * implementation, and each method builds one request from its annotation's verb and path, its
 * @Path segments and its query map. Each returns an RxJava Observable that yields the reply parsed
 * into the declared type: a model class, a JsonObject tree read by field name, or an unparsed
 * ResponseBody. The paths have no leading slash, so they resolve beneath the base URL of the
 * Retrofit instance that builds the interface. The methods taking @Url use a full address instead.
 */
package com.velrivel.android.consumer.api;

import com.google.gson.JsonObject;
import com.velrivel.android.consumer.model.baggingtypes.BaggingTypes;
import com.velrivel.android.consumer.model.chat.ChatDetails;
import com.velrivel.android.consumer.model.countrieslist.CountriesList;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.coupons.Coupons;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreaTypes;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreas;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentTypes;
import com.velrivel.android.consumer.model.locations.Locations;
import com.velrivel.android.consumer.model.offers.Offers;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.orders.OrderStatuses;
import com.velrivel.android.consumer.model.orders.Orders;
import com.velrivel.android.consumer.model.orders.PaymentOrder;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.products.ads.Ads;
import com.velrivel.android.consumer.model.products.searchsuggestions.ProductSearchSuggestions;
import com.velrivel.android.consumer.model.regions.Regions;
import com.velrivel.android.consumer.model.rewards.Rewards;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.session.Session;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.slot.StoreSlots;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.model.user.Referral;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;
import com.velrivel.android.consumer.model.digitalreceipts.DigitalReceipts;
import com.velrivel.android.consumer.model.userproducts.UserProducts;
import com.velrivel.android.consumer.model.userstorecards.RewardsHistory;
import com.velrivel.android.consumer.model.userstorecards.UserStoreCards;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The store's REST API. Every call takes its values, app_key and token included, as query parameters.
 */
public interface VelrivelApi {

    // sessions
    @POST("sessions") Observable<Session> getStoreSession(@QueryMap Map<String, String> params);
    /**
     * Query maps must hold no null keys or values; Retrofit rejects a null with an
     * IllegalArgumentException while building the request, before anything is sent.
     */
    @GET("sessions/{id}") Observable<Session> getStorePreviousSession(@Path("id") String sessionId, @QueryMap Map<String, String> params);
    /**
     * Path values are percent-encoded into one segment, so a session id of a/b is sent as
     * sessions/a%2Fb.
     */
    @DELETE("sessions/{id}") Observable<Session> deleteSession(@Path("id") String sessionId, @QueryMap Map<String, String> params);

    // offers (coupons and the circular)
    @GET("offers") Observable<Coupons> getCoupons(@QueryMap Map<String, String> params);
    /**
     * Same request as getCoupons; only the declared result type differs, so the reply is parsed as
     * one Coupon.
     */
    @GET("offers") Observable<Coupon> getCoupon(@QueryMap Map<String, String> params);
    @POST("offers/{id}/clip") Observable<Coupon> clipCoupon(@Path("id") String couponId, @QueryMap Map<String, String> params);
    /**
     * Object-valued maps are stringified with toString: an Integer 20 becomes 20, and a List of a
     * and b becomes [a, b] rather than repeated keys.
     */
    @GET("offers") Observable<Offers> getOffers(@QueryMap Map<String, Object> params);
    /**
     * Left as a JSON tree, so callers pick fields out by name themselves.
     */
    @GET("offers/in_store") Observable<JsonObject> getInStoreOffers(@QueryMap Map<String, Object> params);
    /**
     * The circular id fills a single encoded path segment, and the reply also stays a JSON tree.
     */
    @GET("circulars/{id}") Observable<JsonObject> getCircular(@Path("id") String circularId, @QueryMap Map<String, Object> params);

    // products
    @GET("product_search_suggestions") Observable<ProductSearchSuggestions> getProductSearchSuggestions(@QueryMap Map<String, String> params);
    /**
     * Same endpoint as getProductSearchSuggestions but kept as a JsonObject, the type
     * SearchSuggestionsValueCustomAdapter takes.
     */
    @GET("product_search_suggestions") Observable<JsonObject> getProductSearchSuggestionsJson(@QueryMap Map<String, String> params);
    /**
     * products/ads parses into the Ads model, while banners/ads below stays a JSON tree.
     */
    @GET("products/ads") Observable<Ads> getAds(@QueryMap Map<String, String> params);
    @GET("banners/ads") Observable<JsonObject> getBannerAds(@QueryMap Map<String, String> params);
    /**
     * A map holding q=milk and page=2 is sent as products?q=milk&page=2, with keys in the map's
     * iteration order.
     */
    @GET("products") Observable<Products> getProducts(@QueryMap Map<String, String> params);
    /**
     * products/recent yields the same Products type as getProducts.
     */
    @GET("products/recent") Observable<Products> getRecentProducts(@QueryMap Map<String, String> params);
    /**
     * Overloaded with the next method: without an id it lists products, with one it fetches a
     * single product, and both replies stay JSON trees.
     */
    @GET("products") Observable<JsonObject> getProductsJson(@QueryMap Map<String, String> params);
    /**
     * Same path as getProduct, but the reply is not mapped onto the Product model.
     */
    @GET("products/{id}") Observable<JsonObject> getProductsJson(@Path("id") String id, @QueryMap Map<String, String> params);
    @GET("products/{id}") Observable<Product> getProduct(@Path("id") String productId, @QueryMap Map<String, String> params);

    // stores
    @GET("{assetKey}/configuration") Observable<Configuration> getConfiguration(@Path("assetKey") String assetKey, @QueryMap Map<String, Object> params);
    /**
     * The store id goes in the path; getStores lists with whatever filters the map carries.
     */
    @GET("stores/{id}") Observable<Store> getStore(@Path("id") String storeId, @QueryMap Map<String, Object> params);
    @GET("stores") Observable<Stores> getStores(@QueryMap Map<String, Object> params);
    @GET("fulfillment_types") Observable<FulfillmentTypes> getFulfillmentTypes(@QueryMap Map<String, Object> params);
    @GET("tags") Observable<Tags> getTags(@QueryMap Map<String, Object> params);
    /**
     * Slots parse into StoreSlots, from the same model package as the DaySlots and StoreSlot
     * entries the slot adapters show.
     */
    @GET("store_slots") Observable<StoreSlots> getStoreSlots(@QueryMap Map<String, Object> params);
    @GET("service_provider_configurations") Observable<ServiceProviderConfigurations> getServiceProviderConfigurations(@QueryMap Map<String, Object> params);

    // users
    @GET("me") Observable<Me> userMe(@QueryMap Map<String, Object> params);
    /**
     * PUT me carries no body, so the changed user fields exist only as query parameters.
     */
    @PUT("me") Observable<Me> updateUser(@QueryMap Map<String, Object> params);
    /**
     * The session token fills the path, not the query map, and the reply parses into the same Me
     * type as userMe.
     */
    @POST("sessions/{token}/login") Observable<Me> apiLogin(@Path("token") String token, @QueryMap Map<String, Object> params);
    /**
     * The new user comes back as a JSON tree, not as Me.
     */
    @POST("users") Observable<JsonObject> createUser(@QueryMap Map<String, Object> params);
    @POST("password_reset_requests") Observable<ResponseBody> postForgotPassword(@QueryMap Map<String, Object> params);
    @POST("password_resets") Observable<ResponseBody> postResetPassword(@QueryMap Map<String, Object> params);
    @POST("users/verify_email") Observable<ResponseBody> emailVerify(@QueryMap Map<String, Object> params);
    @POST("users/phone_verify") Observable<ResponseBody> postPhoneVerify(@QueryMap Map<String, Object> params);
    @POST("users/phone_confirm") Observable<ResponseBody> postPhoneConfirm(@QueryMap Map<String, Object> params);
    /**
     * getPayments further down sends this same request with the same result type.
     */
    @GET("payment_methods") Observable<PaymentMethods> getPaymentMethods(@QueryMap Map<String, Object> params);
    /**
     * Adding names the user id in the path, listing (getPaymentMethods) names none, and deleting
     * names the payment method id.
     */
    @POST("users/{id}/payment_methods") Observable<ResponseBody> postPaymentMethodsId(@Path("id") String userId, @QueryMap Map<String, Object> params);
    @DELETE("payment_methods/{id}") Observable<ResponseBody> deletePaymentMethod(@Path("id") String paymentMethodId, @QueryMap Map<String, Object> params);
    @GET("user_addresses") Observable<UserAddresses> getUserAddresses(@QueryMap Map<String, Object> params);
    @POST("user_addresses") Observable<UserAddress> createUserAddress(@QueryMap Map<String, Object> params);
    @PUT("user_addresses/{id}") Observable<UserAddress> updateUserAddress(@Path("id") String id, @QueryMap Map<String, Object> params);
    /**
     * Overloaded with the next method: with an order id the code goes to that order's
     * promotion_codes, and without one to the top-level path.
     */
    @POST("orders/{id}/promotion_codes") Observable<ResponseBody> addPromoCode(@Path("id") String orderId, @QueryMap Map<String, Object> params);
    @POST("promotion_codes") Observable<ResponseBody> addPromoCode(@QueryMap Map<String, Object> params);
    /**
     * No code id appears in the path, so anything naming the code to remove must be in the query
     * map.
     */
    @DELETE("orders/{id}/promotion_codes") Observable<ResponseBody> deletePromoCode(@Path("id") String orderId, @QueryMap Map<String, Object> params);
    @GET("referral") Observable<Referral> getReferral(@QueryMap Map<String, Object> params);
    /**
     * POST referral parses into Me, while GET referral above parses into Referral.
     */
    @POST("referral") Observable<Me> postReferralCode(@QueryMap Map<String, Object> params);
    @POST("users/{id}/referral_emails") Observable<JsonObject> emailReferralCode(@Path("id") String userId, @QueryMap Map<String, Object> params);
    @GET("rewards") Observable<Rewards> getRewards(@QueryMap Map<String, Object> params);
    @GET("rewards_history") Observable<RewardsHistory> getRewardsHistory(@QueryMap Map<String, Object> params);
    @GET("user_store_cards") Observable<UserStoreCards> getUserStoreCards(@QueryMap Map<String, Object> params);
    /**
     * request, create and update all parse into UserStoreCards, the same type getUserStoreCards
     * returns.
     */
    @POST("user_store_cards/request") Observable<UserStoreCards> requestStoreCards(@QueryMap Map<String, Object> params);
    @POST("user_store_cards") Observable<UserStoreCards> createUserStoreCards(@QueryMap Map<String, Object> params);
    @PUT("user_store_cards/{id}") Observable<UserStoreCards> updateUserStoreCards(@Path("id") String id, @QueryMap Map<String, Object> params);
    /**
     * The validation result comes back unparsed, as a raw body.
     */
    @POST("user_store_cards/validate") Observable<ResponseBody> validateUserStoreCardNumber(@QueryMap Map<String, Object> params);
    @DELETE("user_store_cards/{id}") Observable<ResponseBody> deleteUserStoreCard(@Path("id") String id, @QueryMap Map<String, Object> params);
    /**
     * buys and upsell share the UserProducts result type.
     */
    @GET("user_products/buys") Observable<UserProducts> getUserProductBuys(@QueryMap Map<String, Object> params);
    @GET("user_products/upsell") Observable<UserProducts> getUserProductUpsell(@QueryMap Map<String, Object> params);
    /**
     * A POST whose reply stays a raw body.
     */
    @POST("users/zift_password") Observable<ResponseBody> getZiftPassword(@QueryMap Map<String, Object> params);

    // shopping lists
    @GET("shopping_lists") Observable<ShoppingLists> getShoppingLists(@QueryMap Map<String, Object> params);
    /**
     * The list id is one percent-encoded path segment.
     */
    @GET("shopping_lists/{id}") Observable<ShoppingList> getShoppingList(@Path("id") String listId, @QueryMap Map<String, Object> params);
    @POST("shopping_lists") Observable<ShoppingList> postShoppingLists(@QueryMap Map<String, Object> params);
    /**
     * PUT to the list named by id, with the changes in the query string.
     */
    @PUT("shopping_lists/{id}") Observable<ShoppingList> updateShoppingList(@Path("id") String listId, @QueryMap Map<String, Object> params);
    @GET("shopping_list_items") Observable<ShoppingListItems> getShoppingListItems(@QueryMap Map<String, Object> params);
    @POST("shopping_list_items") Observable<ShoppingListItem> postShoppingListItem(@QueryMap Map<String, Object> params);
    /**
     * A list item is addressed by its own id; no list id appears in its path.
     */
    @PUT("shopping_list_items/{id}") Observable<ShoppingListItem> updateShoppingListItem(@Path("id") String itemId, @QueryMap Map<String, Object> params);
    /**
     * The DELETE reply is still parsed as a ShoppingListItem.
     */
    @DELETE("shopping_list_items/{id}") Observable<ShoppingListItem> deleteShoppingListItem(@Path("id") String itemId, @QueryMap Map<String, Object> params);
    /**
     * Posts to a list's order_items path and gets the whole list back.
     */
    @POST("shopping_lists/{id}/order_items") Observable<ShoppingList> addProductsToList(@Path("id") String listId, @QueryMap Map<String, Object> params);
    /**
     * The path is under orders, but the reply parses as a ShoppingList.
     */
    @POST("orders/{id}/reorder") Observable<ShoppingList> reorderNew(@Path("id") String orderId, @QueryMap Map<String, Object> params);

    // orders
    @GET("orders/{id}") Observable<Order> getOrderById(@Path("id") String orderId, @QueryMap Map<String, Object> params);
    /**
     * The created order parses into the same Order type that getOrderById and updateOrder return.
     */
    @POST("orders") Observable<Order> postOrder(@QueryMap Map<String, Object> params);
    @PUT("orders/{id}") Observable<Order> updateOrder(@Path("id") String orderId, @QueryMap Map<String, Object> params);
    @GET("order_items") Observable<OrderItems> getOrderItems(@QueryMap Map<String, Object> params);
    /**
     * Create and update parse the item as OrderItem, while deleteOrderItem returns a raw body.
     */
    @POST("order_items") Observable<OrderItem> createOrderItem(@QueryMap Map<String, Object> params);
    @PUT("order_items/{id}") Observable<OrderItem> updateOrderItem(@Path("id") String orderItemId, @QueryMap Map<String, Object> params);
    @DELETE("order_items/{id}") Observable<ResponseBody> deleteOrderItem(@Path("id") String orderItemId, @QueryMap Map<String, Object> params);
    @GET("order_statuses") Observable<OrderStatuses> getOrderStatuses(@QueryMap Map<String, Object> params);
    /**
     * GET orders with no id, read as the Orders list type.
     */
    @GET("orders") Observable<Orders> getPastOrders(@QueryMap Map<String, Object> params);
    /**
     * Two path segments: postOrderPayment("7", "card", map) goes to orders/7/payments/card.
     */
    @POST("orders/{id}/payments/{type}") Observable<PaymentOrder> postOrderPayment(@Path("id") String orderId, @Path("type") String paymentType, @QueryMap Map<String, Object> params);
    /**
     * paymentId fills the last segment, and the reply is a PaymentOrder like postOrderPayment's.
     */
    @DELETE("orders/{id}/payments/{paymentId}") Observable<PaymentOrder> cancelOrderPayment(@Path("id") String orderId, @Path("paymentId") String paymentId, @QueryMap Map<String, Object> params);
    /**
     * Same orders/{id}/payments path without a payment id, and the reply is raw.
     */
    @DELETE("orders/{id}/payments") Observable<ResponseBody> deleteOrderPayment(@Path("id") String orderId, @QueryMap Map<String, Object> params);
    @POST("orders/{id}/saved_checkout") Observable<JsonObject> postOrderSavedCheckout(@Path("id") String orderId, @QueryMap Map<String, Object> params);
    /**
     * checkout and its initiate, session and balance variants share the prefix
     * orders/{id}/checkout/{type}; each is its own POST returning a JSON tree.
     */
    @POST("orders/{id}/checkout/{type}") Observable<JsonObject> postOrderCheckout(@Path("id") String orderId, @Path("type") String paymentType, @QueryMap Map<String, Object> params);
    @POST("orders/{id}/checkout/{type}/initiate") Observable<JsonObject> postOrderCheckoutInitiate(@Path("id") String orderId, @Path("type") String paymentType, @QueryMap Map<String, Object> params);
    @POST("orders/{id}/checkout/{type}/session") Observable<JsonObject> postOrderCheckoutGetSession(@Path("id") String orderId, @Path("type") String paymentType, @QueryMap Map<String, Object> params);
    /**
     * Distinct from postBalanceCheck below, whose path has no order in it.
     */
    @POST("orders/{id}/checkout/{type}/balance") Observable<JsonObject> postOrderCheckoutBalanceCheck(@Path("id") String orderId, @Path("type") String paymentType, @QueryMap Map<String, Object> params);
    /**
     * Check-in is created with POST and changed with PUT at this same path.
     */
    @POST("orders/{id}/checkin") Observable<JsonObject> postOrderCheckin(@Path("id") String orderId, @QueryMap Map<String, Object> params);
    @PUT("orders/{id}/checkin") Observable<JsonObject> updateOrderCheckin(@Path("id") String orderId, @QueryMap Map<String, Object> params);
    /**
     * Rates are read per order but updated at the top-level shipments/rates path, so the update
     * can name an order only through its query map.
     */
    @GET("orders/{id}/shipments/rates") Observable<JsonObject> getOrderShipmentsRates(@Path("id") String orderId, @QueryMap Map<String, Object> params);
    @PUT("shipments/rates") Observable<ResponseBody> updateOrderShipmentsRates(@QueryMap Map<String, Object> params);

    // reference data
    @GET("substitution_types") Observable<SubstitutionTypes> getSubstitutionTypes(@QueryMap Map<String, Object> params);
    @GET("bagging_types") Observable<BaggingTypes> getBaggingTypes(@QueryMap Map<String, Object> params);
    @GET("delivery_area_types") Observable<DeliveryAreaTypes> getDeliveryAreaTypes(@QueryMap Map<String, Object> params);
    @GET("delivery_areas") Observable<DeliveryAreas> getDeliveryAreas(@QueryMap Map<String, Object> params);
    @GET("locations") Observable<Locations> getLocations(@QueryMap Map<String, Object> params);
    /**
     * countries stays a JSON tree, while countries/phone_codes parses into CountriesList.
     */
    @GET("countries") Observable<JsonObject> getCountries(@QueryMap Map<String, Object> params);
    @GET("countries/phone_codes") Observable<CountriesList> getPhoneCountriesCode(@QueryMap Map<String, Object> params);
    @GET("regions") Observable<Regions> getRegions(@QueryMap Map<String, Object> params);
    @GET("departments") Observable<Departments> getDepartments(@QueryMap Map<String, Object> params);
    /**
     * chats is looked up by query alone; readChat then PUTs to one chat by its id.
     */
    @GET("chats") Observable<ChatDetails> getChatDetailsByToken(@QueryMap Map<String, Object> params);
    @PUT("chats/{id}") Observable<JsonObject> readChat(@Path("id") String chatId, @QueryMap Map<String, Object> params);
    /**
     * Recipe items come back by recipe id as a JSON tree, whereas getRecipes lists recipes as a
     * model.
     */
    @GET("recipes/{id}/items") Observable<JsonObject> getRecipeItems(@Path("id") String recipeId, @QueryMap Map<String, Object> params);
    @GET("create_account_incentives") Observable<JsonObject> getCreateAccountIncentives(@QueryMap Map<String, Object> params);

    // payment gateways at a full URL
    @FormUrlEncoded @POST Observable<ResponseBody> postForm(@Url String url, @HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> fields);
    @POST Observable<ResponseBody> postJson(@Url String url, @HeaderMap Map<String, String> headers, @Body Object body);
    /**
     * The query map is appended to the given URL's query string.
     */
    @GET Observable<ResponseBody> getUrl(@Url String url, @QueryMap Map<String, Object> params);
    /**
     * Same request and result type as getPaymentMethods.
     */
    @GET("payment_methods") Observable<PaymentMethods> getPayments(@QueryMap Map<String, Object> params);

    // the More tab: address book, digital receipts, favourites, card balances
    @GET("digital_receipts") Observable<DigitalReceipts> getDigitalReceipts(@QueryMap Map<String, Object> params);
    /**
     * Favourites come back in the same Products type as product listings.
     */
    @GET("favorites") Observable<Products> getFavorites(@QueryMap Map<String, Object> params);
    /**
     * The card type fills the path, and the reply is a JSON tree.
     */
    @POST("balance_checks/{type}") Observable<JsonObject> postBalanceCheck(@Path("type") String cardType, @QueryMap Map<String, Object> params);

    // recipes
    @GET("recipes") Observable<com.velrivel.android.consumer.model.recipes.Recipes> getRecipes(@QueryMap Map<String, Object> params);
    /**
     * Posts to me/favorite_recipes with no path id, so the recipe to add can only travel in the
     * query map.
     */
    @POST("me/favorite_recipes") Observable<com.velrivel.android.consumer.model.recipes.RecipeFavorite> postUserFavoritesRecipes(@QueryMap Map<String, Object> params);
}

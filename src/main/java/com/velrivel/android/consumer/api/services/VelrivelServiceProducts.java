/*
 * Builds query-parameter maps for product, ad, suggestion and department requests and hands them
 * to the API service that ApiBuilder creates, returning the request as an rx Observable. Each
 * static method follows the same path: fill or extend a map, add app_key from Config and the
 * stored token from Preferences, usually log the endpoint and parameters through Logger, then call
 * the service. Methods that take a HashMap write into the caller's map, so any key they set
 * replaces the caller's value, while defaults such as sort are only added when absent. Typed
 * results go through ApiBuilder.getInstanceCustomService with a Gson deserializer builder;
 * JsonObject results use the plain getInstance service.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;
import android.text.TextUtils;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.products.ads.Ads;
import com.velrivel.android.consumer.model.products.searchsuggestions.ProductSearchSuggestions;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * Holds only static request builders and keeps no fields, so every call reads the app key and
 * token afresh.
 */
public class VelrivelServiceProducts {

    /**
     * Requests search suggestions for a keyword in one store and parses them into
     * ProductSearchSuggestions; a null store id is sent as an empty store_id rather than left out,
     * while keyword is put exactly as given.
     */
    public static Observable<ProductSearchSuggestions> getProductSearchSuggestions(Context applicationContext, String id, String keyword) {
        Params<String, String> params = new Params<>(applicationContext);
        params.put("store_id", id != null ? id : "");
        params.put("q", keyword);
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "product_search_suggestions");
        Logger.d(params.toString());

        return ApiBuilder.getInstance(applicationContext, AppProperties.VelrivelURIType.API).getService().getProductSearchSuggestions(params);
    }

    /**
     * Same parameters as getProductSearchSuggestions, but the service returns the raw JsonObject,
     * so the caller can read fields that the suggestion model does not map.
     */
    public static Observable<JsonObject> getProductSearchSuggestionsJson(Context applicationContext, String id, String keyword) {
        Params<String, String> params = new Params<>(applicationContext);
        params.put("store_id", id != null ? id : "");
        params.put("q", keyword);
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "product_search_suggestions");
        Logger.d(params.toString());

        return ApiBuilder.getInstance(applicationContext, AppProperties.VelrivelURIType.API).getService().getProductSearchSuggestionsJson(params);
    }

    /**
     * Requests product ads, taking the limit from the store configuration when it provides one;
     * the caller's map is changed in place and gains app_key, token and limit.
     */
    public static Observable<Ads> getProductAds(Context applicationContext, Configuration configuration, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        // Kept when configuration or its json is null, when mobileModules or ads is missing or not
        // a JSON object, or when ads has no limit.
        String limit = "1";
        // Each level is checked with has and isJsonObject before getAsJsonObject is called, so a
        // missing key or a non-object value falls back to the default instead of failing.
        if (configuration != null && configuration.json != null && configuration.json.has("mobileModules")
                && configuration.json.get("mobileModules").isJsonObject()) {

            JsonObject mobileModulesObject = configuration.json.getAsJsonObject("mobileModules");
            if (mobileModulesObject.has("ads")
                    && mobileModulesObject.get("ads").isJsonObject()) {

                JsonObject adsObject = mobileModulesObject.getAsJsonObject("ads");
                if (adsObject.has("limit")) {

                    // getAsString also accepts a JSON number, so
                    // {"mobileModules":{"ads":{"limit":3}}} yields "3".
                    limit = adsObject.get("limit").getAsString();
                }
            }
        }
        // Written after the caller's entries, so a limit already in params is always replaced by
        // the configured or default value.
        params.put("limit", limit);

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products/ads");
        Logger.d(params.toString());

        return ApiBuilder.getInstance(applicationContext, AppProperties.VelrivelURIType.API).getService().getAds(params);
    }

    /**
     * Requests banner ads with the caller's parameters plus app_key and token, and returns raw
     * JSON rather than the Ads model.
     */
    public static Observable<JsonObject> getBannerAds(Context applicationContext, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "banners/ads");
        Logger.d(params.toString());

        return ApiBuilder.getInstance(applicationContext, AppProperties.VelrivelURIType.API).getService().getBannerAds(params);
    }

    /**
     * Overload of getProductAds without configuration: no limit is added, so the caller's params
     * decide it, and the same getAds service call is made.
     */
    public static Observable<Ads> getProductAds(Context applicationContext, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products/ads");
        Logger.d(params.toString());

        return ApiBuilder.getInstance(applicationContext, AppProperties.VelrivelURIType.API).getService().getAds(params);
    }

    /**
     * Loads one page of a department's products for a store. A null queryParams gets a fresh
     * Params map; otherwise the caller's map is filled in place.
     */
    public static Observable<Products> getProductGrid(Context applicationContext, String id, String departmentCode, HashMap<String, String> queryParams) {
        HashMap<String, String> params = (queryParams == null ) ? new Params<String, String>(applicationContext) : queryParams;

        // A sort chosen by the caller is kept; only when none is given does the request sort by
        // popularity, and popularity_sort is added only together with that default.
        if (!params.containsKey("sort")) {
            params.put("sort", "popularity");
            params.put("popularity_sort", "asc");
        }

        // The page size is fixed: any limit passed in queryParams is overwritten with 60, and null
        // store or department ids become empty strings.
        params.put("limit", "60");
        params.put("store_id", id != null ? id : "" );
        params.put("department_id", departmentCode != null ? departmentCode : "" );
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        // Sent as the string "true" on every grid request, even when department_id ended up empty.
        params.put("department_id_cascade", String.valueOf(true));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        // Uses the product deserializer builder so the response arrives as Products instead of raw
        // JSON.
        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"products.deserializer")
                .getService().getProducts(params);


    }
    /**
     * Sends the caller's params unchanged apart from app_key and token, with no sort, limit or
     * cascade defaults, and parses the result as Products.
     */
    public static Observable<Products> getProducts1(Context applicationContext , HashMap<String, String> params) {
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API ) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"product.deserializer")
                .getService().getProducts(params);
    }

    /**
     * Calls the products/recent service with the caller's params plus credentials, parsed with the
     * recent-product deserializer builder rather than the general product one.
     */
    public static Observable<Products> getRecentProducts(Context applicationContext, HashMap<String, String> params) {

        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET"+AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API ) + "products/recent");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonRecentProductDeserializerBuilder(),"products.deserializer").getService().getRecentProducts(params);

    }

    /**
     * Fetches specific products in a store by id. The ids are joined with commas, so ["12","34"]
     * becomes id=12,34 and an empty list sends an empty id; unlike the String overload, store_id
     * is put without a null check.
     */
    public static Observable<Products> getProductsByIds(Context applicationContext, String id, List<String> productIds, HashMap<String, String> params) {

        params.put("id", TextUtils.join(",", productIds));
        params.put("store_id", id);
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"product.deserializer")
                .getService().getProducts(params);
    }

    /**
     * Product search over the caller's params; the sort default is applied first, so the relevance
     * step below always finds a sort value.
     */
    public static Observable<Products> searchProducts(Context applicationContext, HashMap<String, String> params) {


        if (!params.containsKey("sort")) {
            params.put("sort", "popularity");
            params.put("popularity_sort", "asc");
        }
        /* If a search term is also present then add a relevance param on the top */
        if (params.containsKey("q") && params.containsKey("sort") && !params.get("sort").contains("relevance")) {
            // With a search term, relevance is put ahead of the existing sort: sort=price becomes
            // "relevance,price", and with no sort given the result is "relevance,popularity" with
            // both popularity_sort and relevance_sort set to asc. A sort that already contains
            // relevance is left as is, so the prefix is never added twice.
            params.put("sort", String.format("relevance,%s", params.get("sort")));
            params.put("relevance_sort", "asc");
        }

        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"product.deserializer")
                .getService().getProducts(params);
    }

    /**
     * General product listing. Unlike searchProducts it adds no default sort, so the relevance
     * prefix is only applied when the caller supplied both q and sort; cascade is always on.
     */
    public static Observable<Products> getProducts(Context applicationContext, HashMap<String, String> params) {

        params.put("department_id_cascade", String.valueOf(true));

        /* If a search term is also present then add a relevance param on the top */
        if (params.containsKey("q") && params.containsKey("sort") && !params.get("sort").contains("relevance")) {
            // For example q=milk with sort=name gives sort "relevance,name" plus
            // relevance_sort=asc; with q but no sort nothing changes.
            params.put("sort", String.format("relevance,%s", params.get("sort")));
            params.put("relevance_sort", "asc");
        }

        // Placed after the caller's entries, so a limit passed in params never survives.
        params.put("limit", String.valueOf(60));

        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"product.deserializer")
                .getService().getProducts(params);
    }


    /**
     * Sends the caller's params to the products endpoint and returns the unparsed JsonObject,
     * using the plain service rather than a custom deserializer.
     */
    public static Observable<JsonObject> getProductsJson(Context applicationContext, HashMap<String, String> params) {
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstance(applicationContext, AppProperties.VelrivelURIType.API).getService().getProductsJson(params);
    }

    /**
     * Requests filter data through the products endpoint. The fixed include flags, limit 0 and
     * status_id 1 are written over any same-named caller entries, and include_tags is explicitly
     * false; a null queryParams starts from a new Params map.
     */
    public static Observable<JsonObject> getTags(Context applicationContext, HashMap<String, String> queryParams) {
        HashMap<String, String> params = (queryParams == null ) ? new Params<String, String>(applicationContext) : queryParams;

        params.put("include_brands", "true");
        params.put("include_countries", "true");
        params.put("include_offer_tags", "true");
        params.put("include_offered_together", "true");
        params.put("include_private_labels", "true");
        params.put("include_ranges", "true");
        params.put("include_regions", "true");
        params.put("include_sizes", "true");
        params.put("include_styles", "true");
        params.put("include_tags", "false");
        params.put("limit", "0");
        params.put("status_id", "1");

        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstance(applicationContext, AppProperties.VelrivelURIType.API).getService().getProductsJson(params);
    }

    /**
     * Like getTags, but sets only limit, status_id and credentials, leaving the choice of
     * include_* flags to the caller.
     */
    public static Observable<JsonObject> getTagsWithType(Context applicationContext, HashMap<String, String> queryParams) {
        HashMap<String, String> params = (queryParams == null ) ? new Params<String, String>(applicationContext) : queryParams;

        params.put("limit", "0");
        params.put("status_id", "1");

        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstance(applicationContext, AppProperties.VelrivelURIType.API).getService().getProductsJson(params);
    }

    /**
     * Calls the JSON products service with id passed as a separate argument beside the query map;
     * the log line shows only "products", not the id.
     */
    public static Observable<JsonObject> getProductsJsonWithSub(Context applicationContext, HashMap<String, String> params, String id) {
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstance(applicationContext, AppProperties.VelrivelURIType.API).getService().getProductsJson(id, params);
    }
    /**
     * Plain pass-through to the products service with credentials added and no defaults of its
     * own.
     */
    public static Observable<Products> getProductsWithParams(Context applicationContext , HashMap<String, String> params) {
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET"+ AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API ) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"product.deserializer")
                .getService().getProducts(params);
    }

    /**
     * Next-page request: cascade is always on and popularity ascending is the default sort, but no
     * limit is set here, so any limit comes only from the caller's params.
     */
    public static Observable<Products> getNextProducts(Context applicationContext , HashMap<String, String> params) {

        params.put("department_id_cascade", String.valueOf(true));

        if (!params.containsKey("sort")) {
            params.put("sort", "popularity");
            params.put("popularity_sort", "asc");
        }

        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"product.deserializer")
                .getService().getProducts(params);
    }

    /**
     * Pass-through with credentials, parsed with the product deserializer builder under the
     * "products.deserializer" name.
     */
    public static Observable<Products> getCircularProducts(Context applicationContext , HashMap<String, String> params) {

        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"products.deserializer")
                .getService().getProducts(params);
    }

    /**
     * String overload of getProductsByIds: it builds its own Params map, so the caller must pass
     * the ids already comma-joined; null ids or a null store id become empty strings.
     */
    public static Observable<Products> getProductsByIds(Context applicationContext, String id, String productIds) {

        Params<String, String> params = new Params<>(applicationContext);
        params.put("id", productIds != null ? productIds : "" );
        params.put("store_id", id != null ? id : "");
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET"+AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"product.deserializer")
                .getService().getProducts(params);
    }

    /**
     * Fetches one product, with its id in the URL path, and asks for its other sizes as well.
     */
    public static Observable<Product> getProductById(Context applicationContext, String id, String productId) {

        Params<String, String> params = new Params<>(applicationContext);
        params.put("store_id", id != null ? id : "");
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));
        params.put("include_other_sizes", "true");

        // The log is written before the limit below is added, so for an empty productId the logged
        // params do not show limit=60.
        Logger.d("GET"+ AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products/"+productId);
        Logger.d(params.toString());

        // Only when productId is null or empty does the request get limit=60; a real id is sent
        // without a limit.
        if (DataHelper.isNullOrEmpty(productId)) {
            params.put("limit", "60");
        }

         // Uses the single-product deserializer builder so the response maps to one Product rather
         // than Products.
         return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonSingleProductDeserializerBuilder(),"product.deserializer")
                .getService().getProduct(productId,params);
    }

    /**
     * Department product listing with the popularity default sort; unlike its neighbours it logs
     * nothing and adds no limit or cascade flag.
     */
    public static Observable<Products> getProductsWithDeptId(Context applicationContext , HashMap<String, String> params) {

        if (!params.containsKey("sort")) {
            params.put("sort", "popularity");
            params.put("popularity_sort", "asc");
        }

        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"product.deserializer")
                .getService().getProducts(params);
    }

    /**
     * Parent department listing: after the sort default, limit 60 and cascade true are forced over
     * any caller values.
     */
    public static Observable<Products> getParentDepartmentProducts(Context applicationContext , HashMap<String, String> params) {

        if (!params.containsKey("sort")) {
            params.put("sort", "popularity");
            params.put("popularity_sort", "asc");
        }

        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        params.put("limit", "60");
        params.put("department_id_cascade", String.valueOf(true));

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"product.deserializer")
                .getService().getProducts(params);
    }

    /**
     * Sort defaults here depend on the search term: they are applied only when the map holds a q
     * key, and an existing sort is never changed.
     */
    public static Observable<Products> getSubDepartmentProducts(Context applicationContext , HashMap<String, String> params) {

        // Without q no default sort is added; an empty or null q picks popularity ascending and
        // q="milk" picks relevance ascending, instead of the combined "relevance,..." form that
        // searchProducts builds.
        if (params.containsKey("q")) {
            if (DataHelper.isNullOrEmpty(params.get("q"))) {
                if (!params.containsKey("sort")) {
                    params.put("sort", "popularity");
                    params.put("popularity_sort", "asc");
                }
            } else {
                if (!params.containsKey("sort")) {
                    params.put("sort", "relevance");
                    params.put("relevance_sort", "asc");
                }
            }
        }

        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"product.deserializer")
                .getService().getProducts(params);
    }

    /**
     * Builds a fresh map for a store's department data with limit 0 and both include_departments
     * and the cascade flag set to true; a null store id is sent as empty.
     */
    public static Observable<Products> getProductDepartments(Context applicationContext, String id) {

        Params<String, String> params = new Params<>(applicationContext);
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));
        params.put("limit", "0");

        params.put("department_id_cascade", String.valueOf(true));
        params.put("include_departments", String.valueOf(true));
        params.put("store_id", id != null ? id : "");

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"product.deserializer")
                .getService().getProducts(params);
    }

    /**
     * Map-based overload: credentials and the two department flags are added to the caller's map,
     * while limit and store_id are left to the caller.
     */
    public static Observable<Products> getProductDepartments(Context applicationContext, HashMap<String, String> params) {

        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));

        params.put("department_id_cascade", String.valueOf(true));
        params.put("include_departments", String.valueOf(true));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"product.deserializer")
                .getService().getProducts(params);
    }

    /**
     * Looks up products either by keyword or by ids: a non-empty searchKeyword sets q and skips
     * the ids, otherwise id is set from productIds, so this method itself sets q or id, never
     * both.
     */
    public static Observable<Products> getProductsByIds(Context applicationContext, String id, String productIds, String searchKeyword, HashMap<String, String> params) {

        String APP_KEY = Config.appKey(applicationContext, AppProperties.VelrivelURIType.API);

        if (!DataHelper.isNullOrEmpty(searchKeyword)) {
            params.put("q", searchKeyword != null ? searchKeyword : "");
        } else {
            params.put("id", productIds != null ? productIds : "");
        }

        params.put("store_id", id != null ? id : "");
        params.put("app_key", APP_KEY);
        params.put("token", Preferences.getToken(applicationContext));

        params.put("department_id_cascade", String.valueOf(true));

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        // Unlike the other typed requests it goes through getInstanceCustomServiceWithoutCache
        // with the extra false argument, and it parses with the single-product deserializer
        // builder while still returning Products.
        return ApiBuilder.getInstanceCustomServiceWithoutCache(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonSingleProductDeserializerBuilder(),"product.deserializer", false)
                .getService().getProducts(params);
    }

    /**
     * Requests shelf tags and custom filters for a store with limit 0, optionally narrowed to a
     * department and to favourites.
     */
    public static Observable<Products> getProductShelfTags(Context applicationContext, String id, String departmentId, Boolean showFavorites) {

        Params<String, String> params = new Params<>(applicationContext);

        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));
        params.put("limit", "0");

        params.put("include_shelf_tags", String.valueOf(true));
        params.put("include_custom_filters", String.valueOf(true));
        params.put("store_id", id != null ? id : "");

        // The department filter and its cascade flag are only sent when a department id is given;
        // otherwise no department filter is applied.
        if (!DataHelper.isNullOrEmpty(departmentId)) {
            params.put("department_id", departmentId);
            params.put("department_id_cascade", String.valueOf(true));
        }

        // showFavorites is a Boolean that is unboxed here, so passing null throws a
        // NullPointerException; false simply leaves is_favorite out.
        if (showFavorites) {
            params.put("is_favorite", String.valueOf(true));
        }

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"product.deserializer")
                .getService().getProducts(params);
    }

    /**
     * Fetches only price and size data for the given product ids, since fields restricts the
     * response to price, sale_price, base_price, product_size and size; ids are comma-joined, so
     * ["7","9"] becomes id=7,9.
     */
    public static Observable<Products> getProductDifferentSizes(Context applicationContext, String storeId, List<String> productIds) {
        Params<String, String> params = new Params<>(applicationContext);
        params.put("id", TextUtils.join(",", productIds));
        params.put("store_id", storeId);
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));
        params.put("token", Preferences.getToken(applicationContext));
        params.put("fields", "price,sale_price,base_price,product_size,size");

        Logger.d("GET" + AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "products");
        Logger.d(params.toString());

        return ApiBuilder.getInstanceCustomService(applicationContext, AppProperties.VelrivelURIType.API,ApiBuilder.gsonProductDeserializerBuilder(),"products.deserializer")
                .getService().getProducts(params);
    }
}

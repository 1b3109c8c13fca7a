/*
 * Requests recipe data from the API: the items of one recipe for a store, and pages of recipes
 * filtered by department and search text. Recipe items come through the shared service as a raw
 * JsonObject. Recipe pages go through a service built with the recipes Gson deserializer setup and
 * are parsed into Recipes.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.Logger;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.utils.Params;

import rx.Observable;

public class VelrivelServiceRecipes {

    /**
     * Logs the GET URL for path and returns the shared API service. path only goes into the log;
     * the route comes from the service method called on the result.
     */
    private static VelrivelApi api(Context context, String path) {
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + path);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService();
    }

    public static Observable<JsonObject> getRecipeItems(Context context, String recipeId, String storeId) {
        Params<String, Object> params = new Params<>(context);
        params.put("store_id", storeId);
        return api(context, "recipes/" + recipeId + "/items").getRecipeItems(recipeId, params);
    }

    /**
     * A page of recipes (limit from skip) of one recipe department and/or matching a search; with
     * includeDepartments the recipe departments that hold the matches come along.
     */
    public static Observable<com.velrivel.android.consumer.model.recipes.Recipes> getRecipes(Context context, String storeId, String departmentId, String q, int skip, int limit, boolean includeDepartments) {
        Params<String, Object> params = new Params<>(context);
        // A null storeId is sent as an empty store_id rather than being left out.
        params.put("store_id", storeId == null ? "" : storeId);
        if (departmentId != null && !departmentId.isEmpty()) params.put("department_id", departmentId);
        // The search text is trimmed before sending, and blank text is dropped: "  milk " is sent
        // as q=milk, while "   " sends no q at all.
        if (q != null && !q.trim().isEmpty()) params.put("q", q.trim());
        // skip and limit are sent as decimal strings, so skip 20 with limit 10 goes out as "20"
        // and "10".
        params.put("skip", String.valueOf(skip));
        params.put("limit", String.valueOf(limit));
        if (includeDepartments) params.put("include_departments", "true");
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + "recipes");
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonRecipesDeserializerBuilder(), "recipes.deserializer")
                .getService().getRecipes(params);
    }
}

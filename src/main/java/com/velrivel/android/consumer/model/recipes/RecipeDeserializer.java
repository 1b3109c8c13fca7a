package com.velrivel.android.consumer.model.recipes;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one recipe object (recipes/{id}). ApiBuilder registers it for Recipe and, for the single
 * recipe call, for Recipes: asked for Recipes it gives a page holding that one recipe. A
 * "cover_image" or "filters" of the wrong JSON type is dropped rather than failing the recipe.
 */
public class RecipeDeserializer implements JsonDeserializer<Object> {
    /**
     * Asked for anything but Recipes, this returns the recipe itself, or null for non-object
     * input. Asked for Recipes, it returns a page of zero or one recipe. setPage is not called, so
     * that page reports total 0 and no departments.
     */
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Recipe recipe = read(json);
        if (typeOfT != Recipes.class) return recipe;
        Recipes recipes = new Recipes();
        List<Recipe> items = new ArrayList<>();
        if (recipe != null) items.add(recipe);
        recipes.setItems(items);
        return recipes;
    }

    /**
     * Package-private so that RecipesDeserializer reads each item the same way.
     */
    static Recipe read(JsonElement json) {
        if (json == null || !json.isJsonObject()) return null;
        // Copied so that removing keys leaves the caller's tree untouched.
        JsonObject jsonObject = json.getAsJsonObject().deepCopy();
        // A present key that fails DataHelper's check is removed. The field then keeps its default
        // instead of failing the whole recipe.
        if (jsonObject.has("cover_image") && !DataHelper.validateObjectObject(jsonObject, "cover_image")) jsonObject.remove("cover_image");
        if (jsonObject.has("images") && !DataHelper.validateObjectArray(jsonObject, "images")) jsonObject.remove("images");
        if (jsonObject.has("filters") && !DataHelper.validateObjectArray(jsonObject, "filters")) jsonObject.remove("filters");
        // A plain Gson, not the context, so this deserializer is not entered again for Recipe.
        return new Gson().fromJson(jsonObject, Recipe.class);
    }
}

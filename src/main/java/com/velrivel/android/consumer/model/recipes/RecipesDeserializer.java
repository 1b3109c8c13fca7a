/*
 * Builds a Recipes page by hand. Each item goes through RecipeDeserializer.read, so non-object
 * entries are skipped and a wrongly typed cover image or filters field is dropped from its recipe.
 * Departments go through the Gson context, and the total comes from the body when it is present.
 */
package com.velrivel.android.consumer.model.recipes;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads {"items": [...], "total": N, "departments": [...]}; each recipe as RecipeDeserializer does.
 */
public class RecipesDeserializer implements JsonDeserializer<Recipes> {
    @Override
    public Recipes deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Recipes recipes = new Recipes();
        // A non-object body gives an empty page with total 0 and an empty department list.
        if (json == null || !json.isJsonObject()) return recipes;
        JsonObject jsonObject = json.getAsJsonObject();
        List<Recipe> items = new ArrayList<>();
        if (DataHelper.validateObjectArray(jsonObject, "items")) {
            for (JsonElement element : jsonObject.getAsJsonArray("items")) {
                Recipe recipe = RecipeDeserializer.read(element);
                if (recipe != null) items.add(recipe);
            }
        }
        recipes.setItems(items);
        // Built even when the body has no departments, so getDepartments gives an empty list, not
        // null.
        List<com.velrivel.android.consumer.model.departments.Department> departments = new ArrayList<>();
        if (DataHelper.validateObjectArray(jsonObject, "departments")) {
            for (JsonElement element : jsonObject.getAsJsonArray("departments"))
                if (element.isJsonObject()) departments.add(context.deserialize(element, com.velrivel.android.consumer.model.departments.Department.class));
        }
        JsonElement total = jsonObject.get("total");
        // A primitive "total" wins even when it differs from the items read; without one, a page
        // of three read recipes reports 3. getAsInt throws for a non-numeric string.
        recipes.setPage(total != null && total.isJsonPrimitive() ? total.getAsInt() : items.size(), departments);
        return recipes;
    }
}

package com.velrivel.android.consumer.model.recipes;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to favouriting a recipe: {"recipe_id": "...", "favorite": true|false}.
 */
public class RecipeFavorite {
    /**
     * A response without "favorite" reads as false, since the field is a primitive.
     */
    @SerializedName("recipe_id")
    private String recipeId;
    @SerializedName("favorite")
    private boolean favorite;

    public String getRecipeId() {
        return recipeId;
    }

    public boolean getFavorite() {
        return favorite;
    }
}

/*
 * Maps a recipe object from the server with Gson and passes it between Android components as a
 * Parcelable through ModelParcel. Text fields stay exactly as sent, while the cover image, images
 * and filters are kept as raw Gson JSON values for callers to read. The two flags are held as
 * Boolean so an absent field stays null, and their getters turn that null into false.
 */
package com.velrivel.android.consumer.model.recipes;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A recipe. The *_md texts are Markdown; times are minutes as text. coverImage is {"identifier"},
 * images and filters are raw arrays. isPlaceholder marks the app's loading row.
 */
public class Recipe implements Parcelable {
    /**
     * Android finds the Parcel creator by this exact name, so it must stay public static final
     * CREATOR.
     */
    public static final Creator<Recipe> CREATOR = ModelParcel.creator(Recipe.class);

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("attribution")
    private String attribution;
    @SerializedName("description_md")
    private String description_md;
    @SerializedName("directions_md")
    private String directions_md;
    @SerializedName("chef_tips_md")
    private String chef_tips_md;
    @SerializedName("pairings_md")
    private String pairings_md;
    @SerializedName("nutrition_md")
    private String nutrition_md;
    @SerializedName("serves")
    private String serves;
    @SerializedName("cooking_minutes")
    private String cooking_minutes;
    @SerializedName("preparation_minutes")
    private String preparation_minutes;
    @SerializedName("total_minutes")
    private String total_minutes;
    @SerializedName("video_url")
    private String video_url;
    /**
     * Returned by its getter without checks, so it is null when the field is absent.
     */
    @SerializedName("cover_image")
    private JsonObject coverImage;
    /**
     * Starts empty, so a recipe without an "images" field already yields an empty array.
     */
    @SerializedName("images")
    private JsonArray images = new JsonArray();
    @SerializedName("filters")
    private JsonArray filters;
    /**
     * Boxed so a missing "is_favorite" stays null; getIs_Favorite reads that null as false.
     */
    @SerializedName("is_favorite")
    private Boolean is_Favorite;
    @SerializedName("is_placeholder")
    private Boolean isPlaceholder;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAttribution() {
        return attribution;
    }

    public String getDescription_md() {
        return description_md;
    }

    public String getDirections_md() {
        return directions_md;
    }

    public String getChef_tips_md() {
        return chef_tips_md;
    }

    public String getPairings_md() {
        return pairings_md;
    }

    public String getNutrition_md() {
        return nutrition_md;
    }

    public String getServes() {
        return serves;
    }

    public String getCooking_minutes() {
        return cooking_minutes;
    }

    public String getPreparation_minutes() {
        return preparation_minutes;
    }

    public String getTotal_minutes() {
        return total_minutes;
    }

    public String getVideo_url() {
        return video_url;
    }

    public JsonObject getCoverImage() {
        return coverImage;
    }

    /**
     * Never null: a recipe without images gives an empty array.
     */
    public JsonArray getImages() {
        return images != null ? images : new JsonArray();
    }

    public JsonArray getFilters() {
        return filters;
    }

    /**
     * Null and false both give false, so a recipe without the field reads as not a favourite.
     */
    public boolean getIs_Favorite() {
        return is_Favorite != null && is_Favorite;
    }

    /**
     * The value is boxed when stored, so after any call the field is never null again.
     */
    public void setIs_Favorite(boolean is_Favorite) {
        this.is_Favorite = is_Favorite;
    }

    /**
     * Declared Boolean, yet it never returns null, because null in the field gives false.
     */
    public Boolean getIsPlaceholder() {
        return isPlaceholder != null && isPlaceholder;
    }

    /**
     * Accepts null, which clears the mark; the getter then reports false.
     */
    public void setIsPlaceholder(Boolean isPlaceholder) {
        this.isPlaceholder = isPlaceholder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelParcel.write(dest, this);
    }
}

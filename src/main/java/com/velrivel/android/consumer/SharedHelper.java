package com.velrivel.android.consumer;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.velrivel.android.consumer.utils.Theme;

/**
 * Small view helpers shared by several screens.
 */
public class SharedHelper {

    /** Fills a shape background with the colour, keeping its corners. */
    public static void setElementBackground(GradientDrawable background, int color) {
        background.mutate();
        background.setColor(color);
    }

    /** Shows a favourite button filled in the favourite colour when set, else outlined in gray. */
    public static void themeFavoriteButton(boolean isFavorite, Context context, ImageView favorite) {
        favorite.setImageResource(isFavorite ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
        favorite.setColorFilter(isFavorite ? Theme.favoriteColor : Theme.grayColor);
        favorite.setSelected(isFavorite);
    }
}

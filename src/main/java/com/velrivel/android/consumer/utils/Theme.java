/*
 * Holds the app's colours as mutable static fields that start with built-in defaults and are
 * overwritten when updateApplicationColors receives a store configuration. The getters, the round
 * labels, the badge and the page indicator read these fields when they paint. Views styled before
 * an update keep the old colours until they are styled again. The nested BadgeDrawable is the
 * badge layer that setBadgeCount places inside a menu icon's LayerDrawable.
 */
package com.velrivel.android.consumer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.store.configuration.Colors;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD;

/**
 * The store's colours, taken from its configuration, and the small view styling that uses them.
 */
public class Theme {

    /**
     * The fixed default, unlike the fields below, which any code can reassign.
     */
    public static final int velrivelPrimaryColor = Color.parseColor("#1B5E20");

    public static int primaryColor = velrivelPrimaryColor;
    public static int primaryDarkColor = Color.parseColor("#003300");
    public static int secondaryColor = Color.parseColor("#F9A825");
    public static int secondaryDarkColor = Color.parseColor("#C17900");
    public static int navBarColor = velrivelPrimaryColor;
    public static int successColor = Color.parseColor("#2E7D32");
    public static int warningColor = Color.parseColor("#FFB300");
    public static int favoriteColor = Color.parseColor("#D81B60");
    public static int saleColor = Color.parseColor("#C62828");
    public static int whiteColor = Color.WHITE;
    public static int blackColor = Color.parseColor("#212121");
    public static int grayDarkerColor = Color.parseColor("#424242");
    public static int grayDarkColor = Color.parseColor("#616161");
    public static int grayColor = Color.parseColor("#9E9E9E");
    public static int grayLightColor = Color.parseColor("#BDBDBD");
    public static int grayLighterColor = Color.parseColor("#E0E0E0");
    public static int grayLightestColor = Color.parseColor("#F5F5F5");
    public static int checkoutBannerBg = Color.parseColor("#E8F5E9");

    /** Takes each colour the configuration gives; a missing or unreadable one keeps its current value. */
    public static void updateApplicationColors(Configuration configuration) {
        Colors colors = configuration == null ? null : configuration.colors;
        if (colors == null) return;
        primaryColor = parse(colors.getColorPrimary(), primaryColor);
        primaryDarkColor = parse(colors.getColorPrimaryDark(), primaryDarkColor);
        secondaryColor = parse(colors.getColorSecondary(), secondaryColor);
        secondaryDarkColor = parse(colors.getColorSecondaryDark(), secondaryDarkColor);
        // A missing nav bar colour follows the primary colour just parsed, not the previous nav
        // bar value, so a configuration with only a primary colour recolours both.
        navBarColor = parse(colors.getColorNavBar(), primaryColor);
        successColor = parse(colors.getColorSuccess(), successColor);
        warningColor = parse(colors.getColorWarning(), warningColor);
        favoriteColor = parse(colors.getColorFavorite(), favoriteColor);
        saleColor = parse(colors.getColorSale(), saleColor);
        whiteColor = parse(colors.getColorWhite(), whiteColor);
        blackColor = parse(colors.getColorBlack(), blackColor);
        grayDarkerColor = parse(colors.getColorGrayDarker(), grayDarkerColor);
        grayDarkColor = parse(colors.getColorGrayDark(), grayDarkColor);
        grayColor = parse(colors.getColorGray(), grayColor);
        grayLightColor = parse(colors.getColorGrayLight(), grayLightColor);
        grayLighterColor = parse(colors.getColorGrayLighter(), grayLighterColor);
        grayLightestColor = parse(colors.getColorGrayLightest(), grayLightestColor);
        checkoutBannerBg = parse(colors.getCheckoutBannerBg(), checkoutBannerBg);
    }

    /**
     * Trims before parsing, so " #1B5E20 " reads as that colour. Null, or text that
     * Color.parseColor rejects such as "#12", gives the fallback instead of an exception.
     */
    private static int parse(String color, int fallback) {
        try {
            return color == null ? fallback : Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static int getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    /**
     * Same value as getPrimaryColor.
     */
    public static int getScanGoPrimaryColor() {
        return primaryColor;
    }

    public static int getWhiteColor() {
        return whiteColor;
    }

    public static int getGrayColor() {
        return grayColor;
    }

    public static int getGrayDarkerColor() {
        return grayDarkerColor;
    }

    /**
     * Returns successColor, so it follows the configuration's success colour rather than a fixed
     * green.
     */
    public static int getCircularProgressIndicatorGreen() {
        return successColor;
    }

    /** The launch screen's full-screen theme; set before the screen makes its views. */
    public void setSplashTheme(android.app.Activity activity) {
        activity.setTheme(R.style.AppTheme_Splash);
    }

    public static void hudDismiss(KProgressHUD hud) {
        if (hud != null) hud.dismiss();
    }

    /** A round label in the primary colour. */
    public static void setRoundBackgroundForText(TextView textView) {
        if (textView == null) return;
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(primaryColor);
        textView.setBackground(round);
        textView.setTextColor(whiteColor);
    }

    /** A round label in the primary colour while the quantity is above zero, in gray otherwise. */
    public static void setRoundBackgroundForText(TextView textView, Double quantity) {
        setRoundBackgroundForText(textView);
        // The cast holds because the call above has just set a new GradientDrawable; a null, zero
        // or negative quantity turns it gray.
        if (textView != null && (quantity == null || quantity <= 0))
            ((GradientDrawable) textView.getBackground()).setColor(grayColor);
    }

    /** A rounded background behind a quantity group: the primary colour above zero, gray otherwise. */
    public static void setRoundBackgroundForText(View view, Double quantity) {
        if (view == null) return;
        GradientDrawable round = new GradientDrawable();
        // 16 dp in pixels: at density 2.0 the corners are 32 px.
        round.setCornerRadius(16 * view.getResources().getDisplayMetrics().density);
        round.setColor(quantity == null || quantity <= 0 ? grayColor : primaryColor);
        view.setBackground(round);
    }

    /** Puts the count on the badge layer (R.id.ic_badge) of a menu icon; "0" hides the badge. */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        if (icon == null) return;
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // Reusing a badge already in the layer keeps one BadgeDrawable per icon across repeated
        // calls.
        BadgeDrawable badge = reuse instanceof BadgeDrawable ? (BadgeDrawable) reuse : new BadgeDrawable(context);
        badge.setCount(count);
        // Mutating first gives this icon its own drawable state, so the replaced layer does not
        // show on other drawables sharing state from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /** The count drawn in a small circle at the top right of its bounds. */
    static class BadgeDrawable extends Drawable {
        private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private String count = "";

        BadgeDrawable(Context context) {
            // The circle colour is read once, when the badge is made, so a later theme update does
            // not reach an existing badge.
            circle.setColor(saleColor);
            text.setColor(Color.WHITE);
            text.setTextAlign(Paint.Align.CENTER);
            text.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        }

        void setCount(String count) {
            // Null becomes empty, which draw treats like "0" and leaves the badge blank.
            this.count = count == null ? "" : count;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (count.isEmpty() || count.equals("0")) return;
            // For 48 by 48 bounds starting at (0,0): radius 12 and centre (36, 12), so the circle
            // sits in the top-right corner.
            float radius = Math.min(getBounds().width(), getBounds().height()) / 4f;
            float x = getBounds().right - radius, y = getBounds().top + radius;
            canvas.drawCircle(x, y, radius, circle);
            // drawText places text by its baseline, so lowering it by a third of the text size
            // puts the digits roughly on the circle's middle.
            canvas.drawText(count, x, y + text.getTextSize() / 3, text);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Translucent because most of the bounds stay unpainted around the circle.
            return PixelFormat.TRANSLUCENT;
        }
    }
}

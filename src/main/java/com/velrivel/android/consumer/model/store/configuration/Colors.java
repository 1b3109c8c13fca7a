/*
 * Holds the store's theme colour values exactly as the server sends them, each as a String under
 * its hyphenated JSON key, and moves them between components as a Parcelable. Gson fills the
 * fields through their SerializedName keys. Any key missing from the JSON leaves its field null.
 * Setters store whatever they are given, with no parsing or validation. Getters return the raw
 * text, so turning it into a drawable colour is left to the caller. Parceling is delegated in both
 * directions to ModelParcel, which receives the whole object, so no field is written by hand here.
 */
package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * The theme colours of the store, as colour strings under their hyphenated keys.
 */
public class Colors implements Parcelable {
    /**
     * The unparcelling side comes from ModelParcel.creator for this class, pairing with the
     * ModelParcel.write call in writeToParcel.
     */
    public static final Creator<Colors> CREATOR = ModelParcel.creator(Colors.class);

    /**
     * The annotation strings must match the server keys character for character, hyphens included.
     * A Java field can be renamed freely, but changing an annotation string silently leaves that
     * field null.
     */
    @SerializedName("color-primary")
    private String colorPrimary;
    @SerializedName("color-primary-dark")
    private String colorPrimaryDark;
    @SerializedName("color-secondary")
    private String colorSecondary;
    @SerializedName("color-secondary-dark")
    private String colorSecondaryDark;
    @SerializedName("color-tertiary")
    private String colorTertiary;
    @SerializedName("color-quaternary")
    private String colorQuaternary;
    @SerializedName("color-success")
    private String colorSuccess;
    @SerializedName("color-danger")
    private String colorDanger;
    @SerializedName("color-warning")
    private String colorWarning;
    @SerializedName("color-favorite")
    private String colorFavorite;
    @SerializedName("color-sale")
    private String colorSale;
    @SerializedName("color-white")
    private String colorWhite;
    @SerializedName("color-gray-darker")
    private String colorGrayDarker;
    @SerializedName("color-gray-dark")
    private String colorGrayDark;
    @SerializedName("color-gray")
    private String colorGray;
    @SerializedName("color-gray-light")
    private String colorGrayLight;
    @SerializedName("color-gray-lighter")
    private String colorGrayLighter;
    @SerializedName("color-gray-lightest")
    private String colorGrayLightest;
    @SerializedName("color-gray-lightest-light")
    private String colorGrayLightestLight;
    /**
     * This key does not follow the color- prefix pattern; it is still stored as a plain colour
     * string.
     */
    @SerializedName("wizard-breadcrumb-inactive-color")
    private String wizardBreadcrumbInactiveColor;
    @SerializedName("color-black")
    private String colorBlack;
    /**
     * The key is bg-tertiary, not color-bg-tertiary, so it is separate from colorTertiary.
     */
    @SerializedName("bg-tertiary")
    private String bgTertiary;
    @SerializedName("color-nav-bar")
    private String colorNavBar;
    /**
     * The four checkout-banner keys are grouped here; like every other field they stay null when
     * the server omits them.
     */
    @SerializedName("checkout-banner-bg")
    private String checkoutBannerBg;
    @SerializedName("checkout-banner-title")
    private String checkoutBannerTitle;
    @SerializedName("checkout-banner-link")
    private String checkoutBannerLink;
    @SerializedName("checkout-banner-btn-bg")
    private String checkoutBannerBtnBg;

    /**
     * Every setter assigns the value as given, so null or malformed colour text is kept and later
     * returned by the matching getter.
     */
    public void setColorPrimary(String colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    public void setColorPrimaryDark(String colorPrimaryDark) {
        this.colorPrimaryDark = colorPrimaryDark;
    }

    public void setColorSecondary(String colorSecondary) {
        this.colorSecondary = colorSecondary;
    }

    public void setColorSecondaryDark(String colorSecondaryDark) {
        this.colorSecondaryDark = colorSecondaryDark;
    }

    public void setColorTertiary(String colorTertiary) {
        this.colorTertiary = colorTertiary;
    }

    public void setColorQuaternary(String colorQuaternary) {
        this.colorQuaternary = colorQuaternary;
    }

    public void setColorSuccess(String colorSuccess) {
        this.colorSuccess = colorSuccess;
    }

    public void setColorDanger(String colorDanger) {
        this.colorDanger = colorDanger;
    }

    public void setColorWarning(String colorWarning) {
        this.colorWarning = colorWarning;
    }

    public void setColorFavorite(String colorFavorite) {
        this.colorFavorite = colorFavorite;
    }

    public void setColorSale(String colorSale) {
        this.colorSale = colorSale;
    }

    public void setColorWhite(String colorWhite) {
        this.colorWhite = colorWhite;
    }

    public void setColorGrayDarker(String colorGrayDarker) {
        this.colorGrayDarker = colorGrayDarker;
    }

    public void setColorGrayDark(String colorGrayDark) {
        this.colorGrayDark = colorGrayDark;
    }

    public void setColorGray(String colorGray) {
        this.colorGray = colorGray;
    }

    public void setColorGrayLight(String colorGrayLight) {
        this.colorGrayLight = colorGrayLight;
    }

    public void setColorGrayLighter(String colorGrayLighter) {
        this.colorGrayLighter = colorGrayLighter;
    }

    public void setColorGrayLightest(String colorGrayLightest) {
        this.colorGrayLightest = colorGrayLightest;
    }

    public void setColorGrayLightestLight(String colorGrayLightestLight) {
        this.colorGrayLightestLight = colorGrayLightestLight;
    }

    public void setWizardBreadcrumbInactiveColor(String wizardBreadcrumbInactiveColor) {
        this.wizardBreadcrumbInactiveColor = wizardBreadcrumbInactiveColor;
    }

    public void setColorBlack(String colorBlack) {
        this.colorBlack = colorBlack;
    }

    public void setBgTertiary(String bgTertiary) {
        this.bgTertiary = bgTertiary;
    }

    public void setColorNavBar(String colorNavBar) {
        this.colorNavBar = colorNavBar;
    }

    public void setCheckoutBannerBg(String checkoutBannerBg) {
        this.checkoutBannerBg = checkoutBannerBg;
    }

    public void setCheckoutBannerTitle(String checkoutBannerTitle) {
        this.checkoutBannerTitle = checkoutBannerTitle;
    }

    public void setCheckoutBannerLink(String checkoutBannerLink) {
        this.checkoutBannerLink = checkoutBannerLink;
    }

    public void setCheckoutBannerBtnBg(String checkoutBannerBtnBg) {
        this.checkoutBannerBtnBg = checkoutBannerBtnBg;
    }

    /**
     * Returns 0 because none of the fields is a file descriptor or another special Parcel object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes to the shared helper, so a new field needs no change here for
        // parceling.
        ModelParcel.write(dest, this);
    }
    /**
     * Getters return the stored string unchanged, or null when the key was absent. Only some
     * fields have one: tertiary, quaternary, danger, gray-lightest-light, the wizard key,
     * bg-tertiary and three of the checkout-banner keys have setters only.
     */
    public String getColorPrimary() {
        return colorPrimary;
    }

    public String getColorPrimaryDark() {
        return colorPrimaryDark;
    }

    public String getColorSecondary() {
        return colorSecondary;
    }

    public String getColorSecondaryDark() {
        return colorSecondaryDark;
    }

    public String getColorSuccess() {
        return colorSuccess;
    }

    public String getColorWarning() {
        return colorWarning;
    }

    public String getColorFavorite() {
        return colorFavorite;
    }

    public String getColorSale() {
        return colorSale;
    }

    public String getColorWhite() {
        return colorWhite;
    }

    public String getColorGrayDarker() {
        return colorGrayDarker;
    }

    public String getColorGrayDark() {
        return colorGrayDark;
    }

    public String getColorGray() {
        return colorGray;
    }

    public String getColorGrayLight() {
        return colorGrayLight;
    }

    public String getColorGrayLighter() {
        return colorGrayLighter;
    }

    public String getColorGrayLightest() {
        return colorGrayLightest;
    }

    public String getColorBlack() {
        return colorBlack;
    }

    public String getColorNavBar() {
        return colorNavBar;
    }

    public String getCheckoutBannerBg() {
        return checkoutBannerBg;
    }
}

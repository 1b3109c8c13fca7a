/*
 * Turns the store configuration JSON object into a Configuration for Gson. The raw object goes to
 * the Configuration constructor, and top-level scalars are copied through DataHelper's validate
 * helpers. Each nested block is built into its own model object only when
 * DataHelper.validateObjectObject or validateObjectArray accepts its key. A block that is not
 * accepted leaves the matching Configuration field as the constructor set it. List-valued blocks
 * (circular given as an array, mobileUrls, mobileMenuOverrides) are mapped by a fresh Gson
 * instance with a TypeToken rather than field by field.
 */
package com.velrivel.android.consumer.model.store.configuration;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StoreConfigurationDeserializer implements JsonDeserializer<Configuration> {
    @Override
    public Configuration deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The cast throws ClassCastException when the root is an array, a primitive or a JSON null
        // rather than an object. Each later jsonObject.getAsJsonObject() call returns this same
        // object.
        JsonObject jsonObject = (JsonObject) json;
        Configuration configuration = new Configuration(jsonObject);
        // Declared without values and assigned only inside their blocks, so an absent block never
        // creates one.
        Modules modules;
        MobileModules mobileModules;
        RectangleLogo rectangleLogo;


        configuration.siteTitle = DataHelper.validateObjectString(jsonObject.getAsJsonObject(), "siteTitle");
        configuration.setClientShoppingStoreSearchRadius(DataHelper.validateObjectInt(jsonObject.getAsJsonObject(), "clientShoppingStoreSearchRadius"));
        configuration.setShowBagging(DataHelper.validateObjectBoolean(jsonObject.getAsJsonObject(), "showBagging"));
        configuration.setEnabledCheckOut(DataHelper.validateObjectBoolean(jsonObject.getAsJsonObject(), "enabledCheckOut"));
        configuration.setHasClippableOffers(DataHelper.validateObjectBoolean(jsonObject.getAsJsonObject(), "hasClippableOffers"));
        // Unlike the two-argument calls above, these pass an explicit third argument: true only
        // for hasSubstitutions, false for the four mobileDisable flags.
        configuration.setHasSubstitutions(DataHelper.validateObjectBoolean(jsonObject.getAsJsonObject(), "hasSubstitutions", true));
        // The JSON key mobileDisableGuestMode feeds setDisableGuestMode. Likewise,
        // mobileMenuShowOnly and mobileInitialPage below land in menuShowOnly and initialPage, so
        // the keys read differ from the field names.
        configuration.setDisableGuestMode(DataHelper.validateObjectBoolean(jsonObject.getAsJsonObject(), "mobileDisableGuestMode", false));
        configuration.setMobileDisablePushNotifications(DataHelper.validateObjectBoolean(jsonObject.getAsJsonObject(), "mobileDisablePushNotifications", false));
        configuration.setMobileDisableAppReview(DataHelper.validateObjectBoolean(jsonObject.getAsJsonObject(), "mobileDisableAppReview", false));
        configuration.setMobileDisableStoreTitle(DataHelper.validateObjectBoolean(jsonObject.getAsJsonObject(), "mobileDisableStoreTitle", false));
        configuration.menuShowOnly = DataHelper.validateObjectString(jsonObject.getAsJsonObject(), "mobileMenuShowOnly");
        configuration.initialPage = DataHelper.validateObjectString(jsonObject.getAsJsonObject(), "mobileInitialPage");
        configuration.sponsoredAdLabel = DataHelper.validateObjectString(jsonObject.getAsJsonObject(), "sponsoredAdLabel");
        configuration.locale = DataHelper.validateObjectString(jsonObject.getAsJsonObject(), "locale");
        configuration.customTaxText = DataHelper.validateObjectString(jsonObject.getAsJsonObject(), "customTaxText");
        configuration.setShoppingListGroupBy(DataHelper.validateObjectString(jsonObject.getAsJsonObject(), "shoppingListGroupBy"));


        // Built only when mailingList holds an accepted object; enabled, title and copy are each
        // read by fetching that object again.
        if(DataHelper.validateObjectObject(jsonObject.getAsJsonObject(), "mailingList")) {
            MailingList mailingList = new MailingList();
            mailingList.setEnabled(DataHelper.validateObjectBoolean(jsonObject.getAsJsonObject("mailingList"), "enabled"));
            mailingList.setTitle(DataHelper.validateObjectString(jsonObject.getAsJsonObject("mailingList"), "title"));
            mailingList.setCopy(DataHelper.validateObjectString(jsonObject.getAsJsonObject("mailingList"), "copy"));
            configuration.mailingList = mailingList;
        }

        configuration.setSingleStore(DataHelper.validateObjectBoolean(jsonObject.getAsJsonObject(), "isSingleStore"));

        // modules is created whenever its key is accepted as an object, even if circular is absent
        // or has neither shape; in that case no circular list is set on it.
        if(DataHelper.validateObjectObject(jsonObject.getAsJsonObject(), "modules")) {
            modules = new Modules();

            // Example: {"circular":{"title":"Weekly"}} yields a one-element list with title and
            // offer_type_id read through the validator, while an array of two objects yields two
            // elements mapped by Gson.
            if(DataHelper.validateObjectObject(jsonObject.getAsJsonObject("modules"), "circular")) {
                // Not correct data type
                Circular circular = new Circular();
                // "title" is read through the validator like the other fields.
                circular.setTitle(DataHelper.validateObjectString(jsonObject.getAsJsonObject("modules").getAsJsonObject("circular"), "title"));
                // offer_type_id is snake_case in the JSON, unlike the camelCase keys around it.
                circular.setOfferTypeId(DataHelper.validateObjectInt(jsonObject.getAsJsonObject("modules").getAsJsonObject("circular"), "offer_type_id"));
                // The isJsonNull guard is needed because getAsString on a JSON null throws
                // UnsupportedOperationException; an absent or null defaultItemDisplay leaves the
                // property unset. A nested object under that key would still throw, since it is
                // not a primitive.
                if(jsonObject.getAsJsonObject("modules").getAsJsonObject("circular").has("defaultItemDisplay")
                        && !jsonObject.getAsJsonObject("modules").getAsJsonObject("circular").get("defaultItemDisplay").isJsonNull()) {
                    circular.setDefaultItemDisplay(jsonObject.getAsJsonObject("modules").getAsJsonObject("circular").get("defaultItemDisplay").getAsString());
                }
                List<Circular> circularList = new ArrayList<>();
                circularList.add(circular);
                modules.setCircular(circularList);
            } else if(DataHelper.validateObjectArray(jsonObject.getAsJsonObject("modules"), "circular")) {
                // Is Correct data type, but need to be a list
                Type listCircularType = new TypeToken<List<Circular>>(){}.getType();
                // A new default Gson maps the array by Circular's own field names and annotations.
                // Type adapters registered on the Gson that runs this deserializer, including the
                // context, are not applied here.
                List<Circular> circularList = new Gson().fromJson(
                        jsonObject.getAsJsonObject("modules").get("circular").getAsJsonArray(), listCircularType);

                modules.setCircular(circularList);
            }

            configuration.modules = modules;
        }


        // Each of scan, circular, cardCode and coupon is optional and built only when its key is
        // accepted as an object; a missing one leaves its setter uncalled.
        if(DataHelper.validateObjectObject(jsonObject.getAsJsonObject(), "mobileModules")) {
            mobileModules = new MobileModules();

            if(DataHelper.validateObjectObject(jsonObject.getAsJsonObject("mobileModules"), "scan")) {
                Scan scan = new Scan();
                // Titles in scan, circular and cardCode are read through the validator.
                scan.setTitle(DataHelper.validateObjectString(jsonObject.getAsJsonObject("mobileModules").getAsJsonObject("scan"), "title"));
                mobileModules.setScan(scan);
            }
            if(DataHelper.validateObjectObject(jsonObject.getAsJsonObject("mobileModules"), "circular")) {
                // Under mobileModules, circular uses the separate Circular_ type and is one
                // object, not the list used under modules.
                Circular_ circular = new Circular_();
                circular.setTitle(DataHelper.validateObjectString(jsonObject.getAsJsonObject("mobileModules").getAsJsonObject("circular"), "title"));
                mobileModules.setCircular(circular);
            }
            if(DataHelper.validateObjectObject(jsonObject.getAsJsonObject("mobileModules"), "cardCode")) {
                CardCode cardCode = new CardCode();
                cardCode.setTitle(DataHelper.validateObjectString(jsonObject.getAsJsonObject("mobileModules").getAsJsonObject("cardCode"), "title"));
                mobileModules.setCardCode(cardCode);
            }
            if(DataHelper.validateObjectObject(jsonObject.getAsJsonObject("mobileModules"), "coupon")) {
                Coupon coupon = new Coupon();
                coupon.setClippedTag(DataHelper.validateObjectString(
                        jsonObject.getAsJsonObject("mobileModules").getAsJsonObject("coupon"), "clippedTag"));
                coupon.setCategorized(DataHelper.validateObjectBoolean(
                        jsonObject.getAsJsonObject("mobileModules").getAsJsonObject("coupon"), "categorized"));
                mobileModules.setCoupon(coupon);
            }

            // The whole mobileModules object is also kept raw, whichever children were present, so
            // keys not mapped above can still be reached through it.
            mobileModules.setJson(jsonObject.getAsJsonObject("mobileModules"));

            configuration.mobileModules = mobileModules;
        }


        if(DataHelper.validateObjectObject(jsonObject.getAsJsonObject(), "rectangleLogo")) {
            rectangleLogo = new RectangleLogo();
            // The keys are literally 1x, 2x and 3x, each read as a string.
            rectangleLogo.set1x(DataHelper.validateObjectString(jsonObject.getAsJsonObject("rectangleLogo"), "1x"));
            rectangleLogo.set2x(DataHelper.validateObjectString(jsonObject.getAsJsonObject("rectangleLogo"), "2x"));
            rectangleLogo.set3x(DataHelper.validateObjectString(jsonObject.getAsJsonObject("rectangleLogo"), "3x"));

            configuration.rectangleLogo = rectangleLogo;
        }


        // mobileUrls is read only as an array; an object under that key is skipped, not wrapped
        // the way circular is.
        if(DataHelper.validateObjectArray(jsonObject.getAsJsonObject(), "mobileUrls")) {
            Type listMobileUrlsType = new TypeToken<List<MobileUrl>>(){}.getType();
            List<MobileUrl> mobileUrls = new Gson().fromJson(
                    jsonObject.getAsJsonObject().get("mobileUrls").getAsJsonArray(), listMobileUrlsType);

            configuration.mobileUrls = mobileUrls;
        }

        if(DataHelper.validateObjectObject(jsonObject.getAsJsonObject(), "urls")) {
            // Only whether the recipe URL is non-empty is kept, as a flag; the string itself is
            // discarded. Without a urls object, setRecipe is not called at all.
            String recipeUrl = DataHelper.validateObjectString(jsonObject.getAsJsonObject("urls"), "recipe");
            if(!DataHelper.isNullOrEmpty(recipeUrl)) {
                configuration.setRecipe(true);
            } else {
                configuration.setRecipe(false);
            }
        }

        // Mapped by a fresh Gson in the same way as mobileUrls, but stored through a setter
        // instead of a direct field.
        if(DataHelper.validateObjectArray(jsonObject.getAsJsonObject(), "mobileMenuOverrides")) {
            Type listRmobileMenuOverridesType = new TypeToken<List<MobileMenuOverride>>(){}.getType();
            List<MobileMenuOverride> mobileMenuOverrides = new Gson().fromJson(
                    jsonObject.getAsJsonObject().get("mobileMenuOverrides").getAsJsonArray(), listRmobileMenuOverridesType);

            configuration.setMobileMenuOverrides(mobileMenuOverrides);
        }


        if(DataHelper.validateObjectObject(jsonObject.getAsJsonObject(), "storeCard")) {
            StoreCard storeCard = new StoreCard();
            storeCard.setLandingLabel(DataHelper.validateObjectString(jsonObject.getAsJsonObject("storeCard"), "landingLabel"));
            storeCard.setLandingPlaceholder(DataHelper.validateObjectString(jsonObject.getAsJsonObject("storeCard"), "landingPlaceholder"));
            storeCard.setProfileCardTitle(DataHelper.validateObjectString(jsonObject.getAsJsonObject("storeCard"), "profileCardTitle"));
            storeCard.setPinLabel(DataHelper.validateObjectString(jsonObject.getAsJsonObject("storeCard"), "pinLabel"));
            storeCard.setProfileCardCopy(DataHelper.validateObjectString(jsonObject.getAsJsonObject("storeCard"), "profileCardCopy"));
            storeCard.setCouponLabel(DataHelper.validateObjectString(jsonObject.getAsJsonObject("storeCard"), "couponLabel"));
            storeCard.setLinkLabel(DataHelper.validateObjectString(jsonObject.getAsJsonObject("storeCard"), "linkLabel"));
            storeCard.setLinkLabelInstructions(DataHelper.validateObjectString(jsonObject.getAsJsonObject("storeCard"), "linkLabelInstructions"));
            storeCard.setLinkCopy(DataHelper.validateObjectString(jsonObject.getAsJsonObject("storeCard"), "linkCopy"));
            // The two storeCard booleans use the two-argument validator, with no explicit third
            // argument.
            storeCard.setNeedStoreCardEnabled(DataHelper.validateObjectBoolean(jsonObject.getAsJsonObject("storeCard"), "needStoreCardEnabled"));
            storeCard.setNeedStoreCardRequired(DataHelper.validateObjectBoolean(jsonObject.getAsJsonObject("storeCard"), "needStoreCardRequired"));

            configuration.storeCard = storeCard;
        }


        if(DataHelper.validateObjectObject(jsonObject.getAsJsonObject(), "colors")) {
            Colors colors = new Colors();
            // The hyphenated JSON keys, such as color-primary-dark, map one to one onto camelCase
            // setters; each key gets its own validator call.
            colors.setColorPrimary(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-primary"));
            colors.setColorPrimaryDark(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-primary-dark"));
            colors.setColorSecondary(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-secondary"));
            colors.setColorSecondaryDark(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-secondary-dark"));
            colors.setColorTertiary(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-tertiary"));
            colors.setColorQuaternary(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-quaternary"));
            colors.setColorSuccess(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-success"));
            colors.setColorDanger(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-danger"));
            colors.setColorWarning(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-warning"));
            colors.setColorFavorite(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-favorite"));
            colors.setColorSale(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-sale"));
            colors.setColorWhite(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-white"));
            colors.setColorGrayDarker(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-gray-darker"));
            colors.setColorGrayDark(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-gray-dark"));
            colors.setColorGray(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-gray"));
            colors.setColorGrayLight(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-gray-light"));
            colors.setColorGrayLighter(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-gray-lighter"));
            colors.setColorGrayLightest(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-gray-lightest"));
            colors.setColorGrayLightestLight(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-gray-lightest-light"));
            colors.setWizardBreadcrumbInactiveColor(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "wizard-breadcrumb-inactive-color"));
            colors.setColorBlack(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-black"));
            colors.setBgTertiary(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "bg-tertiary"));
            colors.setColorNavBar(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "color-nav-bar"));
            colors.setCheckoutBannerBg(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "checkout-banner-bg"));
            colors.setCheckoutBannerTitle(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "checkout-banner-title"));
            colors.setCheckoutBannerLink(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "checkout-banner-link"));
            colors.setCheckoutBannerBtnBg(DataHelper.validateObjectString(jsonObject.getAsJsonObject("colors"), "checkout-banner-btn-bg"));

            configuration.colors = colors;
        }

        if(DataHelper.validateObjectObject(jsonObject.getAsJsonObject(), "formLabels")) {
            FormLabels formLabels = new FormLabels();

            // Only phone is read from formLabels; any other keys in that object are ignored.
            formLabels.setPhone(DataHelper.validateObjectString(jsonObject.getAsJsonObject("formLabels"), "phone"));
            configuration.formLabels = formLabels;
        }

        // Returned even when only top-level scalars were present; nested fields then stay as the
        // constructor left them.
        return configuration;
    }
}

/*
 * Holds a store's configuration in two forms: typed fields that Gson fills from the JSON keys
 * named in @SerializedName, and an optional raw JsonObject in `json` that the lookup and merge
 * methods read and change. Most Boolean settings sit in nullable backing fields, and their getters
 * turn null into false. The typed fields travel between components as a Parcelable; writeToParcel
 * and the Parcel constructor must list them in exactly the same order. Later UI-config and theme
 * responses are folded only into `json` (plus `mobileUrls`), so typed fields other than
 * `mobileUrls` do not reflect those merges.
 */
package com.velrivel.android.consumer.model.store.configuration

import android.os.Parcel
import android.os.Parcelable
import com.velrivel.android.consumer.helper.DataHelper
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.HashMap

class Configuration : Parcelable {

    @SerializedName("isSingleStore")
    @Expose
    private var _singleStore: Boolean? = null
    /**
     * The getter never returns null despite the nullable type: a stored null, including one
     * assigned through the setter, reads back as false.
     */
    var singleStore: Boolean?
        get() = _singleStore ?: false
        set(value) {
            _singleStore = value
        }

    /**
     * Starts as an empty list, so it stays non-null until something assigns null to it.
     */
    @SerializedName("mobileMenuOverrides")
    @Expose
    private var _mobileMenuOverrides: List<MobileMenuOverride>? = ArrayList()
    var mobileMenuOverrides: List<MobileMenuOverride>?
        get() = _mobileMenuOverrides
        set(value) {
            _mobileMenuOverrides = value
        }

    @SerializedName("mobileUrls")
    @Expose
    @JvmField
    var mobileUrls: List<MobileUrl>? = ArrayList()

    @SerializedName("siteTitle")
    @Expose
    @JvmField
    var siteTitle: String? = null

    /**
     * This field and the three Booleans below have setters but no getters; in this class their
     * values are only read when writing the parcel.
     */
    @SerializedName("clientShoppingStoreSearchRadius")
    @Expose
    private var _clientShoppingStoreSearchRadius: Int? = null
    fun setClientShoppingStoreSearchRadius(clientShoppingStoreSearchRadius: Int?) {
        _clientShoppingStoreSearchRadius = clientShoppingStoreSearchRadius
    }

    @SerializedName("showBagging")
    @Expose
    private var _showBagging: Boolean? = null
    fun setShowBagging(showBagging: Boolean?) {
        _showBagging = showBagging
    }

    @SerializedName("enabledCheckOut")
    @Expose
    private var _enabledCheckOut: Boolean? = null
    fun setEnabledCheckOut(enabledCheckOut: Boolean?) {
        _enabledCheckOut = enabledCheckOut
    }

    @SerializedName("hasClippableOffers")
    @Expose
    private var _hasClippableOffers: Boolean? = null
    fun setHasClippableOffers(hasClippableOffers: Boolean?) {
        _hasClippableOffers = hasClippableOffers
    }

    @SerializedName("hasSubstitutions")
    @Expose
    private var _hasSubstitutions: Boolean? = null
    /**
     * Returns false when the key was absent or null.
     */
    fun getHasSubstitutions(): Boolean = _hasSubstitutions ?: false
    fun setHasSubstitutions(hasSubstitutions: Boolean?) {
        _hasSubstitutions = hasSubstitutions
    }

    @SerializedName("modules")
    @Expose
    @JvmField
    var modules: Modules? = null

    @SerializedName("mobileModules")
    @Expose
    @JvmField
    var mobileModules: MobileModules? = null

    @SerializedName("rectangleLogo")
    @Expose
    @JvmField
    var rectangleLogo: RectangleLogo? = null

    @SerializedName("mailingList")
    @Expose
    @JvmField
    var mailingList: MailingList? = null

    @SerializedName("storeCard")
    @Expose
    @JvmField
    var storeCard: StoreCard? = null

    @SerializedName("colors")
    @Expose
    @JvmField
    var colors: Colors? = null

    @SerializedName("formLabels")
    @Expose
    @JvmField
    var formLabels: FormLabels? = null

    @SerializedName("mobileDisableGuestMode")
    @Expose
    private var _disableGuestMode: Boolean? = null
    fun getDisableGuestMode(): Boolean = _disableGuestMode ?: false
    fun setDisableGuestMode(disableGuestMode: Boolean?) {
        _disableGuestMode = disableGuestMode
    }

    @SerializedName("mobileDisableStoreTitle")
    @Expose
    private var _mobileDisableStoreTitle: Boolean? = null
    fun getMobileDisableStoreTitle(): Boolean = _mobileDisableStoreTitle ?: false
    fun setMobileDisableStoreTitle(mobileDisableStoreTitle: Boolean?) {
        _mobileDisableStoreTitle = mobileDisableStoreTitle
    }

    /**
     * Has no accessor at all; it is only filled by Gson or the Parcel constructor and written back
     * out in writeToParcel.
     */
    @SerializedName("mobileHideCategoriesCount")
    @Expose
    private var _hideCategoriesCount: Boolean? = null

    @SerializedName("mobileMenuShowOnly")
    @Expose
    @JvmField
    var menuShowOnly: String? = null

    @SerializedName("mobileInitialPage")
    @Expose
    @JvmField
    var initialPage: String? = null

    @SerializedName("sponsoredAdLabel")
    @Expose
    @JvmField
    var sponsoredAdLabel: String? = null

    @SerializedName("locale")
    @Expose
    @JvmField
    var locale: String? = null

    @SerializedName("enableCouponClipping")
    @Expose
    @JvmField
    var enableCouponClipping: String? = null

    @SerializedName("shoppingListGroupBy")
    @Expose
    private var _shoppingListGroupBy: String? = null
    /**
     * Falls back to "walkpath" when no value was set.
     */
    fun getShoppingListGroupBy() = _shoppingListGroupBy ?: "walkpath"
    fun setShoppingListGroupBy(shoppingListGroupBy: String?) {
        _shoppingListGroupBy = shoppingListGroupBy
    }

    @SerializedName("mobileDisablePushNotifications")
    @Expose
    private var _disablePushNotifications: Boolean? = null
    var mobileDisablePushNotifications: Boolean?
        get() = _disablePushNotifications ?: false
        set(value) {
            _disablePushNotifications = value
        }

    @SerializedName("mobileDisableAppReview")
    @Expose
    private var _disableAppReview: Boolean? = null
    var mobileDisableAppReview: Boolean?
        get() = _disableAppReview ?: false
        set(value) {
            _disableAppReview = value
        }

    @SerializedName("customTaxText")
    @Expose
    @JvmField
    var customTaxText: String? = null

    /**
     * Not written to the parcel, so a Configuration rebuilt from a Parcel has a null json;
     * getModule, getOverride and friendlyNameFromConfig then return null, and displayDeliveryAreas
     * returns true.
     */
    @JvmField
    var json: JsonObject? = null

    /**
     * Not parcelled either, so it resets to false after a parcel round trip.
     */
    var isRecipe: Boolean = false

    /**
     * Leaves every field at its initializer; json stays null.
     */
    constructor()

    /**
     * Reads values in the same order writeToParcel writes them; any field added to one method must
     * be added at the same position in the other, or every later read is shifted.
     */
    protected constructor(input: Parcel) {
        siteTitle = input.readString()
        // After a round trip this is always non-null, because an int is always read here.
        _clientShoppingStoreSearchRadius = input.readInt()
        // The writer stores 1 only for true, so a null flag comes back as false rather than null;
        // the same holds for every readInt() != 0 below.
        _showBagging = input.readInt() != 0
        _enabledCheckOut = input.readInt() != 0
        _hasClippableOffers = input.readInt() != 0
        _hasSubstitutions = input.readInt() != 0
        modules = input.readParcelable(Modules::class.java.classLoader)
        mobileModules = input.readParcelable(MobileModules::class.java.classLoader)
        rectangleLogo = input.readParcelable(RectangleLogo::class.java.classLoader)
        // A null list written by writeTypedList comes back as null here, and an empty list comes
        // back empty.
        mobileUrls = input.createTypedArrayList(MobileUrl.CREATOR)
        _mobileMenuOverrides = input.createTypedArrayList(MobileMenuOverride.CREATOR)
        mailingList = input.readParcelable(MailingList::class.java.classLoader)
        storeCard = input.readParcelable(StoreCard::class.java.classLoader)
        colors = input.readParcelable(Colors::class.java.classLoader)
        formLabels = input.readParcelable(FormLabels::class.java.classLoader)
        _disableGuestMode = input.readInt() != 0
        _mobileDisableStoreTitle = input.readInt() != 0
        _hideCategoriesCount = input.readInt() != 0
        menuShowOnly = input.readString()
        initialPage = input.readString()
        sponsoredAdLabel = input.readString()
        locale = input.readString()
        enableCouponClipping = input.readString()
        _shoppingListGroupBy = input.readString()
        _disablePushNotifications = input.readInt() != 0
        _disableAppReview = input.readInt() != 0
        customTaxText = input.readString()
    }


    /**
     * Keeps a reference to the given object, not a copy, so the merge methods below change the
     * caller's JsonObject too; the typed fields stay at their defaults.
     */
    constructor(jobject: JsonObject) {
        this.json = jobject
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(siteTitle)
        // DataHelper.validateInteger turns the nullable radius into the plain int that the
        // constructor reads back with readInt.
        val clientShoppingRadius = DataHelper.validateInteger(_clientShoppingStoreSearchRadius)
        dest.writeInt(clientShoppingRadius)
        // Only an explicit true writes 1; both null and false write 0.
        dest.writeInt(if (_showBagging == true) 1 else 0)
        dest.writeInt(if (_enabledCheckOut == true) 1 else 0)
        dest.writeInt(if (_hasClippableOffers == true) 1 else 0)
        dest.writeInt(if (_hasSubstitutions == true) 1 else 0)
        // A null parcelable is written as a marker, so readParcelable returns null for it on the
        // reading side.
        dest.writeParcelable(modules, flags)
        dest.writeParcelable(mobileModules, flags)
        dest.writeParcelable(rectangleLogo, flags)
        dest.writeTypedList(mobileUrls)
        dest.writeTypedList(_mobileMenuOverrides)
        dest.writeParcelable(mailingList, flags)
        dest.writeParcelable(storeCard, flags)
        dest.writeParcelable(colors, flags)
        dest.writeParcelable(formLabels, flags)
        dest.writeInt(if (_disableGuestMode == true) 1 else 0)
        dest.writeInt(if (_mobileDisableStoreTitle == true) 1 else 0)
        dest.writeInt(if (_hideCategoriesCount == true) 1 else 0)
        dest.writeString(menuShowOnly)
        dest.writeString(initialPage)
        dest.writeString(sponsoredAdLabel)
        dest.writeString(locale)
        dest.writeString(enableCouponClipping)
        dest.writeString(_shoppingListGroupBy)
        dest.writeInt(if (_disablePushNotifications == true) 1 else 0)
        dest.writeInt(if (_disableAppReview == true) 1 else 0)
        dest.writeString(customTaxText)
    }

    /**
     * Follows json.modules.account.modules.create; if json or any level is missing, the safe calls
     * pass null to DataHelper.validateObjectBoolean together with the key "disableStoreSelection".
     */
    fun getDisableStoreSelection(): Boolean {
        return DataHelper.validateObjectBoolean(
            json?.getAsJsonObject("modules")
                ?.getAsJsonObject("account")
                ?.getAsJsonObject("modules")
                ?.getAsJsonObject("create"),
            "disableStoreSelection"
        )
    }


    /**
     * Scans linearly and returns the first entry whose identifier matches, so with duplicates the
     * earliest one wins; a null or empty list gives null.
     */
    fun getMobileUrlByIdentifier(identifier: String): MobileUrl? {
        mobileUrls?.let {
            if (it.isNotEmpty()) {
                for (`object` in it) {
                    if (`object`.identifier == identifier) {
                        return `object`
                    }
                }
            }
        }

        return null
    }

    /**
     * Reads json.mobileMenuConfig.override[key]; a missing level gives null, and an exception such
     * as a non-object value is printed and also gives null.
     */
    private fun getOverride(key: String): JsonObject? {
        try {
            if (json == null || !json!!.has("mobileMenuConfig")) return null
            val menuConfig = json!!.getAsJsonObject("mobileMenuConfig")
            if (!menuConfig.has("override")) return null
            val override = menuConfig.getAsJsonObject("override")
            return if (!override.has(key)) null else override.getAsJsonObject(key)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Reads json.modules[key], with the same null-on-missing and exception handling as
     * getOverride.
     */
    fun getModule(key: String): JsonObject? {
        try {
            if (json == null || !json!!.has("modules")) return null
            val modules = json!!.getAsJsonObject("modules")
            return if (!modules.has(key)) null else modules.getAsJsonObject(key)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * A menu override title wins over the module title. For example, override {"title":"Deals"}
     * with module title "Offers" gives "Deals". An override without a title falls through to the
     * module. A title that is not a primitive makes asString throw, which is caught and returns
     * null.
     */
    fun friendlyNameFromConfig(key: String): String? {
        try {
            val override = getOverride(key)
            if (override != null && override.has("title")) {
                return override["title"].asString
            } else {
                val module = getModule(key)
                if (module != null && module.has("title")) {
                    return module["title"].asString
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Builds a new map on each call, so callers may add keys; it differs from prepareUiThemeParams
     * only in the service_provider value, and token is always empty.
     */
    fun prepareUiConfigParams(appKey: String): HashMap<String, String> {
        val parameters = HashMap<String, String>()
        parameters["service_provider_type"] = "store_setting"
        parameters["app_key"] = appKey
        parameters["service_provider"] = "ui_config"
        parameters["token"] = ""
        return parameters
    }

    fun prepareUiThemeParams(appKey: String): HashMap<String, String> {
        val parameters = HashMap<String, String>()
        parameters["service_provider_type"] = "store_setting"
        parameters["app_key"] = appKey
        parameters["service_provider"] = "ui_theme_vars"
        parameters["token"] = ""
        return parameters
    }

    /**
     * Copies each listed top-level key from the UI configuration into json, and JsonObject.add
     * replaces any existing value. When json is null, these adds do nothing. An exception stops
     * the remaining steps, but the adds already made stay in place.
     */
    fun mergeUiConfiguration(uiConfiguration: JsonObject) {
        try {
            if (uiConfiguration.has("mobileLogo")) {
                json?.add("mobileLogo", uiConfiguration["mobileLogo"])
            }
            if (uiConfiguration.has("mobileRectangle")) {
                json?.add("mobileRectangle", uiConfiguration["mobileRectangle"])
            }
            if (uiConfiguration.has("mobileUrls")) {
                // The raw array is stored before parsing, so if parsing fails, json holds the new
                // URLs while the typed mobileUrls keeps its old list.
                json?.add("mobileUrls", uiConfiguration["mobileUrls"])
                try {
                    // The anonymous TypeToken subclass keeps the generic List<MobileUrl> type,
                    // which Gson needs to build MobileUrl elements.
                    val mobileUrlList: List<MobileUrl>? =
                        Gson().fromJson<List<MobileUrl>>(
                            uiConfiguration["mobileUrls"],
                            object : TypeToken<List<MobileUrl>>() {

                            }.type
                        )
                    // Assigned only after parsing succeeds.
                    mobileUrls = mobileUrlList
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }

            }
            if (uiConfiguration.has("mobileProductCarousel")) {
                json?.add("mobileProductCarousel", uiConfiguration["mobileProductCarousel"])
            }
            if (uiConfiguration.has("mobileModules")) {
                json?.add("mobileModules", uiConfiguration["mobileModules"])
            }
            if (uiConfiguration.has("mobileMenuConfig")) {
                json?.add("mobileMenuConfig", uiConfiguration["mobileMenuConfig"])
            }
            if (uiConfiguration.has("wordpress")) {
                json?.add("wordpress", uiConfiguration["wordpress"])
            }
            if (uiConfiguration.has("mobileDisableGuestMode")) {
                json?.add("mobileDisableGuestMode", uiConfiguration["mobileDisableGuestMode"])
            }
            if (uiConfiguration.has("mobileAPIUrl")) {
                json?.add("mobileAPIUrl", uiConfiguration["mobileAPIUrl"])
            }
            if (uiConfiguration.has("mobileAssetAPIUrl")) {
                json?.add("mobileAssetAPIUrl", uiConfiguration["mobileAssetAPIUrl"])
            }
            // getAsJsonObject returns null for an absent key, so each level is checked before
            // going deeper; a non-object value throws and is caught by the outer catch.
            if (uiConfiguration.getAsJsonObject("modules") != null && uiConfiguration.getAsJsonObject(
                    "modules"
                ).getAsJsonObject("checkout") != null && uiConfiguration.getAsJsonObject(
                    "modules"
                ).getAsJsonObject(
                    "checkout"
                ).get(
                    "enableAutoPopulate"
                ) != null
            ) {
                // Stored at the top level of json under "enableAutoPopulate", not under
                // modules.checkout.
                json?.add(
                    "enableAutoPopulate", uiConfiguration.getAsJsonObject("modules")
                        .getAsJsonObject("checkout").get("enableAutoPopulate")
                )
            }
            // Of everything inside the incoming modules, only productCarousel is merged here.
            if (uiConfiguration.has("modules")) {
                if (uiConfiguration.getAsJsonObject("modules").has("productCarousel")) {
                    val productCarouselArray =
                        uiConfiguration.getAsJsonObject("modules")
                            .getAsJsonArray("productCarousel")
                    // Append the incoming carousels to any already configured ones
                    if (json!!.has("modules")) {
                        // Extends the existing carousel array in place. For example, existing [A]
                        // plus incoming [B, C] gives [A, B, C]. Merging the same input twice
                        // therefore duplicates entries. If there is no existing array, a new one
                        // is created and attached.
                        var additionalArray =
                            json?.getAsJsonObject("modules")?.getAsJsonArray("productCarousel")
                        if (additionalArray == null) additionalArray = JsonArray()
                        for (carousel in productCarouselArray) additionalArray.add(carousel)
                        json?.getAsJsonObject("modules")?.add("productCarousel", additionalArray)
                    } else json?.add("modules", JsonObject().apply {
                        add("productCarousel", productCarouselArray)
                    })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Adds every key of the theme object into json.colors, overwriting colours with the same name;
     * it does nothing when json has no colors object. json must be non-null, and the typed
     * `colors` field is not updated.
     */
    fun mergeThemeConfiguration(uiConfiguration: JsonObject) {
        if (json!!.has("colors") && json!!.getAsJsonObject("colors") != null) {
            for (key in uiConfiguration.keySet()) {
                json?.getAsJsonObject("colors")?.add(key, uiConfiguration[key])
            }
        }
    }

    /**
     * Returns false only when the checkout module explicitly sets displayDeliveryAreas to false; a
     * missing module or missing flag gives true.
     */
    fun displayDeliveryAreas(): Boolean {
        val module = getModule("checkout")
        return module == null || !module.has("displayDeliveryAreas") || module["displayDeliveryAreas"].asBoolean
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the protected constructor.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Configuration> =
            object : Parcelable.Creator<Configuration> {
                override fun createFromParcel(input: Parcel): Configuration {
                    return Configuration(input)
                }

                // Returns a null-filled array of the requested size, as the Parcelable contract
                // expects.
                override fun newArray(size: Int): Array<Configuration?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}

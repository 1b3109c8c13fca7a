/*
 * Models one store department as Gson parses it from JSON and as Android passes it between
 * components as a Parcelable. The Gson-mapped fields carry the department's identity, position,
 * path and count. The other fields hold paging and filter settings plus the products, offers,
 * recipes and coupons loaded for display. Many getters replace null with a default, so callers get
 * an empty string, zero, false or a fixed limit instead of null. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order.
 */
package com.velrivel.android.consumer.model.departments;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.coupons.Coupons;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.recipes.Recipe;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Department implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("parent_id")
    @Expose
    private String parentId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("sequence")
    @Expose
    private Integer sequence;
    /**
     * count comes only from JSON and is not parcelled, so a parcelled copy reports 0.
     */
    @SerializedName("count")
    @Expose
    private Integer count;

    @SerializedName("path")
    @Expose
    private String path;

    @SerializedName("lineage")
    @Expose
    private List<String> lineage;

    public List<String> getLineage() {
        return lineage;
    }

    public void setLineage(List<String> lineage) {
        this.lineage = lineage;
    }

    /**
     * Of these fields only isSpecialDept, filter, tag, limit, hide, subCall, skip, onViewUrlAd and
     * hasSeenUrl are parcelled. The product, offer, recipe and coupon data, params and the flags
     * for recipes, coupons and view-more come back empty or at their defaults.
     */
    private Boolean isSpecialDept;
    private String filter;
    private String tag;
    private String limit;
    private Boolean hide;
    private String subCall;
    private String skip;
    private HashMap<String, String> params;
    private List<Product> departmentProducts;
    private List<Offer> departmentOffers;
    private int departmentOffersTotal;
    private List<Recipe> departmentRecipes;
    private List<Coupon> departmentCouponsList;
    private Coupons departmentCoupons;
    private Boolean isRecipes, isCoupons, hasViewMore;
    private String onViewUrlAd;
    private Boolean hasSeenUrl;
    /**
     * This field is public and not parcelled, so a parcelled copy always starts with isLoading
     * false.
     */
    public Boolean isLoading = false;

    /**
     * An unset id or parentId reads as an empty string, so callers can compare them without a null
     * check.
     */
    public String getId() {
        return null == id ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return null == parentId ? "" : parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null sequence reads as 0.
     */
    public Integer getSequence() {
        return sequence != null ? sequence : 0;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public List<Product> getDepartmentProducts() {
        return departmentProducts;
    }

    public void setDepartmentProducts(List<Product> departmentProducts) {
        this.departmentProducts = departmentProducts;
    }

    public List<Offer> getDepartmentOffers() {
        return departmentOffers;
    }

    public void setDepartmentOffers(List<Offer> departmentOffers) {
        this.departmentOffers = departmentOffers;
    }

    public Department() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so adding or moving a field on
     * only one side shifts every later read. Booleans arrive as ints, so a null Boolean sent as 0
     * returns as false, and sequence always comes back as a non-null Integer.
     */
    protected Department(Parcel in) {
        id = in.readString();
        parentId = in.readString();
        name = in.readString();
        sequence = in.readInt();
        isSpecialDept = in.readInt() != 0;
        filter = in.readString();
        tag = in.readString();
        limit = in.readString();
        hide = in.readInt() != 0;
        subCall = in.readString();
        skip = in.readString();
        path = in.readString();
        // lineage is always null at this point, so a new list is made because readStringList fills
        // an existing list instead of returning one.
        if (lineage == null) lineage = new ArrayList<>();
        in.readStringList(lineage);
        onViewUrlAd = in.readString();
        hasSeenUrl = in.readInt() != 0;
    }

    /**
     * Android uses CREATOR to rebuild Department objects and arrays from a Parcel.
     */
    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(parentId);
        dest.writeString(name);
        dest.writeInt(DataHelper.validateInteger(sequence));
        // Each Boolean is sent as 1 or 0, with null sent as 0.
        dest.writeInt(isSpecialDept != null && isSpecialDept ? 1 : 0);
        dest.writeString(filter);
        dest.writeString(tag);
        dest.writeString(limit);
        dest.writeInt(hide != null && hide ? 1 : 0);
        dest.writeString(subCall);
        dest.writeString(skip);
        dest.writeString(path);
        dest.writeStringList(lineage);
        dest.writeString(onViewUrlAd);
        dest.writeInt(hasSeenUrl != null && hasSeenUrl ? 1 : 0);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Boolean isSpecialDept() {
        return isSpecialDept != null && isSpecialDept;
    }

    public void setSpecialDept(Boolean specialDept) {
        isSpecialDept = specialDept;
    }

    public String getFilter() {
        return null == filter ? "" : filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * An unset limit becomes the string 60, not an empty string like the other text getters.
     */
    public String getLimit() {
        return null == limit ? "60" : limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public Boolean isHide() {
        return hide != null && hide;
    }

    public void setHide(Boolean hide) {
        this.hide = hide;
    }

    public String getSkip() {
        return null == skip ? "" : skip;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public String getSubCall() {
        return null == subCall ? "" : subCall;
    }

    public void setSubCall(String subCall) {
        this.subCall = subCall;
    }

    /**
     * Unlike the string getters, this returns null when params is unset.
     */
    public HashMap<String, String> getParams() {
        return null == params ? null : params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public int getDepartmentOffersTotal() {
        return departmentOffersTotal;
    }

    public void setDepartmentOffersTotal(int departmentOffersTotal) {
        this.departmentOffersTotal = departmentOffersTotal;
    }

    public List<Recipe> getDepartmentRecipes() {
        return departmentRecipes;
    }

    public void setDepartmentRecipes(List<Recipe> departmentRecipes) {
        this.departmentRecipes = departmentRecipes;
    }

    public Boolean getIsRecipes() {
        return isRecipes != null && isRecipes;
    }

    public void setIsRecipes(Boolean recipes) {
        isRecipes = recipes;
    }

    public Boolean getIsCoupons() {
        return isCoupons != null && isCoupons;
    }

    public void setIsCoupons(Boolean coupons) {
        isCoupons = coupons;
    }

    public List<Coupon> getDepartmentCouponsList() {
        return departmentCouponsList;
    }

    public void setDepartmentCouponsList(List<Coupon> departmentCouponsList) {
        this.departmentCouponsList = departmentCouponsList;
    }

    public Coupons getDepartmentCoupons() {
        return departmentCoupons;
    }

    public void setDepartmentCoupons(Coupons departmentCoupons) {
        this.departmentCoupons = departmentCoupons;
    }

    public String getTag() {
        return null == tag ? "" : tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Defaults to true when unset, unlike the other Boolean getters. hasViewMore is not parcelled,
     * so a parcelled copy also reports true.
     */
    public Boolean getHasViewMore() {
        return hasViewMore != null ? hasViewMore : true;
    }

    public void setHasViewMore(Boolean hasViewMore) {
        this.hasViewMore = hasViewMore;
    }

    public String getOnViewUrlAd() {
        return onViewUrlAd;
    }

    public void setOnViewUrlAd(String onViewUrlAd) {
        this.onViewUrlAd = onViewUrlAd;
    }

    /**
     * Returns the raw field, so it may be null on an object that was never parcelled. A parcelled
     * copy always holds true or false.
     */
    public Boolean getHasSeenUrl() {
        return hasSeenUrl;
    }

    public void setHasSeenUrl(Boolean hasSeenUrl) {
        this.hasSeenUrl = hasSeenUrl;
    }

    /**
     * Null and negative counts both read as 0, so a count of -3 returns 0. A count of 0 or more is
     * returned unchanged.
     */
    public Integer getCount() {
        return (count != null && count >= 0) ? count : 0;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

}

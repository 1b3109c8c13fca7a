/*
 * Describes the configuration of one payment type, filled from JSON by Gson through exposed fields
 * and passed between Android components as a Parcelable. Boolean flags are parcelled as ints, so
 * null and false both come back as false, and their getters likewise report false for null. The
 * option and field lists are parcelled with the Option and Field creators. The Parcel constructor
 * must read everything in the exact order writeToParcel writes it, which differs from the field
 * declaration order.
 */
package com.velrivel.android.consumer.model.paymenttypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Config implements Parcelable {

    /**
     * Factory Android calls to rebuild a Config from a Parcel or to allocate Config arrays.
     */
    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel in) {
            return new Config(in);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
    /**
     * Nested lists parcelled with Option.CREATOR and Field.CREATOR; each element type must itself
     * be Parcelable for writeTypedList to accept it.
     */
    @Expose
    @SerializedName("options")
    private List<Option> options;
    @Expose
    @SerializedName("fields")
    private List<Field> fields;
    @Expose
    @SerializedName("enabled")
    private Boolean enabled;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("currency")
    private String currency;
    /**
     * Gson uses the SerializedName value as the JSON key, so renaming the Java field to something
     * other than apiKey would not change the wire format.
     */
    @Expose
    @SerializedName("api_key")
    private String apiKey;
    @Expose
    @SerializedName("token_type")
    private String tokenType;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("js_security_key")
    private String jsSecurityKey;
    @Expose
    @SerializedName("ta_token")
    private String taToken;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("zipCode")
    private Boolean zipCode;
    @Expose
    @SerializedName("allowRememberMe")
    private Boolean allowRememberMe;
    @Expose
    @SerializedName("publishable_key")
    private String publishableKey;
    /**
     * Nullable in JSON; getIsOptionRequired turns a null here into false.
     */
    @Expose
    @SerializedName("is_option_required")
    private Boolean isOptionRequired;
    @Expose
    @SerializedName("developer_id")
    private String developerId;
    @Expose
    @SerializedName("developer_application_version")
    private String developerApplicationVersion;
    @Expose
    @SerializedName("public_key")
    private String publicKey;
    @Expose
    @SerializedName("client_url")
    private String clientUrl;
    @Expose
    @SerializedName("allow_saved_payment")
    private Boolean allowSavedPayment;
    @Expose
    @SerializedName("proxy_url")
    private String proxy_url;

    /**
     * Starts both lists empty, so getOptions and getFields return a list rather than null on a
     * newly built object. Gson uses this constructor when it creates instances, so a payload that
     * omits options or fields keeps the empty lists.
     */
    public Config() {
        this.options = new ArrayList<>();
        this.fields = new ArrayList<>();
    }

    /**
     * Reads in writeToParcel's order, not declaration order: enabled first, the lists after
     * publishableKey, proxy_url last. Each Boolean comes back non-null, since the int is only
     * compared with 0.
     */
    protected Config(Parcel in) {
        enabled = in.readInt() != 0;
        name = in.readString();
        label = in.readString();
        currency = in.readString();
        apiKey = in.readString();
        tokenType = in.readString();
        token = in.readString();
        jsSecurityKey = in.readString();
        taToken = in.readString();
        url = in.readString();
        zipCode = in.readInt() != 0;
        allowRememberMe = in.readInt() != 0;
        publishableKey = in.readString();
        // createTypedArrayList returns null when the writer recorded a null list, so a Config
        // whose lists were set to null reads back null lists, not empty ones.
        options = in.createTypedArrayList(Option.CREATOR);
        fields = in.createTypedArrayList(Field.CREATOR);
        isOptionRequired = in.readInt() != 0;
        developerId = in.readString();
        developerApplicationVersion = in.readString();
        publicKey = in.readString();
        clientUrl = in.readString();
        allowSavedPayment = in.readInt() != 0;
        proxy_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Boolean becomes 1 only when it is non-null and true; null and false both write 0, so a
        // null flag reads back as false and the null state is lost.
        dest.writeInt(enabled != null && enabled ? 1 : 0);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(currency);
        dest.writeString(apiKey);
        dest.writeString(tokenType);
        dest.writeString(token);
        dest.writeString(jsSecurityKey);
        dest.writeString(taToken);
        dest.writeString(url);
        dest.writeInt(zipCode != null && zipCode ? 1 : 0);
        dest.writeInt(allowRememberMe != null && allowRememberMe ? 1 : 0);
        dest.writeString(publishableKey);
        // writeTypedList records the size and then each element through its own writeToParcel, or
        // a -1 marker for a null list.
        dest.writeTypedList(options);
        dest.writeTypedList(fields);
        dest.writeInt(isOptionRequired != null && isOptionRequired ? 1 : 0);
        dest.writeString(developerId);
        dest.writeString(developerApplicationVersion);
        dest.writeString(publicKey);
        dest.writeString(clientUrl);
        dest.writeInt(allowSavedPayment != null && allowSavedPayment ? 1 : 0);
        dest.writeString(proxy_url);
    }

    /**
     * Returns false when enabled was never set or was null in JSON, so callers can unbox without a
     * null check.
     */
    public Boolean getEnabled() {
        return enabled != null ? enabled : false;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getJsSecurityKey() {
        return jsSecurityKey;
    }

    public void setJsSecurityKey(String jsSecurityKey) {
        this.jsSecurityKey = jsSecurityKey;
    }

    public String getTaToken() {
        return taToken;
    }

    public void setTaToken(String taToken) {
        this.taToken = taToken;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Uses the same null-to-false default as getEnabled; getAllowRememberMe, getIsOptionRequired
     * and getAllowSavedPayment follow it too.
     */
    public Boolean getZipCode() {
        return zipCode != null ? zipCode : false;
    }

    public void setZipCode(Boolean zipCode) {
        this.zipCode = zipCode;
    }

    public Boolean getAllowRememberMe() {
        return allowRememberMe != null ? allowRememberMe : false;
    }

    public void setAllowRememberMe(Boolean allowRememberMe) {
        this.allowRememberMe = allowRememberMe;
    }

    public String getPublishableKey() {
        return publishableKey;
    }

    public void setPublishableKey(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public Boolean getIsOptionRequired() {
        return isOptionRequired != null ? isOptionRequired : false;
    }

    public void setIsOptionRequired(Boolean isOptionRequired) {
        this.isOptionRequired = isOptionRequired;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller affect this
     * Config; it may be null after setOptions(null) or after a parcel round trip of a null list.
     */
    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public String getDeveloperApplicationVersion() {
        return developerApplicationVersion;
    }

    public void setDeveloperApplicationVersion(String developerApplicationVersion) {
        this.developerApplicationVersion = developerApplicationVersion;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getClientUrl() {
        return clientUrl;
    }

    public void setClientUrl(String clientUrl) {
        this.clientUrl = clientUrl;
    }

    public Boolean getAllowSavedPayment() {
        return allowSavedPayment != null ? allowSavedPayment : false;
    }

    public void setAllowSavedPayment(Boolean allowSavedPayment) {
        this.allowSavedPayment = allowSavedPayment;
    }

    public String getProxy_url() {
        return proxy_url;
    }

    public void setProxy_url(String proxy_url) {
        this.proxy_url = proxy_url;
    }
}

/*
 * Holds the mailing-list sign-up settings (the enabled flag, title and copy text), set through
 * setters and parcelled through ModelParcel.
 */
package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * The mailing-list sign-up settings.
 */
public class MailingList implements Parcelable {
    public static final Creator<MailingList> CREATOR = ModelParcel.creator(MailingList.class);

    /**
     * This is a boxed Boolean, so a missing enabled key leaves null rather than false.
     */
    @SerializedName("enabled")
    private Boolean enabled;
    @SerializedName("title")
    private String title;
    @SerializedName("copy")
    private String copy;

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCopy(String copy) {
        this.copy = copy;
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

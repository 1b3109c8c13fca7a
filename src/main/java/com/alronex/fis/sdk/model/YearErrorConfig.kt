package com.alronex.fis.sdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Configuration data class representing the custom error messages specific to a given year.
 *
 * @property emptyEntryError Custom message when an empty entry is provided by the user.
 * @property invalidError Custom message displayed when given year is invalid.
 * @property rangeError Custom message displayed when the number of digits in the entry fall outside of the acceptable range.
 */
data class YearErrorConfig(
    val emptyEntryError: String = "Please enter year",
    val invalidError: String = "Please enter valid year",
    val rangeError: String = "Year should be 2 digits"
) : Parcelable {

    /**
     * Fields are written as emptyEntryError, invalidError, rangeError; createFromParcel must read
     * them in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(emptyEntryError)
        dest.writeString(invalidError)
        dest.writeString(rangeError)
    }

    class Creator : Parcelable.Creator<YearErrorConfig> {
        override fun createFromParcel(parcel: Parcel): YearErrorConfig {
            // Reads are positional and asserted non-null to match the non-null properties;
            // reordering writes would silently mislabel messages.
            return YearErrorConfig(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<YearErrorConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<YearErrorConfig> = Creator()
    }

    /**
     * Only strings are written, so no file-descriptor flag is reported.
     */
    override fun describeContents(): Int {
        return 0
    }
}

package com.alronex.fis.sdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Configuration data class representing the custom error messages specific to a month.
 *
 * @property emptyEntryError Custom message when an empty entry is provided by the user.
 * @property invalidError Custom message displayed when given month is invalid.
 * @property rangeError Custom message displayed when the entered month falls outside of the acceptable range.
 */
data class MonthErrorConfig(
    val emptyEntryError: String = "Please enter month",
    val invalidError: String = "Please enter valid month",
    val rangeError: String = "Month should be in 1..12 range"
) : Parcelable {

    /**
     * The order emptyEntryError, invalidError, rangeError differs from the other configs and must
     * match the read order below exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(emptyEntryError)
        dest.writeString(invalidError)
        dest.writeString(rangeError)
    }

    class Creator : Parcelable.Creator<MonthErrorConfig> {
        override fun createFromParcel(parcel: Parcel): MonthErrorConfig {
            // Positional reads: swapping two writes would silently swap messages rather than fail,
            // since all three are strings.
            return MonthErrorConfig(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MonthErrorConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MonthErrorConfig> = Creator()
    }

    /**
     * Returns zero because only strings are parceled, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}

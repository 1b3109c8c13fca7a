package com.alronex.fis.sdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Configuration data class representing the custom error messages specific to a given CVV.
 *
 * @property emptyEntryError Custom message when an empty entry is provided by the user.
 * @property fixDigitError Custom message when the entered number doesn't have the required number of digits.
 * @property rangeError Custom message displayed when the number of digits in the entry fall outside of the acceptable range.
 */
data class CvvErrorConfig(
    val emptyEntryError: String = "Please enter CVV",
    val fixDigitError: String = "CVV should be 3 digits",
    val rangeError: String = "CVV should be 3 to 4 digits"
) : Parcelable {

    /**
     * The write order here must match the read order in createFromParcel, since values are read
     * back by position, not by name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(emptyEntryError)
        dest.writeString(fixDigitError)
        dest.writeString(rangeError)
    }

    class Creator : Parcelable.Creator<CvvErrorConfig> {
        override fun createFromParcel(parcel: Parcel): CvvErrorConfig {
            // The three reads map to emptyEntryError, fixDigitError and rangeError in that order,
            // and each is asserted non-null to fit the non-null properties.
            return CvvErrorConfig(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CvvErrorConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CvvErrorConfig> = Creator()
    }

    /**
     * No file descriptors are written, so no special content flags apply.
     */
    override fun describeContents(): Int {
        return 0
    }
}

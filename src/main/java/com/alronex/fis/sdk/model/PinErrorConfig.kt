package com.alronex.fis.sdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Configuration data class representing the custom error messages specific to a given PIN code.
 *
 * @property emptyEntryError Custom message when an empty entry is provided by the user.
 * @property fixDigitError Custom message when the entered number doesn't have the required number of digits.
 * @property rangeError Custom message displayed when the number of digits in the entry fall outside of the acceptable range.
 */
data class PinErrorConfig(
    val emptyEntryError: String = "Please enter PIN number",
    val fixDigitError: String = "PIN number should be 4 digits",
    val rangeError: String = "PIN number should be 3 to 4 digits"
) : Parcelable {

    /**
     * Write order must stay in step with createFromParcel, because strings come back by position
     * and a mismatch would swap messages without error.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(emptyEntryError)
        dest.writeString(fixDigitError)
        dest.writeString(rangeError)
    }

    class Creator : Parcelable.Creator<PinErrorConfig> {
        override fun createFromParcel(parcel: Parcel): PinErrorConfig {
            // Each value is asserted non-null so it fits the non-null constructor parameters; a
            // null in the parcel throws here.
            return PinErrorConfig(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PinErrorConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PinErrorConfig> = Creator()
    }

    /**
     * Zero, since nothing but strings is parceled.
     */
    override fun describeContents(): Int {
        return 0
    }
}

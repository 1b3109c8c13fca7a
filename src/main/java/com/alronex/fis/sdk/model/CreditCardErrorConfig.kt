package com.alronex.fis.sdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Configuration data class representing the custom error messages specific to a credit card.
 *
 * @property emptyEntryError Custom message when an empty entry is provided by the user.
 * @property fixDigitError Custom message when the entered number doesn't have the required number of digits.
 * @property invalidError Custom message displayed when given card number is invalid.
 * @property rangeError Custom message displayed when the number of digits in the entry fall outside of the acceptable range.
 */
data class CreditCardErrorConfig(
    val emptyEntryError: String = "Please enter credit card number",
    val fixDigitError: String = "Credit Card number must be 16 digits",
    val invalidError: String = "Invalid credit card number",
    val rangeError: String = "Credit Card number must be 16 to 19 digits"
) : Parcelable {

    /**
     * Fields are written in constructor order, and createFromParcel reads them back positionally,
     * so any reorder or new field must change both sides together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(emptyEntryError)
        dest.writeString(fixDigitError)
        dest.writeString(invalidError)
        dest.writeString(rangeError)
    }

    class Creator : Parcelable.Creator<CreditCardErrorConfig> {
        override fun createFromParcel(parcel: Parcel): CreditCardErrorConfig {
            // Each readString is asserted non-null because every field is a non-null String; a
            // parcel written by different code could fail here.
            return CreditCardErrorConfig(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CreditCardErrorConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardErrorConfig> = Creator()
    }

    /**
     * Zero means the parcel holds no file descriptors, only strings.
     */
    override fun describeContents(): Int {
        return 0
    }
}

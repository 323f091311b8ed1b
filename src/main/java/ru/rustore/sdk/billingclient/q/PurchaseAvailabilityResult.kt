/*
 * Tells whether purchasing methods can be used, as a Parcelable sealed class so it can travel in
 * an Intent. Available is parcelled by Parcelize. Unavailable parcels only its cause's message, so
 * the cause read back is a plain Throwable.
 */
package ru.rustore.sdk.billingclient.q

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

public sealed class PurchaseAvailabilityResult : Parcelable {

    /** Can use purchasing methods */
    @Parcelize
    public data class Available(public val userId: Long?): PurchaseAvailabilityResult()

    /** Can NOT use purchasing methods */
    public data class Unavailable(public val cause: Throwable): PurchaseAvailabilityResult() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(cause.message)
        }

        override fun describeContents(): Int = 0

        public companion object CREATOR : Parcelable.Creator<Unavailable> {
            /**
             * The exception's original type and stack trace are lost, and a null message comes
             * back as null.
             */
            override fun createFromParcel(parcel: Parcel) = Unavailable(cause = Throwable(parcel.readString()))
            override fun newArray(size: Int): Array<Unavailable?> = arrayOfNulls(size)
        }
    }

}

/*
 * Wraps a status envelope and an optional Mix so the pair can cross Android component boundaries
 * as a Parcelable. The Parcel constructor reads exactly what writeToParcel writes, in the same
 * order. CREATOR hands incoming parcels to that constructor.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.Mix

data class MixResponse(
        var status: String? = null,
        var errors: String? = null,
        var notices: String? = null,
        var logged_in: Boolean = false,
        var mix: Mix? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else Mix.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(errors)
        parcel.writeString(notices)
        // logged_in is stored as an int, 1 for true and 0 for false. The constructor turns any
        // nonzero value back into true.
        parcel.writeInt(if (logged_in) 1 else 0)
        if (mix == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            mix?.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MixResponse> {
        override fun createFromParcel(parcel: Parcel): MixResponse {
            return MixResponse(parcel)
        }

        override fun newArray(size: Int): Array<MixResponse?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Parcels a status envelope together with a required MixSet. writeToParcel sends the fields out,
 * and the Parcel constructor reads them back in the same order. CREATOR is the entry point Android
 * uses to rebuild it.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.MixSet

data class MixSetResponse(
        var status: String?,
        var errors: String?,
        var notices: String?,
        var logged_in: Boolean,
        var mix_set: MixSet
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            MixSet.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(errors)
        parcel.writeString(notices)
        parcel.writeInt(if (logged_in) 1 else 0)
        // Unlike the optional members of the other responses, mix_set gets no presence marker. The
        // constructor reads MixSet data straight after the login flag.
        mix_set.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MixSetResponse> {
        override fun createFromParcel(parcel: Parcel): MixSetResponse {
            return MixSetResponse(parcel)
        }

        override fun newArray(size: Int): Array<MixSetResponse?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Bundles a status envelope and an optional Trunk so Android can pass it between components as a
 * Parcelable. A Parcel stores no field names. writeToParcel and the Parcel constructor must
 * therefore handle the same fields in the same order. CREATOR routes Android's unmarshalling into
 * that constructor.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.Trunk

data class HomeMobileResponse(
        var status: String? = null,
        var errors: String? = null,
        var notices: String? = null,
        var logged_in: Boolean = false,
        var trunk: Trunk? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else Trunk.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(errors)
        parcel.writeString(notices)
        parcel.writeInt(if (logged_in) 1 else 0)
        // The 0 or 1 marker tells the constructor whether Trunk data follows. A null trunk writes
        // only the 0, so nothing extra is read back.
        if (trunk == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            trunk?.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeMobileResponse> {
        override fun createFromParcel(parcel: Parcel): HomeMobileResponse {
            return HomeMobileResponse(parcel)
        }

        override fun newArray(size: Int): Array<HomeMobileResponse?> {
            return arrayOfNulls(size)
        }
    }

}

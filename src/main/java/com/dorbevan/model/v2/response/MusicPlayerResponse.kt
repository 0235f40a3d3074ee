/*
 * Parcels player data with a status envelope: a list of error strings, an optional Player, a skip
 * delay in seconds and an optional ListeningQuota. writeToParcel writes them in declaration order,
 * and the Parcel constructor reads them in that same order. Each optional object is preceded by a
 * 0 or 1 presence marker. CREATOR routes Android's unmarshalling into that constructor.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.ListeningQuota
import com.dorbevan.model.v2.Player

data class MusicPlayerResponse(
        var status: String? = null,
        var errors: ArrayList<String>? = null,
        var notices: String? = null,
        var logged_in: Boolean = false,
        var set: Player? = null,
        var skip_allowed_in_seconds: Int = 0,
        var listening_quota: ListeningQuota? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.readString(),
            parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else Player.CREATOR.createFromParcel(parcel),
            parcel.readInt(),
            if (parcel.readInt() != 0) ListeningQuota.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        // writeStringList records a null list differently from an empty one. createStringArrayList
        // in the constructor then returns null for it.
        parcel.writeStringList(errors)
        parcel.writeString(notices)
        parcel.writeInt(if (logged_in) 1 else 0)
        if (set == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            set?.writeToParcel(parcel, flags)
        }
        // This int sits between the two optional blocks, so the constructor reads it after the
        // Player data and before the quota marker.
        parcel.writeInt(skip_allowed_in_seconds)
        if (listening_quota == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            listening_quota?.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MusicPlayerResponse> {
        override fun createFromParcel(parcel: Parcel): MusicPlayerResponse {
            return MusicPlayerResponse(parcel)
        }

        override fun newArray(size: Int): Array<MusicPlayerResponse?> {
            return arrayOfNulls(size)
        }
    }
}

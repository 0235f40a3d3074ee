/*
 * Moves a reply's status, errors, notices, login flag and optional Track through an Android
 * Parcel, with the writer and the reader handling the fields in one fixed order.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.Track

data class TrackResponse(
        var status: String? = null,
        var errors: String? = null,
        var notices: String? = null,
        var logged_in: Boolean = false,
        var track: Track? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(status)
        writeString(errors)
        writeString(notices)
        writeInt((if (logged_in) 1 else 0))
        // The property is copied to a local so the null check can smart-cast it, which a mutable
        // property does not allow.
        val track = track
        // A 0 marker means no Track follows and 1 means its fields come next, so the reader knows
        // whether to call Track.CREATOR.
        if (track == null) {
            writeInt(0)
        } else {
            writeInt(1)
            track.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrackResponse> = object : Parcelable.Creator<TrackResponse> {
            override fun createFromParcel(source: Parcel): TrackResponse = TrackResponse(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0,
                    if (0 != source.readInt()) Track.CREATOR.createFromParcel(source) else null
            )
            override fun newArray(size: Int): Array<TrackResponse?> = arrayOfNulls(size)
        }
    }
}

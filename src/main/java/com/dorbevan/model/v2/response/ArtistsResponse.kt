/*
 * Carries an artist-list reply and its status fields as a Parcelable. The list is written as a
 * presence marker, then a count, then each Artist in turn. The Parcel constructor reads the same
 * sequence back into an ArrayList, so both sides must stay in step.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.Artist

data class ArtistsResponse
    constructor(var status: String? = null,
                var errors: String? = null,
                var notices: String? = null,
                var logged_in: Boolean = false,
                var artists: MutableList<Artist>? = null) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            // A 0 marker means no list; otherwise the size and the items follow
            if (parcel.readInt() == 0) {
                null
            } else {
                // The count sets how many Artists to read. For example, a marker of 1 and a count
                // of 2 read two artists. An empty list writes 1 and then 0, and it reads back as
                // an empty list, not null.
                val size = parcel.readInt()
                val list = ArrayList<Artist>(size)
                for (i in 0 until size) {
                    list.add(Artist.CREATOR.createFromParcel(parcel))
                }
                list
            }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(errors)
        parcel.writeString(notices)
        parcel.writeInt(if (logged_in) 1 else 0)
        // A local copy lets the compiler smart-cast the mutable property after the null check.
        val artistList = artists
        if (artistList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(artistList.size)
            for (artist in artistList) {
                // Artists are written in list order, and the reader rebuilds them in that same
                // order.
                artist.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ArtistsResponse> {
        override fun createFromParcel(parcel: Parcel): ArtistsResponse {
            return ArtistsResponse(parcel)
        }

        override fun newArray(size: Int): Array<ArtistsResponse?> {
            return arrayOfNulls(size)
        }
    }
}

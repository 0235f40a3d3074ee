/*
 * Wraps a search reply (status text, login flag, an optional MixSet and an optional Search) as a
 * Parcelable. Each nested object is written after an int marker, so the reader can rebuild a
 * missing object as null or hand the rest of the parcel to that type's CREATOR.
 */
package com.dorbevan.model.v2.nlp

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.MixSet

data class SearchMixSetResponse
    constructor(
                var status: String? = null,
                var errors: String? = null,
                var notices: String? = null,
                var logged_in: Boolean = false,
                var mix_set: MixSet? = null,
                var search: Search? = null) : Parcelable {

    // The order must match writeToParcel: three strings, the flag, then the marked mix set and
    // search. A marker of 0 gives null, so a reply with no search ends in a single 0.
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else MixSet.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() != 0) Search.CREATOR.createFromParcel(parcel) else null) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(status)
        writeString(errors)
        writeString(notices)
        writeInt(if (logged_in) 1 else 0)
        // A leading 0/1 marks whether the nested object follows
        val mixSet = mix_set
        if (mixSet == null) {
            writeInt(0)
        } else {
            writeInt(1)
            mixSet.writeToParcel(this, flags)
        }
        val currentSearch = search
        if (currentSearch == null) {
            writeInt(0)
        } else {
            writeInt(1)
            currentSearch.writeToParcel(this, flags)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SearchMixSetResponse> {
        override fun createFromParcel(parcel: Parcel) = SearchMixSetResponse(parcel)

        override fun newArray(size: Int): Array<SearchMixSetResponse?> = arrayOfNulls(size)
    }
}

/*
 * Holds a search's id, query, verb, detected tags and mix flag, and passes them between Android
 * components as a Parcelable: writeToParcel flattens the five fields, and the Parcel constructor
 * reads them back in the same order.
 */
package com.dorbevan.model.v2.nlp

import android.os.Parcel
import android.os.Parcelable

data class Search
    constructor(
                var smart_id: String? = null,
                var has_mixes: Boolean = false,
                var search_query: String? = null,
                var verb: String? = null,
                var detected_tags: MutableList<String>? = null) : Parcelable {

    // Reads the fields in exactly the order writeToParcel writes them, and any nonzero int becomes
    // true for has_mixes.
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(smart_id)
        // 1 for true and 0 for false, which matches the != 0 test on read.
        parcel.writeInt(if (has_mixes) 1 else 0)
        parcel.writeString(search_query)
        parcel.writeString(verb)
        // Paired with createStringArrayList on read, so the tags come back as an ArrayList.
        parcel.writeStringList(detected_tags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Search> {
        override fun createFromParcel(parcel: Parcel): Search {
            return Search(parcel)
        }

        override fun newArray(size: Int): Array<Search?> {
            return arrayOfNulls(size)
        }
    }
}

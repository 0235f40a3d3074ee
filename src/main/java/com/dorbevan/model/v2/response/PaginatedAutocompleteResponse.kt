/*
 * Holds autocomplete results in four lists, plus pagination and the search query, and flattens
 * them to and from a Parcel. Each list goes through the paired helpers writeItemList and
 * readItemList. These put a presence flag before the list, so a null list comes back as null
 * rather than as an empty list. The list order in writeToParcel must match the read order in
 * createFromParcel.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.AutocompleteItem
import com.dorbevan.model.v2.Pagination

data class PaginatedAutocompleteResponse(
        var mtags: ArrayList<AutocompleteItem>?,
        var artists: ArrayList<AutocompleteItem>?,
        var mixes: ArrayList<AutocompleteItem>?,
        var users: ArrayList<AutocompleteItem>?,
        var pagination: Pagination,
        var query: String?) : Parcelable {

    /**
     * When users is null, this returns a fresh empty list that is not stored. Adding items to it
     * therefore leaves users unchanged.
     */
    val usersListOrEmpty: ArrayList<AutocompleteItem>
        get() {
            return if (users == null) ArrayList() else users!!
        }

    /**
     * Because the companion is named CREATOR, the companion itself serves as the static Parcelable
     * creator that Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<PaginatedAutocompleteResponse> {
        override fun createFromParcel(parcel: Parcel): PaginatedAutocompleteResponse {
            return PaginatedAutocompleteResponse(
                    mtags = readItemList(parcel),
                    artists = readItemList(parcel),
                    mixes = readItemList(parcel),
                    users = readItemList(parcel),
                    pagination = Pagination.CREATOR.createFromParcel(parcel),
                    query = parcel.readString()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<PaginatedAutocompleteResponse>(size)

        // A leading 0 marks a null list; otherwise the size follows, then each item.
        private fun readItemList(parcel: Parcel): ArrayList<AutocompleteItem>? {
            if (parcel.readInt() == 0) {
                return null
            }
            // This count is only present when the flag was nonzero. A list written as present but
            // empty reads back as size 0, which gives an empty list rather than null.
            val size = parcel.readInt()
            val list = ArrayList<AutocompleteItem>(size)
            var i = 0
            // Reads exactly size items. Each AutocompleteItem consumes its own bytes before the
            // next one starts.
            while (i != size) {
                list.add(AutocompleteItem.CREATOR.createFromParcel(parcel))
                i++
            }
            return list
        }

        /**
         * Mirrors readItemList. For example, a two-item list is written as 1, 2, item, item, and a
         * null list as a single 0.
         */
        private fun writeItemList(out: Parcel, list: ArrayList<AutocompleteItem>?, flags: Int) {
            if (list == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(list.size)
                for (item in list) {
                    item.writeToParcel(out, flags)
                }
            }
        }
    }

    /**
     * Writes in the same order that createFromParcel reads: mtags, artists, mixes, users,
     * pagination, query.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeItemList(out, mtags, flags)
        writeItemList(out, artists, flags)
        writeItemList(out, mixes, flags)
        writeItemList(out, users, flags)
        pagination.writeToParcel(out, flags)
        writeString(query)
    }

    override fun describeContents() = 0
}

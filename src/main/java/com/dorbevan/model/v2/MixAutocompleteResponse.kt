/*
 * Wraps a page of mix search results with its pagination and the query text, and parcels them.
 * mixes may be null, and the parcel format keeps null apart from an empty list through a presence
 * flag; getMixListOrEmpty gives callers a non-null list either way. Writes go mixes block,
 * pagination, then query, and createFromParcel reads them in that same order.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class MixAutocompleteResponse(
    var mixes: List<Mix>?,
    var pagination: Pagination,
    var query: String?
) : Parcelable{

    /**
     * Returns a new ArrayList copy on each call, so adding to the result never changes mixes; a
     * null mixes yields a new empty list.
     */
    fun getMixListOrEmpty(): ArrayList<Mix> {
        return if (mixes == null) ArrayList() else ArrayList(mixes!!)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MixAutocompleteResponse) return false

        if (mixes != other.mixes) return false
        if (pagination != other.pagination) return false
        if (query != other.query) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mixes?.hashCode() ?: 0
        result = 31 * result + pagination.hashCode()
        result = 31 * result + (query?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MixAutocompleteResponse(mixes=$mixes, pagination=$pagination, query=$query)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val mixes = this.mixes
        // Null writes only 0; a list writes 1, its size, then each mix, e.g. two mixes give 1, 2,
        // mix, mix.
        if (mixes == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(mixes.size)
            mixes.forEach { it.writeToParcel(dest, flags) }
        }
        pagination.writeToParcel(dest, flags)
        dest.writeString(query)
    }

    companion object CREATOR : Parcelable.Creator<MixAutocompleteResponse>{
        override fun createFromParcel(parcel: Parcel): MixAutocompleteResponse {
            return MixAutocompleteResponse(
                when(parcel.readInt()){
                    // A zero flag restores null rather than an empty list.
                    0 -> null
                    else -> parcel.readInt().let { size ->
                                ArrayList<Mix>(size).also { mixList ->
                                    repeat(size) { mixList.add(Mix.CREATOR.createFromParcel(parcel)) }
                                }
                            }
                },
                Pagination.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MixAutocompleteResponse?> {
            return arrayOfNulls(size)
        }
    }
}

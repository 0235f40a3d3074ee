/*
 * Holds one explore search response (status, error and notice strings, a login flag, the matched
 * tags, filter strings, pagination and an optional mix set) and lets Android move it through a
 * Parcel. The Parcel constructor and writeToParcel must handle fields in the same order. Each
 * nullable nested object is preceded by an int flag, 0 for null and 1 for present. Android
 * rebuilds instances through CREATOR, and equals and hashCode both cover all eight fields.
 */
package com.dorbevan.model.v2.explore

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.MixSet
import com.dorbevan.model.v2.Pagination2
import java.util.ArrayList

class AlgoliaResponse(var status: String?, var errors: ArrayList<String>?, var notices: ArrayList<String>?,
                      val logged_in: Boolean, var results: ArrayList<AlgoliaTag>?, var filters: ArrayList<String>?,
                      val pagination: Pagination2, val mix_set: MixSet?) :
        Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes; if one side changes without the other,
     * every later field is read from the wrong position.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.createStringArrayList(),
            parcel.readInt() != 0,
            // Null flag, then the size, then the tags themselves
            if (parcel.readInt() == 0) null else {
                // For example, the stream 1, 2, tagA, tagB gives a two-element list; a leading 0
                // gives null, not an empty list, so null and empty stay distinct.
                val size = parcel.readInt()
                val list = ArrayList<AlgoliaTag>(size)
                repeat(size) { list.add(AlgoliaTag.CREATOR.createFromParcel(parcel)) }
                list
            },
            parcel.createStringArrayList(),
            Pagination2.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() != 0) MixSet.CREATOR.createFromParcel(parcel) else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeStringList(errors)
        parcel.writeStringList(notices)
        parcel.writeInt(if (logged_in) 1 else 0)
        // The copy into a local val is needed because results is a var, and Kotlin will not
        // smart-cast a mutable property to non-null.
        val results = this.results
        if (results == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(results.size)
            for (tag in results) {
                tag.writeToParcel(parcel, flags)
            }
        }
        parcel.writeStringList(filters)
        pagination.writeToParcel(parcel, flags)
        if (mix_set == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            mix_set.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents() = 0

    /**
     * Lists compare element by element, so results are matched through AlgoliaTag.equals, which
     * looks only at term.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is AlgoliaResponse -> false
            status != other.status -> false
            errors != other.errors -> false
            notices != other.notices -> false
            logged_in != other.logged_in -> false
            results != other.results -> false
            filters != other.filters -> false
            pagination != other.pagination -> false
            mix_set != other.mix_set -> false
            else -> true
        }
    }

    /**
     * Folds fields with the multiplier 31, and null fields count as 0, so objects that equals
     * calls equal hash the same.
     */
    override fun hashCode(): Int {
        var result = status?.hashCode() ?: 0
        result = 31 * result + (errors?.hashCode() ?: 0)
        result = 31 * result + (notices?.hashCode() ?: 0)
        result = 31 * result + (if (logged_in) 1 else 0)
        result = 31 * result + (results?.hashCode() ?: 0)
        result = 31 * result + (filters?.hashCode() ?: 0)
        result = 31 * result + pagination.hashCode()
        result = 31 * result + (mix_set?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AlgoliaResponse(status=$status, errors=$errors, notices=$notices, logged_in=$logged_in, " +
                "results=$results, filters=$filters, pagination=$pagination, mix_set=$mix_set)"
    }

    /**
     * A null results gives a fresh empty list that is not stored, so items added to it never reach
     * this response.
     */
    fun getResultsListOrEmpty() = results ?: arrayListOf()
    companion object {
        // @JvmField exposes CREATOR as a static field, which is where the Parcelable machinery
        // looks for it.
        @JvmField
        val CREATOR = object : Parcelable.Creator<AlgoliaResponse> {
            override fun createFromParcel(parcel: Parcel): AlgoliaResponse {
                return AlgoliaResponse(parcel)
            }

            override fun newArray(size: Int): Array<AlgoliaResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}

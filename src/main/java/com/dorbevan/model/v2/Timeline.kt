/*
 * Holds one page of feed activities with its pagination data and passes it through an Android
 * Parcel. All three properties are non-null, so no presence flags are written. The order is the
 * id, the Pagination record, the activity count, then each FeedActivity record, and they are read
 * back in that same order.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class Timeline (
        var id               : Int,
        var pagination       : Pagination,
        var activities       : ArrayList<FeedActivity>
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Timeline) return false

        if (id != other.id) return false
        if (pagination != other.pagination) return false
        if (activities != other.activities) return false

        return true
    }

    override fun hashCode(): Int {
        // For an Int, hashCode is the value itself, so an id of 5 starts the fold at 5.
        var result = id.hashCode()
        result = 31 * result + pagination.hashCode()
        result = 31 * result + activities.hashCode()
        return result
    }

    override fun toString(): String = "Timeline(id=$id, pagination=$pagination, activities=$activities)"

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(this.id)
        this.pagination.writeToParcel(out, flags)
        out.writeInt(this.activities.size)
        this.activities.forEach { it.writeToParcel(out, flags) }
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<Timeline> = object : Parcelable.Creator<Timeline> {
            // Reads must follow the writeToParcel order. The list is pre-sized from the count, and
            // a count of 0 gives an empty list.
            override fun createFromParcel(parcel: Parcel): Timeline {
                val id = parcel.readInt()
                val pagination = Pagination.CREATOR.createFromParcel(parcel)
                val size = parcel.readInt()
                val destinationList = ArrayList<FeedActivity>(size)
                for (i in 0 until size) {
                    destinationList.add(FeedActivity.CREATOR.createFromParcel(parcel))
                }
                return Timeline(id, pagination, destinationList)
            }

            override fun newArray(size: Int): Array<Timeline?> = arrayOfNulls(size)
        }
    }
}

/*
 * Holds one feed story, made of a timestamp string, an id and an optional list of FeedActivity,
 * and lets it cross Android Parcels. writeToParcel and CREATOR.createFromParcel share one field
 * order: last_action_at, id, then a 0/1 presence int for activities. When that int is 1, the
 * list's count follows, then each activity's own parcel form. Changing either side alone misaligns
 * every later read. equals and hashCode use all three fields, comparing the list element by
 * element.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class FeedStory(
    var last_action_at: String? = null,
    var id: String? = null,
    var activities: List<FeedActivity>? = null
) : Parcelable {

    companion object {
        @JvmField
        @Suppress("Unused")
        val CREATOR = object : Parcelable.Creator<FeedStory> {
            override fun createFromParcel(parcel: Parcel): FeedStory {
                return FeedStory(
                        last_action_at = parcel.readString(),
                id = parcel.readString(),
                activities = parcel.let {
                // A 0 flag means activities was null when written, so no count follows and nothing
                // more is read for this field; any other value makes the next int the element
                // count.
                if (it.readInt() == 0) null else {
                    val size = it.readInt()
                    ArrayList<FeedActivity>(size).apply {
                        for (i in 0 until size) {
                            // Each element is rebuilt by FeedActivity's own creator, so its layout
                            // must match what FeedActivity.writeToParcel wrote in the loop below.
                            add(FeedActivity.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            }

        )
            }

            override fun newArray(size: Int): Array<FeedStory?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeedStory) return false

        if (last_action_at != other.last_action_at) return false
        if (id != other.id) return false
        if (activities != other.activities) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields add 0, so a story with all three fields null hashes to 0.
        var result = last_action_at?.hashCode() ?: 0
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (activities?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FeedStory(last_action_at=$last_action_at, id=$id, activities=$activities)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(last_action_at)
        out.writeString(id)
        // Writes 1 when activities is non-null and 0 otherwise; this is the flag createFromParcel
        // tests before reading a count.
        out.writeInt(activities.let { list -> list?.let{1} ?: 0 })
            if (activities != null) {
                val `val` = activities!!
                out.writeInt(`val`.size)
                for (a in `val`) {
                    a.writeToParcel(out, flags)
                }
            }
    }
}

/*
 * Bundles a list of Mix objects, an optional User, several strings and a playback flag, and moves
 * them through an Android Parcel. writeToParcel and CREATOR.createFromParcel mirror each other
 * field for field. The list and the user each get a leading 0/1 presence int, and the mixes also
 * get a count. Nested objects are written and read by their own writeToParcel and CREATOR.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class SponsoredCollection (
        var mixes                 : List<Mix>?        = null,
        var user                  : User?             = null,
        var smart_id              : String?       = null,
        var smart_type            : String?       = null,
        var path                  : String?       = null,
        var name                  : String?       = null,
        var web_path              : String?       = null,
        var playback_stays_in_set : Boolean       = false
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Compares mixes with List equality, so two collections match only when their lists hold equal
     * Mix objects in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SponsoredCollection) return false

        if (mixes != other.mixes) return false
        if (user != other.user) return false
        if (smart_id != other.smart_id) return false
        if (smart_type != other.smart_type) return false
        if (path != other.path) return false
        if (name != other.name) return false
        if (web_path != other.web_path) return false
        if (playback_stays_in_set != other.playback_stays_in_set) return false

        return true
    }

    /**
     * Uses the same field order as equals. Null parts add 0, and playback_stays_in_set adds 1 when
     * true, last.
     */
    override fun hashCode(): Int {
        var result = mixes?.hashCode() ?: 0
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + (smart_id?.hashCode() ?: 0)
        result = 31 * result + (smart_type?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (web_path?.hashCode() ?: 0)
        result = 31 * result + (if (playback_stays_in_set) 1 else 0)
        return result
    }

    override fun toString(): String = "SponsoredCollection(mixes=$mixes, user=$user, smart_id=$smart_id, smart_type=$smart_type, path=$path, name=$name, web_path=$web_path, playback_stays_in_set=$playback_stays_in_set)"

    /**
     * For one mix and no user, the layout is 1, 1, the Mix record, then 0, then five strings and
     * the flag int.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        val mixes = this.mixes
        if (mixes == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(mixes.size)
            mixes.forEach { it.writeToParcel(out, flags) }
        }
        // User has no null form of its own here, so a 0 flag takes the place of the record, and
        // the reader checks it before calling User.CREATOR.
        val user = this.user
        if (user == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            user.writeToParcel(out, flags)
        }
        out.writeString(smart_id)
        out.writeString(smart_type)
        out.writeString(path)
        out.writeString(name)
        out.writeString(web_path)
        out.writeInt(if (this.playback_stays_in_set) 1 else 0)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<SponsoredCollection> = object : Parcelable.Creator<SponsoredCollection> {
            // Arguments are evaluated left to right, which matches the write order: the mixes
            // block consumes its flag, count and records before the user flag is read.
            override fun createFromParcel(parcel: Parcel): SponsoredCollection = SponsoredCollection(
                    if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        ArrayList<Mix>(size).also { destinationList ->
                            for (i in 0 until size) {
                                destinationList.add(Mix.CREATOR.createFromParcel(parcel))
                            }
                        }
                    } else null,
                    if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<SponsoredCollection?> = arrayOfNulls(size)
        }
    }
}

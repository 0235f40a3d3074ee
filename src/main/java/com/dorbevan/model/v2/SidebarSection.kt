/*
 * Carries a named sidebar section with its list of entries through an Android Parcel. The section
 * writes its own strings, then a presence flag and a count for links, and hands each entry to
 * SidebarItemBase.writeToParcel. CREATOR reverses this by passing the same Parcel to
 * SidebarItemBase.CREATOR once per entry, so both sides must agree on the item layout.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class SidebarSection (
        var name             : String?,
        var id               : String,
        var path             : String?,
        var links            : List<SidebarItemBase>?

) : Parcelable {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SidebarSection) return false

        if (name != other.name) return false
        if (id != other.id) return false
        if (path != other.path) return false
        if (links != other.links) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + id.hashCode()
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (links?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "SidebarSection(name=$name, id=$id, path=$path, links=$links)"

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(id)
        out.writeString(path)
        // The local copy lets the null check smart-cast the mutable property. A 0 flag stands for
        // a null list, while 1 followed by a count of 0 stands for an empty one, so the two stay
        // distinct after a round trip.
        val links = this.links
        if (links == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(links.size)
            links.forEach { it.writeToParcel(out, flags) }
        }
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<SidebarSection> = object : Parcelable.Creator<SidebarSection> {
            // The second string is id, which must not be null here, because a null in that slot
            // makes the !! throw. For links, a count of 2 after the flag means two SidebarItemBase
            // records are read in sequence.
            override fun createFromParcel(parcel: Parcel): SidebarSection = SidebarSection(
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        ArrayList<SidebarItemBase>(size).also { destinationList ->
                            for (i in 0 until size) {
                                destinationList.add(SidebarItemBase.CREATOR.createFromParcel(parcel))
                            }
                        }
                    } else null
            )

            override fun newArray(size: Int): Array<SidebarSection?> = arrayOfNulls(size)
        }
    }
}

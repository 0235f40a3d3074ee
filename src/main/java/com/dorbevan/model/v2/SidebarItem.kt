/*
 * Describes one sidebar entry by ids, type strings, a display name, paths, two boolean markers and
 * an optional SidebarItemType, and passes it between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel share one field order. Booleans travel as 1 or 0, and
 * kind travels as a presence flag followed by the enum constant's name.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

data class SidebarItem(var section_id: String? = null,
                       var id: String? = null,
                       var smart_type: String? = null,
                       var type: String? = null,
                       var name: String? = null,
                       var path: String? = null,
                       var web_path: String? = null,
                       var isMixSet : Boolean = false,
                       var isFavTracks : Boolean = false,
                       var kind: SidebarItemType? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(section_id)
        parcel.writeString(id)
        parcel.writeString(smart_type)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeString(web_path)
        parcel.writeInt(if (isMixSet) 1 else 0)
        parcel.writeInt(if (isFavTracks) 1 else 0)
        // kind is written as its name string behind a 0/1 flag rather than as an ordinal, so
        // reordering SidebarItemType constants keeps parcels readable but renaming one does not.
        if (kind == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(kind?.name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SidebarItem> = object : Parcelable.Creator<SidebarItem> {
            override fun createFromParcel(parcel: Parcel): SidebarItem {
                // The last argument reads the flag first and only then the name; valueOf throws if
                // the name matches no current constant, and the !! throws if the string read is
                // null.
                return SidebarItem(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else SidebarItemType.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<SidebarItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * String fields are wrapped in single quotes, so a null one prints as 'null', while kind
     * prints as its constant name or null without quotes.
     */
    override fun toString(): String {
        return "SidebarItem{" +
                "section_id='" + section_id + '\''.toString() +
                ", id='" + id + '\''.toString() +
                ", smart_type='" + smart_type + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", name='" + name + '\''.toString() +
                ", path='" + path + '\''.toString() +
                ", web_path='" + web_path + '\''.toString() +
                ", isMixSet=" + isMixSet +
                ", isFavTracks=" + isFavTracks +
                ", kind=" + kind +
                '}'.toString()
    }

    enum class SidebarItemType {
        HEADER, MIXSET, SETTINGS, PROFILE, FAVORITE_TRACKS, SLEEP_TIMER, EXPLORE, HOME, FEED, LOGOUT
    }
}

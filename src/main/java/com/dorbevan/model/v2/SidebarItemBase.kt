/*
 * Holds one sidebar entry's fields and lets it travel inside an Android Parcel. Value equality and
 * hashing cover all ten properties. writeToParcel and CREATOR.createFromParcel must handle the
 * properties in the same order, with logged_in carried as an int, because a Parcel is read back
 * strictly in sequence with no field names.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class SidebarItemBase (
        var status             : String?        = null,
        var errors             : String?        = null,
        var notices            : String?        = null,
        var logged_in          : Boolean        = false,
        var id                 : String?        = null,
        var smart_type         : String?        = null,
        var path               : String?        = null,
        var name               : String?        = null,
        var web_path           : String?        = null,
        var type               : String?        = null

) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Two items are equal when every property matches. The properties are mutable, so an item
     * stored in a hash-based set or map must not be changed while it is there.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SidebarItemBase) return false

        if (status != other.status) return false
        if (errors != other.errors) return false
        if (notices != other.notices) return false
        if (logged_in != other.logged_in) return false
        if (id != other.id) return false
        if (smart_type != other.smart_type) return false
        if (path != other.path) return false
        if (name != other.name) return false
        if (web_path != other.web_path) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Folds the fields in declaration order by multiplying by 31, counting null as 0 and logged_in
     * as 1 or 0. For example, with every string null and logged_in true, the value is 1 after
     * logged_in, and multiplying by 31 six more times gives 887503681.
     */
    override fun hashCode(): Int {
        var result = status?.hashCode() ?: 0
        result = 31 * result + (errors?.hashCode() ?: 0)
        result = 31 * result + (notices?.hashCode() ?: 0)
        result = 31 * result + (if (logged_in) 1 else 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (smart_type?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (web_path?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "SidebarItemBase(status=$status, errors=$errors, notices=$notices, logged_in=$logged_in, id=$id, smart_type=$smart_type, path=$path, name=$name, web_path=$web_path, type=$type)"

    /**
     * Writes nine strings and one int. Null strings are allowed, and the int sits fourth, between
     * notices and id.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(errors)
        out.writeString(notices)
        out.writeInt(if (this.logged_in) 1 else 0)
        out.writeString(id)
        out.writeString(smart_type)
        out.writeString(path)
        out.writeString(name)
        out.writeString(web_path)
        out.writeString(type)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<SidebarItemBase> = object : Parcelable.Creator<SidebarItemBase> {
            // Reads back in exactly the writeToParcel order; any nonzero int becomes logged_in
            // true.
            override fun createFromParcel(parcel: Parcel): SidebarItemBase = SidebarItemBase(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )

            override fun newArray(size: Int): Array<SidebarItemBase?> = arrayOfNulls(size)
        }
    }
}

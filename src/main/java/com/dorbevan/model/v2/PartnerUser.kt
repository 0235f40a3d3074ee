/*
 * Holds an id and a name string and moves them through a Parcel as two strings in that order, with
 * value-based equals and hashCode. PartnerErrorData embeds it by calling writeToParcel and CREATOR
 * directly.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class PartnerUser() : Parcelable {
    var id: String? = null
    var name: String? = null

    constructor(id: String? = null, name: String? = null) : this() {
        this.id = id
        this.name = name
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Either string may be null: writeString records that, and readString gives null back, so
     * nulls survive the round trip.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PartnerUser> = object : Parcelable.Creator<PartnerUser> {
            override fun createFromParcel(parcel: Parcel): PartnerUser {
                val item = PartnerUser()
                item.id = parcel.readString()
                item.name = parcel.readString()
                return item
            }

            override fun newArray(size: Int): Array<PartnerUser?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PartnerUser) return false
        if (this.id != other.id) return false
        if (this.name != other.name) return false
        return true
    }

    /**
     * Null fields add 0, so any instance with both fields null hashes to 0, matching every other
     * all-null instance as equals requires.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (this.id?.hashCode() ?: 0)
        result = 31 * result + (this.name?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("PartnerUser(")
        sb.append("id=").append(id)
        sb.append(", ").append("name=").append(name)
        sb.append(")")
        return sb.toString()
    }
}

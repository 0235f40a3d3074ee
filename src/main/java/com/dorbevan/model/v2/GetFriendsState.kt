/*
 * Holds two nullable strings, status and contacts_status, and passes them through an Android
 * Parcel as two strings in that order. No presence flags are needed, because Parcel's writeString
 * and readString carry null themselves. equals and hashCode depend on both strings.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class GetFriendsState(
    var status: String? = null,
    var contacts_status: String? = null
) : Parcelable {

    companion object {
        @JvmField
        @Suppress("Unused")
        val CREATOR = object : Parcelable.Creator<GetFriendsState> {
            override fun createFromParcel(parcel: Parcel): GetFriendsState {
                return GetFriendsState(
                        status = parcel.readString(),
                contacts_status = parcel.readString()

        )
            }

            override fun newArray(size: Int): Array<GetFriendsState?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetFriendsState) return false

        if (status != other.status) return false
        if (contacts_status != other.contacts_status) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: with both strings null, the result is 0, then 31*0+0 = 0, so an all-null state
        // hashes to 0.
        var result = status?.hashCode() ?: 0
        result = 31 * result + (contacts_status?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GetFriendsState(status=$status, contacts_status=$contacts_status)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(contacts_status)
    }
}

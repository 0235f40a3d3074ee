/*
 * Moves a reply's status, errors, notices, login flag and a non-null User through an Android
 * Parcel. writeToParcel and CREATOR must keep the same field order because reads are positional.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.User

data class UserResponse(
        var status: String?,
        var errors: String?,
        var notices: String?,
        var logged_in: Boolean,
        var user: User
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(status)
        writeString(errors)
        writeString(notices)
        writeInt((if (logged_in) 1 else 0))
        user.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserResponse> = object : Parcelable.Creator<UserResponse> {
            // The User comes last with no presence marker, matching the writer, which always
            // writes one because the property is non-null.
            override fun createFromParcel(source: Parcel): UserResponse = UserResponse(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0,
                    User.CREATOR.createFromParcel(source)
            )
            override fun newArray(size: Int): Array<UserResponse?> = arrayOfNulls(size)
        }
    }
}

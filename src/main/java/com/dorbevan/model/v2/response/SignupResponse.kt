/*
 * Carries a signup reply through a Parcel. Defaults on every constructor parameter let callers
 * build one with no arguments. The write order is five strings and flags interleaved, then the
 * optional user behind a presence flag. CREATOR.createFromParcel reads in that same order.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.User

/**
 * Every parameter has a default, so SignupResponse() gives null strings, false flags and no user.
 */
data class SignupResponse(
        var status: String? = null,
        var errors: String? = null,
        var notices: String? = null,
        var logged_in: Boolean = false,
        var validation_errors: String? = null,
        var user_created: Boolean = false,
        var user: User? = null)
    : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SignupResponse> {
            override fun createFromParcel(parcel: Parcel) = SignupResponse(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else User.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<SignupResponse?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(errors)
        out.writeString(notices)
        out.writeInt(if (logged_in) 1 else 0)
        out.writeString(validation_errors)
        out.writeInt((if (user_created) 1 else 0))

        // Writes 0 alone when there is no user, or 1 followed by the user data. createFromParcel
        // relies on this flag to decide whether to read a User.
        if (user == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            user!!.writeToParcel(out, flags)
        }
    }

}

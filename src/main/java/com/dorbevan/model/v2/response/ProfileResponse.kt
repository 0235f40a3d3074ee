/*
 * Carries a profile reply, including the user, creation flag, optional trunk and optional partner
 * error details, through a Parcel. writeToParcel and CREATOR.createFromParcel follow one fixed
 * field sequence. Booleans travel as 1 or 0 ints. Each nullable nested object is preceded by an
 * int flag, while user is written unconditionally because it is non-null.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.PartnerErrorData
import com.dorbevan.model.v2.Trunk
import com.dorbevan.model.v2.User

data class ProfileResponse(
        var status: String?,
        var errors: ArrayList<String>?,
        var notices: String?,
        var logged_in: Boolean,
        var user: User,
        var user_created: Boolean,
        var type: String?,
        var trunk: Trunk?,
        var error_type: String?,
        var error_data: PartnerErrorData?
)
    : Parcelable
{
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProfileResponse> {
            override fun createFromParcel(parcel: Parcel) = ProfileResponse(
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    User.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else Trunk.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else PartnerErrorData.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<ProfileResponse?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeStringList(errors)
        out.writeString(notices)
        out.writeInt(if (logged_in) 1 else 0)
        // Written with no flag, so the reader must always find User data at this position.
        user.writeToParcel(out, flags)
        out.writeInt((if (user_created) 1 else 0))
        out.writeString(type)
        // The flag written here must stay immediately before the trunk bytes, because that is
        // where createFromParcel checks it.
        if (trunk == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            trunk!!.writeToParcel(out, flags)
        }
        out.writeString(error_type)
        // The same flag scheme as trunk: 0 alone for null, or 1 followed by the PartnerErrorData
        // contents.
        if (error_data == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            error_data!!.writeToParcel(out, flags)
        }
    }

}

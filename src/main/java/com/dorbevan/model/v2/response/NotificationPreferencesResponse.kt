/*
 * Carries a server reply about notification preferences across Android components by flattening it
 * into a Parcel. The field order is fixed: three strings, the login flag as an int, then the
 * nested preferences written in place. writeToParcel and CREATOR.createFromParcel must both keep
 * that order.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.NotificationPreferences

data class NotificationPreferencesResponse(
        var status: String?,
        var errors: String?,
        var notices: String?,
        var logged_in: Boolean,
        var notification_preferences: NotificationPreferences
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationPreferencesResponse> {
            // Reads fields back in exactly the order writeToParcel wrote them. Swapping any two
            // reads would shift every later value onto the wrong field.
            override fun createFromParcel(parcel: Parcel) =
                    NotificationPreferencesResponse(
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readInt() != 0,
                            NotificationPreferences.CREATOR.createFromParcel(parcel))

            override fun newArray(size: Int): Array<NotificationPreferencesResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(errors)
        out.writeString(notices)
        // Written as 1 or 0, because the reader turns any nonzero int into true.
        out.writeInt((if (logged_in) 1 else 0))
        // No presence flag is written here because the field is non-null, so the reader always
        // expects preference data at this point.
        notification_preferences.writeToParcel(out, flags)
    }

    override fun describeContents(): Int = 0
}

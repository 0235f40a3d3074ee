/*
 * Carries an actor's numeric id, login and two optional paths, and lets Android pass it between
 * components as a Parcel. writeToParcel and CREATOR must keep the same field order: id, login,
 * path, web_path.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

data class Actor(
    var id: Int,
    var login: String,
    var path: String?,
    var web_path: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Actor> = object : Parcelable.Creator<Actor> {
            override fun createFromParcel(parcel: Parcel): Actor {
                // Reads fields in exactly the order writeToParcel wrote them; login was written
                // from a non-null property, so the non-null assertion holds for parcels written by
                // this class.
                val sid = parcel.readInt()
                return Actor(
                    sid,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Actor?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.id)
        parcel.writeString(this.login)
        parcel.writeString(this.path)
        parcel.writeString(this.web_path)
    }
}

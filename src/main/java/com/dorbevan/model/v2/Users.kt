/*
 * Wraps a response holding a list of users and its pagination, with Parcelable support. The write
 * and read sides mirror each other: header strings and the login flag come first, then a user
 * count, then each user in User's own layout, and finally the pagination. Unlike User, neither the
 * list nor the pagination carries a presence flag, since both are non-null.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

data class Users(
        var status: String?,
        var errors: String?,
        var notices: String?,
        var logged_in: Boolean,
        var users: ArrayList<User>,
        var pagination: Pagination
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes in the same order createFromParcel reads. Any change here has to be made on both
     * sides.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(status)
            writeString(errors)
            writeString(notices)
            writeInt(if (logged_in) 1 else 0)
            // The count comes first so the reader knows how many User records to expect. An empty
            // list writes 0 and nothing after it.
            writeInt(users.size)
            users.forEach {
                it.writeToParcel(out, flags)
            }
            // Pagination always follows the last user with no flag in front, so it must never be
            // null when written.
            pagination.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Users> {
            override fun createFromParcel(parcel: Parcel): Users {
                val status = parcel.readString()
                val errors = parcel.readString()
                val notices = parcel.readString()
                val loggedIn = parcel.readInt() != 0
                // This count decides how many User layouts are consumed. If it is off, the
                // pagination read that follows lands on the wrong data.
                val usersSize = parcel.readInt()
                val users = ArrayList<User>(usersSize)
                repeat(usersSize) {
                    users.add(User.CREATOR.createFromParcel(parcel))
                }
                // Read last, matching its position on the write side.
                val pagination = Pagination.CREATOR.createFromParcel(parcel)
                return Users(status, errors, notices, loggedIn, users, pagination)
            }

            // Returns a null-filled array of the requested length, as Parcelable.Creator requires.
            override fun newArray(size: Int): Array<Users?> {
                return arrayOfNulls(size)
            }
        }
    }
}

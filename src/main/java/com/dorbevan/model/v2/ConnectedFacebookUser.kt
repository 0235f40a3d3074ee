/*
 * Holds a user id and five boolean settings, and moves them through an Android Parcel.
 * writeToParcel writes the id as a string and each boolean as an int, 1 for true and 0 for false.
 * The Parcel constructor reads them back in that same order and treats any nonzero int as true.
 * CREATOR hands each parcel read to that constructor.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

data class ConnectedFacebookUser(var id: String? = null,
                                 var post_listens: Boolean = false,
                                 var post_favs: Boolean = false,
                                 var post_likes: Boolean = false,
                                 var granted_publish_actions: Boolean = false,
                                 var explicitly_set_permissions: Boolean = false) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so any new field must go at the
     * same spot in both methods.
     */
    constructor(source: Parcel): this(
            id=source.readString(),
            post_listens=source.readInt() != 0,
            post_favs=source.readInt() != 0,
            post_likes=source.readInt() != 0,
            granted_publish_actions=source.readInt() != 0,
            explicitly_set_permissions=source.readInt() != 0
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt((if (post_listens) 1 else 0))
        dest.writeInt((if (post_favs) 1 else 0))
        dest.writeInt((if (post_likes) 1 else 0))
        dest.writeInt((if (granted_publish_actions) 1 else 0))
        dest.writeInt((if (explicitly_set_permissions) 1 else 0))
    }
    companion object{
        @JvmField val CREATOR: Parcelable.Creator<ConnectedFacebookUser> = object: Parcelable.Creator<ConnectedFacebookUser>{
            override fun createFromParcel(source: Parcel): ConnectedFacebookUser = ConnectedFacebookUser(source)
            override fun newArray(size: Int): Array<ConnectedFacebookUser?> = arrayOfNulls(size)
        }
    }
}

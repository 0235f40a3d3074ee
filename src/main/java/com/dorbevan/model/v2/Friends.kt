/*
 * Pairs a user id and an annotation string with an optional suggested Friend. It flattens them
 * into an Android Parcel in the order user_id, annotation, a 0/1 presence int, then the Friend's
 * own fields when present. equals and hashCode use all three fields and rely on Friend's versions
 * for the nested user.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class Friends(
    var user_id: Int = 0,
    var annotation: String? = null,
    var suggested_user: Friend? = null
) : Parcelable {

    companion object {
        @JvmField
        @Suppress("Unused")
        val CREATOR = object : Parcelable.Creator<Friends> {
            override fun createFromParcel(parcel: Parcel): Friends {
                return Friends(
                        user_id = parcel.readInt(),
                annotation = parcel.readString(),
                suggested_user = parcel.let {
                // The nested Friend is read only when the flag is non-zero; otherwise
                // suggested_user stays null and no more bytes belong to this object.
                if (it.readInt() == 0) null else Friend.CREATOR.createFromParcel(it)
            }

        )
            }

            override fun newArray(size: Int): Array<Friends?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Friends) return false

        if (user_id != other.user_id) return false
        if (annotation != other.annotation) return false
        if (suggested_user != other.suggested_user) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: user_id 5 with null annotation and suggested_user gives 5, then 31*5 = 155,
        // then 31*155 = 4805.
        var result = user_id
        result = 31 * result + (annotation?.hashCode() ?: 0)
        result = 31 * result + (suggested_user?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Friends(user_id=$user_id, annotation=$annotation, suggested_user=$suggested_user)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(user_id)
        out.writeString(annotation)
        out.writeInt(if (suggested_user == null) 0 else 1)
        if (suggested_user != null) {
            val `val` = suggested_user!!
            `val`.writeToParcel(out, flags)
        }
    }
}

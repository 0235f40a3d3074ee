/*
 * Models a friends-suggestion reply: status, error and notice text, a login flag, an optional list
 * of Friends, a partner string and an optional GetFriendsState. It is written to and rebuilt from
 * an Android Parcel in one fixed order. A 0/1 presence int guards both the nullable list and the
 * state. The list also carries its size before the elements, which Friends.writeToParcel writes
 * and Friends.CREATOR reads back. equals and hashCode cover all seven fields, comparing the list
 * element by element. getFriendsListOrEmpty gives callers a non-null list without changing
 * suggested_friends.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class GetFriendsResponse(
    var status: String? = null,
    var errors: String? = null,
    var notices: String? = null,
    var logged_in: Boolean = false,
    var suggested_friends: List<Friends>? = null,
    var partner: String? = null,
    var state: GetFriendsState? = null
) : Parcelable {

    companion object {
        @JvmField
        @Suppress("Unused")
        val CREATOR = object : Parcelable.Creator<GetFriendsResponse> {
            override fun createFromParcel(parcel: Parcel): GetFriendsResponse {
                return GetFriendsResponse(
                        status = parcel.readString(),
                errors = parcel.readString(),
                notices = parcel.readString(),
                logged_in = parcel.readInt() != 0,
                suggested_friends = parcel.let {
                // When the flag is non-zero, the next int is the element count and exactly that
                // many Friends are read; a count of 0 yields an empty list, which stays distinct
                // from null.
                if (it.readInt() == 0) null else {
                    val size = it.readInt()
                    ArrayList<Friends>(size).apply {
                        for (i in 0 until size) {
                            add(Friends.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            },
                partner = parcel.readString(),
                state = parcel.let {
                // partner was read just before this, matching writeToParcel, so the state flag is
                // the next int in the parcel.
                if (it.readInt() == 0) null else GetFriendsState.CREATOR.createFromParcel(it)
            }

        )
            }

            override fun newArray(size: Int): Array<GetFriendsResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetFriendsResponse) return false

        if (status != other.status) return false
        if (errors != other.errors) return false
        if (notices != other.notices) return false
        if (logged_in != other.logged_in) return false
        if (suggested_friends != other.suggested_friends) return false
        if (partner != other.partner) return false
        if (state != other.state) return false

        return true
    }

    fun getFriendsListOrEmpty(): List<Friends> {
        // Returns a fresh empty ArrayList on each call when suggested_friends is null; the field
        // itself stays null.
        return suggested_friends ?: ArrayList()
    }

    override fun hashCode(): Int {
        var result = status?.hashCode() ?: 0
        result = 31 * result + (errors?.hashCode() ?: 0)
        result = 31 * result + (notices?.hashCode() ?: 0)
        result = 31 * result + (if (logged_in) 1 else 0)
        result = 31 * result + (suggested_friends?.hashCode() ?: 0)
        result = 31 * result + (partner?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GetFriendsResponse(status=$status, errors=$errors, notices=$notices," +
                " logged_in=$logged_in, suggested_friends=$suggested_friends, partner=" +
                "$partner, state=$state)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(errors)
        out.writeString(notices)
        out.writeInt(if (logged_in) 1 else 0)
        // Writes 1 for a non-null list and 0 for null; an empty list still writes 1, followed by a
        // size of 0.
        out.writeInt(suggested_friends.let { list -> list?.let{1} ?: 0 })
        if (suggested_friends != null) {
            val `val` = suggested_friends!!
            out.writeInt(`val`.size)
            for (a in `val`) {
                a.writeToParcel(out, flags)
            }
        }
        out.writeString(partner)
        // The state's presence flag comes after partner, and createFromParcel reads them in that
        // order.
        out.writeInt(if (state == null) 0 else 1)
        if (state != null) {
            val `val` = state!!
            `val`.writeToParcel(out, flags)
        }
    }
}

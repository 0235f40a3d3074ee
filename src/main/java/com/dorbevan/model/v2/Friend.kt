/*
 * Carries one user record and moves it through Android Parcels field by field. The record covers
 * status and error text, login state, a numeric id, login, paths, avatar, follow and hide flags,
 * email and names. writeToParcel and CREATOR.createFromParcel must list the fourteen fields in the
 * same order. Booleans travel as 1/0 ints, and avatar_urls is preceded by a 0/1 presence int.
 * equals and hashCode cover every field, so two instances that differ only in hideFromLists are
 * unequal. toAutoCompleteItem turns the record into an AutocompleteItem.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class Friend(
    var status: String? = null,
    var errors: String? = null,
    var notices: String? = null,
    var logged_in: Boolean = false,
    var id: Int = 0,
    var login: String? = null,
    var path: String? = null,
    var web_path: String? = null,
    var avatar_urls: AvatarUrls? = null,
    var followed_by_current_user: Boolean = false,
    var email: String? = null,
    var first_name: String? = null,
    var last_name: String? = null,
    var hideFromLists: Boolean = false
) : Parcelable {

    companion object {
        @JvmField
        @Suppress("Unused")
        val CREATOR = object : Parcelable.Creator<Friend> {
            override fun createFromParcel(parcel: Parcel): Friend {
                return Friend(
                        status = parcel.readString(),
                errors = parcel.readString(),
                notices = parcel.readString(),
                logged_in = parcel.readInt() != 0,
                id = parcel.readInt(),
                login = parcel.readString(),
                path = parcel.readString(),
                web_path = parcel.readString(),
                avatar_urls = parcel.let {
                // The presence flag decides whether AvatarUrls' creator runs; a 0 leaves
                // avatar_urls null and consumes nothing more for this field.
                if (it.readInt() == 0) null else AvatarUrls.CREATOR.createFromParcel(it)
            },
                followed_by_current_user = parcel.readInt() != 0,
                email = parcel.readString(),
                first_name = parcel.readString(),
                last_name = parcel.readString(),
                hideFromLists = parcel.readInt() != 0

        )
            }

            override fun newArray(size: Int): Array<Friend?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Friend) return false

        if (status != other.status) return false
        if (errors != other.errors) return false
        if (notices != other.notices) return false
        if (logged_in != other.logged_in) return false
        if (id != other.id) return false
        if (login != other.login) return false
        if (path != other.path) return false
        if (web_path != other.web_path) return false
        if (avatar_urls != other.avatar_urls) return false
        if (followed_by_current_user != other.followed_by_current_user) return false
        if (email != other.email) return false
        if (first_name != other.first_name) return false
        if (last_name != other.last_name) return false
        if (hideFromLists != other.hideFromLists) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status?.hashCode() ?: 0
        result = 31 * result + (errors?.hashCode() ?: 0)
        result = 31 * result + (notices?.hashCode() ?: 0)
        // Booleans add 1 or 0. For example, with every string null, logged_in true and id 7, the
        // running value goes 0, 0, 0, 1, then 31*1+7 = 38 before the remaining fields.
        result = 31 * result + (if (logged_in) 1 else 0)
        result = 31 * result + id
        result = 31 * result + (login?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (web_path?.hashCode() ?: 0)
        result = 31 * result + (avatar_urls?.hashCode() ?: 0)
        result = 31 * result + (if (followed_by_current_user) 1 else 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (first_name?.hashCode() ?: 0)
        result = 31 * result + (last_name?.hashCode() ?: 0)
        result = 31 * result + (if (hideFromLists) 1 else 0)
        return result
    }

    /**
     * Builds an autocomplete entry from this user: the id, the literal "User", the login, a null
     * fourth argument, and item data holding the avatar's original_imgix_url, which is null when
     * avatar_urls is null.
     */
    fun toAutoCompleteItem(): AutocompleteItem {
        val avatarUrl: String? = avatar_urls?.original_imgix_url
        val itemData = AutocompleteItemData(avatarUrl)
        return AutocompleteItem(id, "User", login, null, itemData)
    }

    override fun toString(): String {
        return "Friend(status=$status, errors=$errors, notices=$notices," +
                " logged_in=$logged_in, id=$id, login=$login, path=$path," +
                " web_path=$web_path, avatar_urls=$avatar_urls, followed_by_current_user=" +
                "$followed_by_current_user, email=$email, first_name=$first_name, last_name=" +
                "$last_name, hideFromLists=$hideFromLists)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(errors)
        out.writeString(notices)
        out.writeInt(if (logged_in) 1 else 0)
        out.writeInt(id)
        out.writeString(login)
        out.writeString(path)
        out.writeString(web_path)
        // Presence flag that createFromParcel reads to decide whether an AvatarUrls follows;
        // nothing is written for a null avatar beyond this 0.
        out.writeInt(if (avatar_urls == null) 0 else 1)
        if (avatar_urls != null) {
            val `val` = avatar_urls!!
            `val`.writeToParcel(out, flags)
        }
        out.writeInt(if (followed_by_current_user) 1 else 0)
        out.writeString(email)
        out.writeString(first_name)
        out.writeString(last_name)
        // hideFromLists is the last value written and must stay the last value read in
        // createFromParcel.
        out.writeInt(if (hideFromLists) 1 else 0)
    }
}

/*
 * Carries a home message (identifier, title, text, call to action and type), with every field
 * nullable, and serialises it to a Parcel. The write order of identifier, title, message,
 * call-to-action block and message_type is also the read order in CREATOR, so a field cannot be
 * moved in one method alone. equals and hashCode handle null fields the same way, and a null field
 * adds 0 to the hash.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class HomeMessage(
    var identifier: String? = null,
    var title: String? = null,
    var message: String? = null,
    var call_to_action: CallToAction? = null,
    var message_type: String? = null
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeMessage) return false

        if (identifier != other.identifier) return false
        if (title != other.title) return false
        if (message != other.message) return false
        if (call_to_action != other.call_to_action) return false
        if (message_type != other.message_type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = identifier?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (call_to_action?.hashCode() ?: 0)
        result = 31 * result + (message_type?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "HomeMessage(identifier=$identifier, title=$title, message=$message, call_to_action=$call_to_action, message_type=$message_type)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(identifier)
        parcel.writeString(title)
        parcel.writeString(message)
        // Copied into a local so the null check can smart-cast it, which a mutable property does
        // not allow.
        val call_to_action = this.call_to_action
        // writeString accepts null strings directly, but the nested object needs an explicit 0 or
        // 1 flag in front of it.
        if (call_to_action == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            call_to_action.writeToParcel(parcel, flags)
        }
        parcel.writeString(message_type)
    }

    companion object CREATOR : Parcelable.Creator<HomeMessage> {
        override fun createFromParcel(parcel: Parcel): HomeMessage {
            return HomeMessage(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                when(parcel.readInt()){
                    // Any non-zero flag makes the reader parse a CallToAction, so the flag must
                    // come immediately before its body.
                    0 -> null
                    else -> CallToAction.CREATOR.createFromParcel(parcel)
                },
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<HomeMessage?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Parcelable value made of a class string, a template string and an arbitrary Serializable
 * payload.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Reason(var reason_class: String? = null,
                  var template: String? = null,
                  var reasonObject: Serializable? = null) : Parcelable {

    /**
     * The payload goes through Java serialization, so it and everything it references must be
     * Serializable; createFromParcel reads the three values back in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason_class)
        parcel.writeString(template)
        parcel.writeSerializable(reasonObject)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Reason> {
        override fun createFromParcel(parcel: Parcel): Reason {
            return Reason(
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable()
            )
        }

        override fun newArray(size: Int): Array<Reason?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Carries a country code and four boolean playback and signup settings through an Android Parcel.
 * Unlike the data classes beside it, this is a plain class, so it has no generated equals,
 * hashCode or copy.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class CountrySettings(
        var country_code: String? = null,
        var interrupted_playback: Boolean = false,
        var enforce_listening_quota: Boolean = false,
        var display_listening_quota: Boolean = false,
        var signup_required: Boolean = false) : Parcelable{
    /**
     * Reads the string and then the four flags in the order writeToParcel writes them. Any nonzero
     * int reads as true, and a null country_code comes back as null.
     */
    constructor(source: Parcel): this(
            country_code=source.readString(),
            interrupted_playback=source.readInt() != 0,
            enforce_listening_quota=source.readInt() != 0,
            display_listening_quota=source.readInt() != 0,
            signup_required=source.readInt() != 0
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(country_code)
        dest.writeInt((if (interrupted_playback) 1 else 0))
        dest.writeInt((if (enforce_listening_quota) 1 else 0))
        dest.writeInt((if (display_listening_quota) 1 else 0))
        dest.writeInt((if (signup_required) 1 else 0))
    }
    companion object{
        @JvmField val CREATOR: Parcelable.Creator<CountrySettings> = object: Parcelable.Creator<CountrySettings>{
            override fun createFromParcel(source: Parcel): CountrySettings = CountrySettings(source)
            override fun newArray(size: Int): Array<CountrySettings?> = arrayOfNulls(size)
        }
    }
}

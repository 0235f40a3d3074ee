/*
 * Holds a date as an optional relative text plus a raw string, and parcels both as strings in that
 * order.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

data class FancyDate(val timeAgo: String?, val rawDate: String):Parcelable{
    /**
     * timeAgo is read first, matching writeToParcel. Only timeAgo is declared nullable, so rawDate
     * is expected to be present.
     */
    constructor(source: Parcel): this(
            timeAgo=source.readString(),
            rawDate=source.readString()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(timeAgo)
        dest.writeString(rawDate)
    }
    companion object{
        @JvmField val CREATOR: Parcelable.Creator<FancyDate> = object: Parcelable.Creator<FancyDate>{
            override fun createFromParcel(source: Parcel): FancyDate = FancyDate(source)
            override fun newArray(size: Int): Array<FancyDate?> = arrayOfNulls(size)
        }
    }
}

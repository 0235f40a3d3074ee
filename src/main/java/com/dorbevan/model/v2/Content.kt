/*
 * Wraps a single Mix and parcels it by delegating to Mix's own writeToParcel and CREATOR, with no
 * presence flag written, so mix is always read back as present.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

data class Content(val mix: Mix):Parcelable{
    constructor(source: Parcel): this(
            mix=Mix.CREATOR.createFromParcel(source)
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        mix.writeToParcel(dest, flags)
    }
    companion object{
        @JvmField val CREATOR: Parcelable.Creator<Content> = object: Parcelable.Creator<Content>{
            override fun createFromParcel(source: Parcel): Content = Content(source)
            override fun newArray(size: Int): Array<Content?> = arrayOfNulls(size)
        }
    }
}

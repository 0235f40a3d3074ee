/*
 * Carries four optional strings (color1, color2, from and to) and parcels them in the order they
 * are declared. The Parcel constructor reads them in the same order writeToParcel writes them. No
 * null flags are written, because Parcel's writeString and readString carry nulls themselves.
 * equals, hashCode and toString all cover all four fields, so any two instances with matching
 * strings are interchangeable.
 */
package com.dorbevan.model.v2.explore

import android.os.Parcel
import android.os.Parcelable

class MetaData(var color1: String? = null, val color2: String? = null, val from: String? = null, val to: String? = null) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(color1)
        parcel.writeString(color2)
        parcel.writeString(from)
        parcel.writeString(to)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MetaData) return false

        if (color1 != other.color1) return false
        if (color2 != other.color2) return false
        if (from != other.from) return false
        if (to != other.to) return false

        return true
    }

    /**
     * Folds the four fields with the multiplier 31, and each null counts as 0, which keeps it
     * consistent with equals.
     */
    override fun hashCode(): Int {
        var result = color1?.hashCode() ?: 0
        result = 31 * result + (color2?.hashCode() ?: 0)
        result = 31 * result + (from?.hashCode() ?: 0)
        result = 31 * result + (to?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MetaData(color1=$color1, color2=$color2, from=$from, to=$to)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MetaData> {
            override fun createFromParcel(parcel: Parcel): MetaData {
                return MetaData(parcel)
            }

            override fun newArray(size: Int): Array<MetaData?> {
                return arrayOfNulls(size)
            }
        }
    }
}

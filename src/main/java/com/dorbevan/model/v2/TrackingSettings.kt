/*
 * Holds two on/off flags and an optional string map, and passes them between Android components as
 * a Parcelable. writeToParcel and CREATOR.createFromParcel share one layout: two flag ints, then a
 * 0/1 map marker. If the map is present, the marker is followed by the entry count and then
 * alternating keys and values.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class TrackingSettings(var flurry_enabled: Boolean,
                            var kahuna_enabled: Boolean,
                            var kahuna_attributes: HashMap<String, String>?) : Parcelable {

    /**
     * Defaults to both flags off and no map, which parcels as three zero ints.
     */
    constructor(): this(false, false, null)

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is TrackingSettings) {
            if (flurry_enabled != other.flurry_enabled)
                return false
            if (kahuna_enabled != other.kahuna_enabled)
                return false
            if (kahuna_attributes != other.kahuna_attributes)
                return false
            return true
        }
        return false
    }

    /**
     * With flurry on, kahuna off and no map, the result goes 1, then 31, then 961.
     */
    override fun hashCode(): Int {
        var result = if (flurry_enabled) 1 else 0
        result = 31 * result + (if (kahuna_enabled) 1 else 0)
        result = 31 * result + (kahuna_attributes?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TrackingSettings(flurry_enabled=$flurry_enabled, kahuna_enabled=$kahuna_enabled, kahuna_attributes=$kahuna_attributes)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (flurry_enabled) 1 else 0)
        dest.writeInt(if (kahuna_enabled) 1 else 0)
        // An empty map still writes marker 1 and size 0, so it comes back empty rather than null.
        if (kahuna_attributes == null) dest.writeInt(0) else {
            dest.writeInt(1)
            kahuna_attributes?.let {
                dest.writeInt(it.size)
                for ((key, value) in it) {
                    dest.writeString(key)
                    dest.writeString(value)
                }
            }
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TrackingSettings> = object : Parcelable.Creator<TrackingSettings> {
            override fun createFromParcel(source: Parcel) = TrackingSettings(source.readInt() != 0,
                source.readInt() != 0,
                when (source.readInt()) {
                    0 -> null
                    else -> {
                        // The stored count sets how many key/value pairs are read, and the HashMap
                        // is pre-sized to that count.
                        val size = source.readInt()
                        val result = HashMap<String, String>(size)
                        for (i in 0 until size) {
                            val key = source.readString()
                            val value = source.readString()
                            // A repeated key overwrites the earlier value, so the rebuilt map can
                            // hold fewer entries than the count.
                            result[key] = value
                        }
                        result
                    }
                })
            override fun newArray(size: Int): Array<TrackingSettings?> = arrayOfNulls(size)
        }
    }
}

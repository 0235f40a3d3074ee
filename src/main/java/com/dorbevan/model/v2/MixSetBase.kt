/*
 * Keeps the older mutable mix-set fields with Parcelable support, marked deprecated with its
 * contents moved to MixSet.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

@Deprecated("moved all to MixSet for Parcelize simpler implementation")
open class MixSetBase : Parcelable {
    var path: String? = null

    var mixes_count: Int = 0

    var name: String? = null

    var smart_id: String? = null

    var id: Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MixSetBase> = object : Parcelable.Creator<MixSetBase> {
            override fun createFromParcel(`in`: Parcel): MixSetBase {
                // Consumes the single int that writeToParcel writes and returns an instance with
                // default fields, so path, mixes_count, name, smart_id and id do not survive a
                // parcel round trip.
                `in`.readInt()
                return MixSetBase()
            }

            override fun newArray(size: Int): Array<MixSetBase?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun toString(): String {
        // Prints id, smart_id, name and mixes_count, with the strings in single quotes; path is
        // not included.
        return "MixSetBase{" +
                "id=" + id +
                ", smart_id='" + smart_id + '\''.toString() +
                ", name='" + name + '\''.toString() +
                ", mixes_count=" + mixes_count +
                '}'.toString()
    }
}

/*
 * Wraps an optional most-listened MixCluster and parcels it as a 0 or 1 presence flag, followed by
 * the cluster's own record when one is present.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class MixClusters(
    var most_listened: MixCluster?=null
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MixClusters) return false

        if (most_listened != other.most_listened) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash is the cluster's hash, or 0 when it is absent, which matches equals on this
        // single field.
        return most_listened?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "MixClusters(most_listened=$most_listened)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val most_listened = this.most_listened
        // The flag tells the reader whether a MixCluster record follows; CREATOR treats any
        // non-zero flag as present.
        if (most_listened == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            most_listened.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<MixClusters> {
        override fun createFromParcel(parcel: Parcel): MixClusters {
            return MixClusters(when(parcel.readInt()){
                0 -> null
                else -> MixCluster.CREATOR.createFromParcel(parcel)
            })
        }

        override fun newArray(size: Int): Array<MixClusters?> {
            return arrayOfNulls(size)
        }
    }
}

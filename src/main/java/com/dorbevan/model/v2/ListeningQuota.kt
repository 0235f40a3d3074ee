/*
 * Records a weekly listening allowance in hours, the hours used and whether the quota was reached,
 * and passes them through Parcels. The reached flag is stored on its own and is not computed from
 * the two numbers, so callers must keep it in step with them. writeToParcel and CREATOR write and
 * read two doubles and then an int in the same order.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class ListeningQuota(
    var weekly_hours_quota: Double = 0.0,
    var weekly_hours_quota_used: Double = 0.0,
    var weekly_quota_reached: Boolean = false
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ListeningQuota) return false

        if (!weekly_hours_quota.equals(other.weekly_hours_quota)) return false
        if (!weekly_hours_quota_used.equals(other.weekly_hours_quota_used)) return false
        if (weekly_quota_reached != other.weekly_quota_reached) return false

        return true
    }

    override fun hashCode(): Int {
        var result = weekly_hours_quota.hashCode()
        result = 31 * result + weekly_hours_quota_used.hashCode()
        // The Boolean hashes as 1 or 0, which matches how it is parcelled.
        result = 31 * result + (if (weekly_quota_reached) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ListeningQuota(weekly_hours_quota=$weekly_hours_quota, weekly_hours_quota_used=$weekly_hours_quota_used, weekly_quota_reached=$weekly_quota_reached)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(weekly_hours_quota)
        parcel.writeDouble(weekly_hours_quota_used)
        // The Boolean is written as an int, and the reader treats any non-zero value as true, e.g.
        // 1 reads as true and 0 as false.
        parcel.writeInt(if (weekly_quota_reached) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ListeningQuota> {
        override fun createFromParcel(parcel: Parcel): ListeningQuota {
            return ListeningQuota(
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ListeningQuota?> {
            return arrayOfNulls(size)
        }
    }
}

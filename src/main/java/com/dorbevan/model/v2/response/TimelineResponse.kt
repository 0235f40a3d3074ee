/*
 * Moves a reply's status, errors, notices, login flag and Timeline through an Android Parcel.
 * writeToParcel and CREATOR must handle the fields in the same order, since a Parcel holds no
 * field names.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.Timeline

data class TimelineResponse(
        var status: String?,
        var errors: String?,
        var notices: String?,
        var logged_in: Boolean,
        var timeline: Timeline
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(status)
        writeString(errors)
        writeString(notices)
        // The flag is stored as an int, 1 for true and 0 for false, and the reader takes any
        // nonzero value as true.
        writeInt((if (logged_in) 1 else 0))
        timeline.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimelineResponse> = object : Parcelable.Creator<TimelineResponse> {
            override fun createFromParcel(source: Parcel): TimelineResponse = TimelineResponse(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0,
                    Timeline.CREATOR.createFromParcel(source)
            )
            override fun newArray(size: Int): Array<TimelineResponse?> = arrayOfNulls(size)
        }
    }
}

/*
 * Carries the home feed reply with its status fields and a sponsored collection as a Parcelable.
 * Both nested objects are non-null and written back to back with no presence marker. The reader
 * always calls both creators in turn, and the two calls must stay in the same order as the writes.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.HomeFeed
import com.dorbevan.model.v2.SponsoredCollection

data class HomeFeedResponse
    constructor(var status: String?,
                var errors: String?,
                var notices: String?,
                var logged_in: Boolean,
                var home_feed: HomeFeed,
                var sponsored_collection: SponsoredCollection) : Parcelable {

    // The nested objects are read unconditionally, because the non-null properties mean
    // writeToParcel always writes both.
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            HomeFeed.CREATOR.createFromParcel(parcel),
            SponsoredCollection.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(errors)
        parcel.writeString(notices)
        parcel.writeInt(if (logged_in) 1 else 0)
        home_feed.writeToParcel(parcel, flags)
        sponsored_collection.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeFeedResponse> {
        override fun createFromParcel(parcel: Parcel): HomeFeedResponse {
            return HomeFeedResponse(parcel)
        }

        override fun newArray(size: Int): Array<HomeFeedResponse?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Holds an optional Track list and a Pagination and moves them through an Android Parcel. The
 * writer puts a presence marker, then a count and each Track, then Pagination, and the reader
 * reads them back in that order.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.Pagination
import com.dorbevan.model.v2.Track

data class Tracks(var tracks: List<Track>?, var pagination: Pagination) : Parcelable {

    /**
     * Returns a new ArrayList copy, or an empty one when tracks is null, so callers can change it
     * without touching this object's list.
     */
    fun getTracksOrEmpty(): ArrayList<Track> = tracks?.let { ArrayList(it) } ?: ArrayList()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        val tracks = tracks
        if (tracks == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(tracks.size)
            for (track in tracks) {
                track.writeToParcel(dest, flags)
            }
        }
        pagination.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Tracks> = object : Parcelable.Creator<Tracks> {
            override fun createFromParcel(source: Parcel): Tracks {
                val tracks: ArrayList<Track>?
                if (source.readInt() == 0) {
                    tracks = null
                } else {
                    val size = source.readInt()
                    // The list is sized from the count that writeToParcel wrote, so an empty list
                    // comes back as an empty list, not null.
                    tracks = ArrayList(size)
                    repeat(size) { tracks.add(Track.CREATOR.createFromParcel(source)) }
                }
                val pagination = Pagination.CREATOR.createFromParcel(source)
                return Tracks(tracks, pagination)
            }
            override fun newArray(size: Int): Array<Tracks?> = arrayOfNulls(size)
        }
    }
}

/*
 * Holds one track's metadata and per-user playback flags, and carries them between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must visit the fields in
 * the same order. Before each nullable nested object or nullable Int they write a 0/1 marker, so
 * the reader knows whether a payload follows. equals and hashCode cover the same eighteen
 * constructor properties. Since those properties are var, changing one after a track goes into a
 * hashed collection changes its hash.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class Track(var id: Int,
                 var name: String?,
                 var uid: String?,
                 var performer: String?,
                 var release_name: String?,
                 var year: String?,
                 var track_file_stream_url: String?,
                 var url: String?,
                 var artist_details: ArtistDetails?,
                 var faved_by_current_user: Boolean,
                 var duration: Int,
                 var buy_link: String?,
                 var you_tube_id: String?,
                 var stream_source: String?,
                 var track_annotation: TrackAnnotation?,
                 var report_delay_s: Int?,
                 var reported: Boolean,
                 var paused: Boolean) : Parcelable {

    /**
     * Builds an empty track with id 0, duration 0, every Boolean false and every other property
     * null, so its reportDelayMillis is 30000.
     */
    constructor(): this(0, null, null, null,
        null, null, null, null, null, false, 0,
        null, null, null, null,
        null, false, false)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares the constructor properties in declaration order and returns at the first mismatch.
     * artist_details and track_annotation compare through their own equals, and an object of
     * another type is never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is Track) {
            if (id != other.id)
                return false
            if (name != other.name)
                return false
            if (uid != other.uid)
                return false
            if (performer != other.performer)
                return false
            if (release_name != other.release_name)
                return false
            if (year != other.year)
                return false
            if (track_file_stream_url != other.track_file_stream_url)
                return false
            if (url != other.url)
                return false
            if (artist_details != other.artist_details)
                return false
            if (faved_by_current_user != other.faved_by_current_user)
                return false
            if (duration != other.duration)
                return false
            if (buy_link != other.buy_link)
                return false
            if (you_tube_id != other.you_tube_id)
                return false
            if (stream_source != other.stream_source)
                return false
            if (track_annotation != other.track_annotation)
                return false
            if (report_delay_s != other.report_delay_s)
                return false
            if (reported != other.reported)
                return false
            if (paused != other.paused)
                return false
            return true
        }
        return false
    }

    /**
     * Prints only the text fields plus faved_by_current_user and duration. id, uid,
     * artist_details, track_annotation, report_delay_s, reported and paused are left out, so two
     * unequal tracks can print the same.
     */
    override fun toString() = "Track{" +
            "name='" + name + '\''.toString() +
            ", performer='" + performer + '\''.toString() +
            ", release_name='" + release_name + '\''.toString() +
            ", year='" + year + '\''.toString() +
            ", track_file_stream_url='" + track_file_stream_url + '\''.toString() +
            ", url='" + url + '\''.toString() +
            ", faved_by_current_user=" + faved_by_current_user +
            ", duration=" + duration +
            ", buy_link='" + buy_link + '\''.toString() +
            ", you_tube_id='" + you_tube_id + '\''.toString() +
            ", stream_source='" + stream_source + '\''.toString() +
            '}'.toString()

    // Falls back to 30 seconds when no positive delay is set.
    val reportDelayMillis
        get() =
            if(report_delay_s != null && report_delay_s!! > 0) report_delay_s!! * 1000
            else 30_000

    /**
     * Folds the same eighteen properties that equals checks, multiplying by 31 at each step. Null
     * and false add 0 and true adds 1, so equal tracks get equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (uid?.hashCode() ?: 0)
        result = 31 * result + (performer?.hashCode() ?: 0)
        result = 31 * result + (release_name?.hashCode() ?: 0)
        result = 31 * result + (year?.hashCode() ?: 0)
        result = 31 * result + (track_file_stream_url?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (artist_details?.hashCode() ?: 0)
        result = 31 * result + (if (faved_by_current_user) 1 else 0)
        result = 31 * result + duration
        result = 31 * result + (buy_link?.hashCode() ?: 0)
        result = 31 * result + (you_tube_id?.hashCode() ?: 0)
        result = 31 * result + (stream_source?.hashCode() ?: 0)
        result = 31 * result + (track_annotation?.hashCode() ?: 0)
        result = 31 * result + (report_delay_s?.hashCode() ?: 0)
        result = 31 * result + (if (reported) 1 else 0)
        result = 31 * result + (if (paused) 1 else 0)
        return result
    }

    /**
     * Writes fields in constructor order. Any reordering here must be mirrored in
     * CREATOR.createFromParcel, or every later field is read from the wrong position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(uid)
        dest.writeString(performer)
        dest.writeString(release_name)
        dest.writeString(year)
        dest.writeString(track_file_stream_url)
        dest.writeString(url)
        // Marker 0 means null and nothing else is written for this field. Marker 1 is followed by
        // the nested object's own fields.
        if (artist_details == null) dest.writeInt(0) else {
            dest.writeInt(1)
            artist_details?.writeToParcel(dest, flags) }
        dest.writeInt(if (faved_by_current_user) 1 else 0)
        dest.writeInt(duration)
        dest.writeString(buy_link)
        dest.writeString(you_tube_id)
        dest.writeString(stream_source)
        if (track_annotation == null) dest.writeInt(0) else {
            dest.writeInt(1)
            track_annotation?.writeToParcel(dest, flags) }
        // The nullable Int uses the same marker scheme: null writes only 0, while a delay of 45
        // writes 1 and then 45.
        if (report_delay_s == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(report_delay_s!!)
        }
        dest.writeInt(if (reported) 1 else 0)
        dest.writeInt(if (paused) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Track> = object : Parcelable.Creator<Track> {
            // The arguments are evaluated left to right, so each read takes the next value in
            // exactly the order writeToParcel wrote them.
            override fun createFromParcel(source: Parcel) = Track(source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                when (source.readInt()) {
                    // Marker 0 leaves artist_details null. Any other value passes the parcel to
                    // ArtistDetails.CREATOR, which reads the nested fields that follow.
                    0 -> null
                    else -> ArtistDetails.CREATOR.createFromParcel(source)
                },
                source.readInt() != 0,
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                when (source.readInt()) {
                    0 -> null
                    else -> TrackAnnotation.CREATOR.createFromParcel(source)
                },
                when (source.readInt()) {
                    // The delay itself is read only after a non-zero marker, mirroring the write.
                    0 -> null
                    else -> source.readInt()
                },
                source.readInt() != 0,
                source.readInt() != 0)

            override fun newArray(size: Int): Array<Track?> = arrayOfNulls(size)
        }
    }
}

/*
 * Holds the playback state of a mix: whether the mix or its last track has been reached, whether
 * skipping is allowed with its message and wait, the current, next and overflow tracks, and a
 * notice string. It is a Parcelable, so writeToParcel and CREATOR.createFromParcel must agree on
 * field order and null flags. updateWhileKeepingCurrentPlayingTrack merges a fresher Player into
 * this one without touching track or overflow_track, logging before and after.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable
import rj.Logger

class Player(

        /* is set true playback is reached the end of the current mix */
        var at_end: Boolean = false,

        /* is set true if playback is done on the last track of the current mix */
        var at_last_track: Boolean = false,

        var skip_allowed: Boolean = false,

        var skip_message: String? = null,

        /* provide the time to wait in order for skipping to be allowed */
        var skip_allowed_in_seconds: Int = 0,

        var track: Track? = null,

        var next_track: Track? = null,

        @Transient var overflow_track: Track? = null,

        /* a notice can be sent with the player to inform the user something */
        var notices: String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Copies the seven status and next-track fields from newPlayer into this instance in place, so
     * track and overflow_track keep their values; for example, if this holds track A and newPlayer
     * holds track B with next_track C, afterwards track is still A and next_track is C.
     */
    fun updateWhileKeepingCurrentPlayingTrack(newPlayer: Player) {

        Logger.instance.log("BEFORE UPDATE -- Current player is " + this.toString())
        Logger.instance.log("UPDATING WITH -- newPlayer is $newPlayer")

        this.at_end = newPlayer.at_end
        this.at_last_track = newPlayer.at_last_track
        this.skip_allowed = newPlayer.skip_allowed
        this.skip_message = newPlayer.skip_message
        this.skip_allowed_in_seconds = newPlayer.skip_allowed_in_seconds
        this.next_track = newPlayer.next_track
        this.notices = newPlayer.notices

        Logger.instance.log("AFTER UPDATING -- updatedPlayer is " + this.toString())
    }

    /**
     * Writes fields in constructor order and createFromParcel reads them back by position, so
     * adding, removing or reordering a field means changing both; booleans go as 1 or 0 ints.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (at_end) 1 else 0)
        parcel.writeInt(if (at_last_track) 1 else 0)
        parcel.writeInt(if (skip_allowed) 1 else 0)
        parcel.writeString(skip_message)
        parcel.writeInt(skip_allowed_in_seconds)
        // Each track is preceded by a presence int, 0 for null, or 1 followed by the track's own
        // fields, which tells the reader whether to call Track.CREATOR; @Transient does not stop
        // overflow_track from being written here.
        if (track == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            track?.writeToParcel(parcel, flags)
        }
        if (next_track == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            next_track?.writeToParcel(parcel, flags)
        }
        if (overflow_track == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            overflow_track?.writeToParcel(parcel, flags)
        }
        parcel.writeString(notices)
    }

    companion object CREATOR : Parcelable.Creator<Player> {
        override fun createFromParcel(parcel: Parcel): Player {
            // Reads in the exact sequence writeToParcel wrote, so each track argument consumes its
            // flag and then its fields, for track, next_track and overflow_track in turn.
            return Player(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else Track.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Track.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Track.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Player?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Player) return false

        if (at_end != other.at_end) return false
        if (at_last_track != other.at_last_track) return false
        if (skip_allowed != other.skip_allowed) return false
        if (skip_message != other.skip_message) return false
        if (skip_allowed_in_seconds != other.skip_allowed_in_seconds) return false
        if (track != other.track) return false
        if (next_track != other.next_track) return false
        if (overflow_track != other.overflow_track) return false
        if (notices != other.notices) return false

        return true
    }

    /**
     * Mixes the same nine fields that equals compares, using multiplier 31, booleans as 1 or 0 and
     * null as 0; a Player with all defaults hashes to 0.
     */
    override fun hashCode(): Int {
        var result = if (at_end) 1 else 0
        result = 31 * result + (if (at_last_track) 1 else 0)
        result = 31 * result + (if (skip_allowed) 1 else 0)
        result = 31 * result + (skip_message?.hashCode() ?: 0)
        result = 31 * result + skip_allowed_in_seconds
        result = 31 * result + (track?.hashCode() ?: 0)
        result = 31 * result + (next_track?.hashCode() ?: 0)
        result = 31 * result + (overflow_track?.hashCode() ?: 0)
        result = 31 * result + (notices?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Player{" +
                "\nat_end=" + at_end +
                "\n, at_last_track=" + at_last_track +
                "\n, skip_allowed=" + skip_allowed +
                "\n, skip_allowed_in_seconds=" + skip_allowed_in_seconds +
                "\n, skip_message=" + skip_message +
                "\n, track=" + track +
                "\n" +
                ", next_track=" + next_track +
                "\n" +
                ", overflow_track=" + overflow_track +
                "\n" +
                ", notices='" + notices + '\''.toString() +
                '}'.toString()
    }
}

/*
 * Describes one feed event: its type, when it happened, who did it, and the mix or track it
 * targets. writeToParcel writes the type, then an int flag for each of the four nullable parts,
 * followed by that part's own parcel data only when it is present. The Parcel constructor reads
 * each flag and calls the matching CREATOR only when the flag is nonzero.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

data class FeedActivity(var activity_type: String,
                         var at: FancyDate?,
                         var actor: Actor?,
                         var target_mix: Mix?,
                         var target_track: Track?):Parcelable{
    /**
     * Each flag must be read before its object, in the order at, actor, target_mix, target_track.
     * For example, an activity with only actor set reads as 0, then 1 plus the actor data, then 0,
     * then 0.
     */
    constructor(source: Parcel): this(
            activity_type=source.readString(),
            at=if(source.readInt()==0) null else FancyDate.CREATOR.createFromParcel(source),
            actor=if(source.readInt()==0) null else Actor.CREATOR.createFromParcel(source),
            target_mix=if(source.readInt()==0) null else Mix.CREATOR.createFromParcel(source),
            target_track=if(source.readInt()==0) null else Track.CREATOR.createFromParcel(source)
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(activity_type)
        // Each nullable member is preceded by a presence flag
        dest.writeInt((if(this.at == null) 0 else 1))
        at?.writeToParcel(dest, flags)
        dest.writeInt((if(this.actor == null) 0 else 1))
        actor?.writeToParcel(dest, flags)
        dest.writeInt((if(this.target_mix == null) 0 else 1))
        target_mix?.writeToParcel(dest, flags)
        dest.writeInt((if(this.target_track == null) 0 else 1))
        target_track?.writeToParcel(dest, flags)
    }
    companion object{
        @JvmField val CREATOR: Parcelable.Creator<FeedActivity> = object: Parcelable.Creator<FeedActivity>{
            override fun createFromParcel(source: Parcel): FeedActivity = FeedActivity(source)
            override fun newArray(size: Int): Array<FeedActivity?> = arrayOfNulls(size)
        }
    }
}

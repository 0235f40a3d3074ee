/*
 * Bundles eight nullable values into one object that can be compared by value and passed through
 * an Android Parcel. writeToParcel flattens the fields in declaration order. Each field becomes an
 * int presence flag, followed by the value's own parcel data when the flag is 1.
 * CREATOR.createFromParcel reads them back in exactly that order and rebuilds the object through
 * the constructor. The two methods share only the parcel's read position, so any change to field
 * order or encoding must be made in both at once.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

/**
 * All fields are mutable and default to null, so a bare Trunk() is a valid empty value that
 * parcels as eight zero flags.
 */
class Trunk(

    var home_feed: HomeFeed? = null,
    var sidebar_android: MutableList<SidebarSection>? = null,
    var player_mix_set: MixSet? = null,
    var listened_mix_set: MixSet? = null,
    var mix_clusters: MixClusters? = null,
    var android_home_sponsored_mix: Mix? = null,
    var home_message: HomeMessage? = null,
    var listening_quota: ListeningQuota? = null
) : Parcelable {
    override fun toString(): String {
        return "Trunk(home_feed=$home_feed, sidebar_android=$sidebar_android, player_mix_set=$player_mix_set, listened_mix_set=$listened_mix_set, mix_clusters=$mix_clusters, android_home_sponsored_mix=$android_home_sponsored_mix, home_message=$home_message, listening_quota=$listening_quota)"
    }

    /**
     * Two instances are equal when every field matches under ==, which treats two nulls as equal
     * and compares the sidebar lists element by element in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Trunk) return false

        if (home_feed != other.home_feed) return false
        if (sidebar_android != other.sidebar_android) return false
        if (player_mix_set != other.player_mix_set) return false
        if (listened_mix_set != other.listened_mix_set) return false
        if (mix_clusters != other.mix_clusters) return false
        if (android_home_sponsored_mix != other.android_home_sponsored_mix) return false
        if (home_message != other.home_message) return false
        if (listening_quota != other.listening_quota) return false

        return true
    }

    /**
     * Folds the field hashes in declaration order with multiplier 31, using 0 for null. For
     * example, with only home_feed set to hash h the result is h times 31 to the seventh, wrapping
     * on Int overflow, and an all-null Trunk hashes to 0.
     */
    override fun hashCode(): Int {
        var result = home_feed?.hashCode() ?: 0
        result = 31 * result + (sidebar_android?.hashCode() ?: 0)
        result = 31 * result + (player_mix_set?.hashCode() ?: 0)
        result = 31 * result + (listened_mix_set?.hashCode() ?: 0)
        result = 31 * result + (mix_clusters?.hashCode() ?: 0)
        result = 31 * result + (android_home_sponsored_mix?.hashCode() ?: 0)
        result = 31 * result + (home_message?.hashCode() ?: 0)
        result = 31 * result + (listening_quota?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * For a Trunk holding only home_message, the stream is 0,0,0,0,0,0,1, then the message's data,
     * then 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {

        home_feed?.apply {
            out.writeInt(1)
            writeToParcel(out, flags)
        } ?: out.writeInt(0)

        // An empty sidebar writes 1 then a count of 0 and reads back as an empty list, which stays
        // distinct from null, written as a single 0.
        sidebar_android?.apply {
            out.writeInt(1)
            out.writeInt(sidebar_android?.count() ?: 0)
            for (section in this) {
                section.writeToParcel(out, flags)
            }
        } ?: out.writeInt(0)

        player_mix_set?.apply {
            out.writeInt(1)
            writeToParcel(out, flags)
        } ?: out.writeInt(0)

        listened_mix_set?.apply {
            out.writeInt(1)
            writeToParcel(out, flags)
        } ?: out.writeInt(0)

        mix_clusters?.apply {
            out.writeInt(1)
            writeToParcel(out, flags)
        } ?: out.writeInt(0)

        android_home_sponsored_mix?.apply {
            out.writeInt(1)
            writeToParcel(out, flags)
        } ?: out.writeInt(0)

        home_message?.apply {
            out.writeInt(1)
            writeToParcel(out, flags)
        } ?: out.writeInt(0)

        listening_quota?.apply {
            out.writeInt(1)
            writeToParcel(out, flags)
        } ?: out.writeInt(0)

    }

    companion object CREATOR : Parcelable.Creator<Trunk> {

        override fun createFromParcel(parcel: Parcel): Trunk {

            var theHomeFeed: HomeFeed? = null
            var theSidebar: MutableList<SidebarSection>? = null
            var thePlayerMixSet: MixSet? = null
            var theListenedMixSet: MixSet? = null
            var theMixClusters: MixClusters? = null
            var theAndroidHomeSponsoredMix: Mix? = null
            var theHomeMessage: HomeMessage? = null
            var theListeningQuota: ListeningQuota? = null

            // Each read consumes the flag written for the matching field, so reading out of order
            // would shift every later value.
            if (parcel.readInt() != 0) {
                theHomeFeed = HomeFeed.createFromParcel(parcel)
            }

            if (parcel.readInt() != 0) {
                // The count sizes the list up front and bounds the loop, so a count of 0 yields an
                // empty list without reading any sections.
                val size = parcel.readInt()
                val sections = ArrayList<SidebarSection>(size)
                for (i in 0 until size) {
                    sections.add(SidebarSection.CREATOR.createFromParcel(parcel))
                }
                theSidebar = sections
            }

            if (parcel.readInt() != 0) {
                thePlayerMixSet = MixSet.createFromParcel(parcel)
            }

            if (parcel.readInt() != 0) {
                theListenedMixSet = MixSet.createFromParcel(parcel)
            }

            if (parcel.readInt() != 0) {
                theMixClusters = MixClusters.createFromParcel(parcel)
            }

            if (parcel.readInt() != 0) {
                theAndroidHomeSponsoredMix = Mix.createFromParcel(parcel)
            }

            if (parcel.readInt() != 0) {
                theHomeMessage = HomeMessage.createFromParcel(parcel)
            }

            if (parcel.readInt() != 0) {
                theListeningQuota = ListeningQuota.createFromParcel(parcel)
            }

            return Trunk(
                home_feed = theHomeFeed,
                sidebar_android = theSidebar,
                player_mix_set = thePlayerMixSet,
                listened_mix_set = theListenedMixSet,
                mix_clusters = theMixClusters,
                android_home_sponsored_mix = theAndroidHomeSponsoredMix,
                home_message = theHomeMessage,
                listening_quota = theListeningQuota
            )
        }

        /**
         * Every slot of the returned array starts as null.
         */
        override fun newArray(size: Int): Array<Trunk?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Describes an artist with counts, paths, an image URL, a bio and an optional follow flag; all
 * properties have defaults, so an empty Artist() is valid. It supplies image data to the
 * AvatarUrls2 interface from original_imgix_url, and is both Serializable and Parcelable, with
 * writeToParcel and CREATOR.createFromParcel sharing one field order.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import w2.AvatarUrls2

data class Artist(
    var id: Int = 0,
    var mixes_count: Int = 0,
    var name: String? = null,
    var path: String? = null,
    var web_path: String? = null,
    var original_imgix_url: String? = null,
    var lastfm_bio: String? = null,
    var followed_by_current_user: Boolean? = null
) : AvatarUrls2, Parcelable, Serializable {

    /**
     * Fixed at -1 rather than computed from the image.
     */
    override val croppedImgixSize: Int
        get() = -1

    override val imgixUrl: String?
        get() = original_imgix_url

    /**
     * Always reports a still image.
     */
    override fun isImageAnimated(): Boolean {
        return false
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.id)
        parcel.writeInt(this.mixes_count)
        parcel.writeString(this.name)
        parcel.writeString(this.path)
        parcel.writeString(this.web_path)
        parcel.writeString(this.original_imgix_url)
        parcel.writeString(this.lastfm_bio)
        // Nullable Boolean uses two ints: null writes 0; true writes 1, 1; false writes 1, 0.
        if (this.followed_by_current_user == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (this.followed_by_current_user!!) 1 else 0)
        }
    }

    /**
     * True exactly when imgixUrl would return a non-null value.
     */
    fun hasImgixUrl(): Boolean {
        return this.original_imgix_url != null
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Artist> = object : Parcelable.Creator<Artist> {
            override fun createFromParcel(parcel: Parcel): Artist {
                val sid = parcel.readInt()
                val smixescount = parcel.readInt()
                val name = parcel.readString()
                val path = parcel.readString()
                val webPath = parcel.readString()
                val originalImgixUrl = parcel.readString()
                val lastfmBio = parcel.readString()
                // A presence flag of 0 restores null without reading a second int; otherwise the
                // second int maps 0 to false and anything else to true.
                val booleanValue: Boolean? = if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt() != 0
                }

                return Artist(
                    sid,
                    smixescount,
                    name,
                    path,
                    webPath,
                    originalImgixUrl,
                    lastfmBio,
                    booleanValue
                )
            }

            override fun newArray(size: Int): Array<Artist?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Holds an original and a cropped image URL, the crop size and an animated flag. It parcels these
 * values and serves them to callers through the AvatarUrls2 getters.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

import images.AvatarUrls2

data class CoverUrls(var original_imgix_url: String? = null,
                      var cropped_imgix_url: String? = null,
                      var cropped_imgix_size: Int = 0,
                      var animated: Boolean = false) : Parcelable, AvatarUrls2{
    /**
     * Reads in the order string, string, int, int. The last int was written as 1 or 0 for
     * animated.
     */
    constructor(source: Parcel): this(
            original_imgix_url=source.readString(),
            cropped_imgix_url=source.readString(),
            cropped_imgix_size=source.readInt(),
            animated=source.readInt() != 0
    )

    override fun getCroppedImgixSize(): Int = cropped_imgix_size

    /**
     * Returns the cropped URL. None of the interface getters ever returns original_imgix_url.
     */
    override fun getImgixUrl(): String? = cropped_imgix_url

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(original_imgix_url)
        dest.writeString(cropped_imgix_url)
        dest.writeInt(cropped_imgix_size)
        dest.writeInt((if (animated) 1 else 0))
    }
    companion object{
        @JvmField val CREATOR: Parcelable.Creator<CoverUrls> = object: Parcelable.Creator<CoverUrls>{
            override fun createFromParcel(source: Parcel): CoverUrls = CoverUrls(source)
            override fun newArray(size: Int): Array<CoverUrls?> = arrayOfNulls(size)
        }
    }

    override fun isImageAnimated(): Boolean = animated
}

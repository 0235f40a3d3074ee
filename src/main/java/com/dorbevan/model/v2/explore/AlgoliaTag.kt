/*
 * Represents one search result tag with a term, count, type strings, an image URL, an optional
 * matching flag and optional colour metadata. It can be parcelled, and it supplies its image
 * through AvatarUrls2. Identity rests on term alone: equals, hashCode and toString all use it, so
 * two tags with the same term but different counts count as equal.
 */
package com.dorbevan.model.v2.explore

import android.os.Parcel
import android.os.Parcelable
import images.AvatarUrls2

class AlgoliaTag(
        var term: String? = null,
        val count: Float = 0f,
        val type: String? = null,
        val result_type: String? = null,
        val name: String? = null,
        val image_url: String? = null,
        val matching: Boolean? = null,
        val metadata: MetaData? = null) : Parcelable, AvatarUrls2 {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readFloat(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            if (parcel.readInt() != 0) MetaData.CREATOR.createFromParcel(parcel) else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(term)
        parcel.writeFloat(count)
        parcel.writeString(type)
        parcel.writeString(result_type)
        parcel.writeString(name)
        parcel.writeString(image_url)
        when (matching) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(if(matching) 1 else 0)
            }
        }
        when (metadata) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                metadata.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        when {
            other == null || other !is AlgoliaTag -> return false
            // Tags are equal when their terms match, which includes the case where both terms are
            // null.
            this === other -> return true
            else -> return term == other.term
        }
    }

    override fun hashCode(): Int {
        return term?.hashCode() ?: 0
    }

    override fun toString(): String {
        // Falls back to Any's default text when term is null.
        return term ?: super.toString()
    }

    override fun getImgixUrl(): String? {
        return image_url
    }

    override fun isImageAnimated(): Boolean = false

    /**
     * Always returns -1, whatever image_url holds.
     */
    override fun getCroppedImgixSize(): Int = -1

    companion object {
        /**
         * Builds a placeholder with term and name "holder" and count 0; because equality uses
         * term, any tag whose term is "holder" equals it.
         */
        fun searchHolderTag(): AlgoliaTag {
            return AlgoliaTag("holder", 0F, null, null, "holder", null, null,null)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<AlgoliaTag> {
            override fun createFromParcel(parcel: Parcel): AlgoliaTag {
                return AlgoliaTag(parcel)
            }

            override fun newArray(size: Int): Array<AlgoliaTag?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Pairs an Int id with non-null text and carries them across Android components as a Parcelable.
 * Track writes and reads it inline, after its own marker, through writeToParcel and CREATOR.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class TrackAnnotation(val id: Int, val text: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is TrackAnnotation) {
            if (id != other.id)
                return false
            if (text != other.text)
                return false
            return true
        }
        return false
    }

    /**
     * Folds the two fields that equals compares; for example, with id 2 the result is 62 plus the
     * text's hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrackAnnotation(id=$id, text=$text)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(text)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TrackAnnotation> = object : Parcelable.Creator<TrackAnnotation> {
            // Reads id and then text, the same order writeToParcel writes them.
            override fun createFromParcel(source: Parcel) = TrackAnnotation(source.readInt(), source.readString())
            override fun newArray(size: Int): Array<TrackAnnotation?> = arrayOfNulls(size)
        }
    }
}

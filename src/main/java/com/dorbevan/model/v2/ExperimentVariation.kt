/*
 * Pairs an experiment name with a variation name, both nullable, and parcels them as two strings
 * with experiment first.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

data class ExperimentVariation(var experiment: String? = null, var variation: String? = null) : Parcelable{
    /**
     * Reads experiment before variation. Swapping the order in either method would silently swap
     * the two values.
     */
    constructor(source: Parcel): this(
            experiment = source.readString(),
            variation = source.readString()
    )

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(experiment)
        dest.writeString(variation)
    }
    companion object{
        @JvmField val CREATOR: Parcelable.Creator<ExperimentVariation> = object: Parcelable.Creator<ExperimentVariation>{
            override fun createFromParcel(source: Parcel): ExperimentVariation = ExperimentVariation(source)
            override fun newArray(size: Int): Array<ExperimentVariation?> = arrayOfNulls(size)
        }
    }
}

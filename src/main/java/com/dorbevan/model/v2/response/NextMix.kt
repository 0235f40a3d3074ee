/*
 * Parcels a response carrying next_mix, mix_set and a smart_id string alongside the usual status
 * envelope. Each optional object is written after a 0 or 1 marker. The Parcel constructor reads
 * markers and objects back in the order writeToParcel wrote them, and CREATOR exposes that
 * constructor to Android.
 */
package com.dorbevan.model.v2.response

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.Mix
import com.dorbevan.model.v2.MixSet

data class NextMix(
        var status: String? = null,
        var errors: String? = null,
        var notices: String? = null,
        var logged_in: Boolean = false,
        var next_mix: Mix? = null,
        var mix_set: MixSet? = null,
        var smart_id: String? = null
) : Parcelable {

    /**
     * The two markers are tested opposite ways, == 0 for next_mix and != 0 for mix_set, but each
     * yields null only for a written 0. For example, with next_mix null and mix_set present, the
     * ints read are 0 then 1.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else Mix.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() != 0) MixSet.CREATOR.createFromParcel(parcel) else null,
            parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(errors)
        parcel.writeString(notices)
        parcel.writeInt(if (logged_in) 1 else 0)
        if (next_mix == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            next_mix?.writeToParcel(parcel, flags)
        }
        if (mix_set == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            mix_set?.writeToParcel(parcel, flags)
        }
        // smart_id goes last, so it is read only after both optional blocks have been consumed.
        parcel.writeString(smart_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NextMix> {
        override fun createFromParcel(parcel: Parcel): NextMix {
            return NextMix(parcel)
        }

        override fun newArray(size: Int): Array<NextMix?> {
            return arrayOfNulls(size)
        }
    }
}

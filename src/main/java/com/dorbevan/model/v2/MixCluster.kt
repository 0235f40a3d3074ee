/*
 * Groups mix sets under an id, path and name, all optional, and serialises the group to a Parcel.
 * The three strings are written first, then a presence flag and, when the list is present, a count
 * and each MixSet, and createFromParcel reads them back in that order. equals and hashCode compare
 * mix_sets by content through List equality, so two clusters holding equal sets in the same order
 * are equal.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class MixCluster(
    var id: String?=null,
    var path: String?=null,
    var name: String?=null,
    var mix_sets: List<MixSet>?=null
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MixCluster) return false

        if (id != other.id) return false
        if (path != other.path) return false
        if (name != other.name) return false
        if (mix_sets != other.mix_sets) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (mix_sets?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MixCluster(id=$id, path=$path, name=$name, mix_sets=$mix_sets)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(path)
        parcel.writeString(name)
        // The local copy lets the compiler smart-cast the mutable property after the null check.
        val mix_sets = this.mix_sets
        // An empty list is written as flag 1 and size 0 and reads back as an empty list, while
        // null writes only 0.
        if (mix_sets == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(mix_sets.size)
            mix_sets.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    companion object CREATOR : Parcelable.Creator<MixCluster> {
        override fun createFromParcel(parcel: Parcel): MixCluster {
            return MixCluster(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                when(parcel.readInt()){
                    0 -> null
                    else -> parcel.readInt().let { size ->
                        ArrayList<MixSet>(size).also { mixSetList ->
                            repeat(size) { mixSetList.add(MixSet.CREATOR.createFromParcel(parcel)) }
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<MixCluster?> {
            return arrayOfNulls(size)
        }
    }
}

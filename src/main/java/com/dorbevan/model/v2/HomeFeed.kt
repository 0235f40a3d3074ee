/*
 * Holds a page of home-feed cards with its pagination and an integer id, and moves it across
 * Android Parcels. writeToParcel emits the card count, each card, the pagination, then the id, and
 * CREATOR.createFromParcel reads them in exactly that order, so both methods must change together.
 * equals and hashCode cover the same three fields, so two feeds built from equal parts compare
 * equal.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class HomeFeed(
    var cards: ArrayList<Card>,
    var pagination: Pagination,
    var id: Int
) : Parcelable{

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeFeed) return false

        if (cards != other.cards) return false
        if (pagination != other.pagination) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cards.hashCode()
        result = 31 * result + pagination.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString(): String {
        return "HomeFeed(cards=$cards, pagination=$pagination, id=$id)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No null marker is written for cards because the list is non-null; the count tells the
        // reader how many card records follow, e.g. 3 and then three card records.
        dest.writeInt(cards.size)
        cards.forEach { it.writeToParcel(dest, flags) }
        pagination.writeToParcel(dest, flags)
        dest.writeInt(id)
    }

    companion object CREATOR : Parcelable.Creator<HomeFeed> {
        override fun createFromParcel(parcel: Parcel): HomeFeed {
            return HomeFeed(
                parcel.readInt().let { size ->
                    ArrayList<Card>(size).also { cardList ->
                        repeat(size) { cardList.add(Card.CREATOR.createFromParcel(parcel)) }
                    }
                },
                Pagination.CREATOR.createFromParcel(parcel),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<HomeFeed?> {
            return arrayOfNulls(size)
        }
    }
}

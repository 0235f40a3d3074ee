/*
 * Has the same paging shape as Pagination but without previous_page, so it has six fields. Reading
 * one class's Parcel with the other's CREATOR would misalign the fields. Nullable Ints travel as a
 * presence flag plus an optional value, and next_page_path travels as a nullable String.
 * createFromParcel consumes them in exactly the write order, and equals, hashCode and toString all
 * cover the six fields.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class Pagination2() : Parcelable {
    /**
     * Null marks an absent value, and the presence flag keeps it distinct from 0 through the
     * Parcel round trip.
     */
    var current_page: Int? = null
    var per_page: Int? = null
    var total_entries: Int? = null
    var total_pages: Int? = null
    var next_page: Int? = null
    var next_page_path: String? = null

    constructor(current_page: Int? = null, per_page: Int? = null, total_entries: Int? = null, total_pages: Int? = null, next_page: Int? = null, next_page_path: String? = null) : this() {
        this.current_page = current_page
        this.per_page = per_page
        this.total_entries = total_entries
        this.total_pages = total_pages
        this.next_page = next_page
        this.next_page_path = next_page_path
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Example: next_page = null writes the single Int 0, while next_page = 4 writes 1 and then 4.
     * The String is written last and may be null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (current_page == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(current_page!!)
        }
        if (per_page == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(per_page!!)
        }
        if (total_entries == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(total_entries!!)
        }
        if (total_pages == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(total_pages!!)
        }
        if (next_page == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(next_page!!)
        }
        out.writeString(next_page_path)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pagination2> = object : Parcelable.Creator<Pagination2> {
            override fun createFromParcel(parcel: Parcel): Pagination2 {
                val item = Pagination2()
                // The flag is read first, and the value is read only for a nonzero flag. Each line
                // therefore consumes one or two Ints, in step with writeToParcel.
                item.current_page = if (parcel.readInt() == 0) null else parcel.readInt()
                item.per_page = if (parcel.readInt() == 0) null else parcel.readInt()
                item.total_entries = if (parcel.readInt() == 0) null else parcel.readInt()
                item.total_pages = if (parcel.readInt() == 0) null else parcel.readInt()
                item.next_page = if (parcel.readInt() == 0) null else parcel.readInt()
                item.next_page_path = parcel.readString()
                return item
            }

            override fun newArray(size: Int): Array<Pagination2?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Two instances are equal only when all six fields match, with null matching only null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Pagination2) return false
        if (this.current_page != other.current_page) return false
        if (this.per_page != other.per_page) return false
        if (this.total_entries != other.total_entries) return false
        if (this.total_pages != other.total_pages) return false
        if (this.next_page != other.next_page) return false
        if (this.next_page_path != other.next_page_path) return false
        return true
    }

    /**
     * Uses the same 31-multiplier fold as Pagination over six fields, where a null adds 0. So
     * per_page = 10 alone gives 10 after two steps, then 10 * 31^4 = 9235210.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (this.current_page?.hashCode() ?: 0)
        result = 31 * result + (this.per_page?.hashCode() ?: 0)
        result = 31 * result + (this.total_entries?.hashCode() ?: 0)
        result = 31 * result + (this.total_pages?.hashCode() ?: 0)
        result = 31 * result + (this.next_page?.hashCode() ?: 0)
        result = 31 * result + (this.next_page_path?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("Pagination2(")
        sb.append("current_page=").append(current_page)
        sb.append(", ").append("per_page=").append(per_page)
        sb.append(", ").append("total_entries=").append(total_entries)
        sb.append(", ").append("total_pages=").append(total_pages)
        sb.append(", ").append("next_page=").append(next_page)
        sb.append(", ").append("next_page_path=").append(next_page_path)
        sb.append(")")
        return sb.toString()
    }
}

/*
 * Carries page counters and a next-page path string, every field optional, and lets them cross
 * Parcel boundaries and compare by value. Each nullable Int goes into the Parcel as a presence
 * flag, followed by the value only when one is present. createFromParcel reads the flag to decide
 * whether a value follows, so the write and read sequences must keep the same field order. equals,
 * hashCode and toString cover all seven fields, so two instances that differ only in
 * next_page_path are unequal.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class Pagination() : Parcelable {
    /**
     * Null means the value is absent. The presence flag written for it keeps null distinct from 0
     * through the Parcel round trip.
     */
    var current_page: Int? = null
    var per_page: Int? = null
    var total_entries: Int? = null
    var total_pages: Int? = null
    var next_page: Int? = null
    var previous_page: Int? = null
    var next_page_path: String? = null

    constructor(current_page: Int? = null, per_page: Int? = null, total_entries: Int? = null, total_pages: Int? = null, next_page: Int? = null, previous_page: Int? = null, next_page_path: String? = null) : this() {
        this.current_page = current_page
        this.per_page = per_page
        this.total_entries = total_entries
        this.total_pages = total_pages
        this.next_page = next_page
        this.previous_page = previous_page
        this.next_page_path = next_page_path
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Example: current_page = 3 and per_page = null write 1, 3, 0 for those two fields, so a null
     * costs one Int and a present value costs two. next_page_path goes last through writeString,
     * which also accepts null.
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
        if (previous_page == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(previous_page!!)
        }
        out.writeString(next_page_path)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pagination> = object : Parcelable.Creator<Pagination> {
            override fun createFromParcel(parcel: Parcel): Pagination {
                val item = Pagination()
                // In each line the first readInt is the presence flag. The second readInt, reached
                // only when the flag is nonzero, is the value. Reordering these lines would shift
                // every later field.
                item.current_page = if (parcel.readInt() == 0) null else parcel.readInt()
                item.per_page = if (parcel.readInt() == 0) null else parcel.readInt()
                item.total_entries = if (parcel.readInt() == 0) null else parcel.readInt()
                item.total_pages = if (parcel.readInt() == 0) null else parcel.readInt()
                item.next_page = if (parcel.readInt() == 0) null else parcel.readInt()
                item.previous_page = if (parcel.readInt() == 0) null else parcel.readInt()
                item.next_page_path = parcel.readString()
                return item
            }

            // Gives Parcel a typed array of the requested size with every slot null.
            override fun newArray(size: Int): Array<Pagination?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Nullable Ints compare by value, so null equals only null and a present number equals only
     * the same number.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Pagination) return false
        if (this.current_page != other.current_page) return false
        if (this.per_page != other.per_page) return false
        if (this.total_entries != other.total_entries) return false
        if (this.total_pages != other.total_pages) return false
        if (this.next_page != other.next_page) return false
        if (this.previous_page != other.previous_page) return false
        if (this.next_page_path != other.next_page_path) return false
        return true
    }

    /**
     * A null field adds 0 before the next multiply, and an Int hashes to itself. So current_page =
     * 1 with per_page = 20 and everything else null gives 1 * 31 + 20 = 51 after two steps, which
     * is then multiplied by 31 for each of the five remaining fields.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (this.current_page?.hashCode() ?: 0)
        result = 31 * result + (this.per_page?.hashCode() ?: 0)
        result = 31 * result + (this.total_entries?.hashCode() ?: 0)
        result = 31 * result + (this.total_pages?.hashCode() ?: 0)
        result = 31 * result + (this.next_page?.hashCode() ?: 0)
        result = 31 * result + (this.previous_page?.hashCode() ?: 0)
        result = 31 * result + (this.next_page_path?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("Pagination(")
        sb.append("current_page=").append(current_page)
        sb.append(", ").append("per_page=").append(per_page)
        sb.append(", ").append("total_entries=").append(total_entries)
        sb.append(", ").append("total_pages=").append(total_pages)
        sb.append(", ").append("next_page=").append(next_page)
        sb.append(", ").append("previous_page=").append(previous_page)
        sb.append(", ").append("next_page_path=").append(next_page_path)
        sb.append(")")
        return sb.toString()
    }
}

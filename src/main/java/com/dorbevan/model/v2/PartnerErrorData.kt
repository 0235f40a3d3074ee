/*
 * Bundles a partner string with up to two PartnerUser records and one User record, and passes the
 * whole group through a Parcel. Each nested object is written inline after a presence flag by
 * calling its own writeToParcel. createFromParcel reads the flag and then hands the same Parcel to
 * the matching CREATOR, so every nested type must read back exactly what it wrote, or all later
 * fields shift. equals and hashCode delegate to the nested objects' own equals and hashCode.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class PartnerErrorData() : Parcelable {
    var partner: String? = null
    var new_partner_user: PartnerUser? = null
    var existing_partner_user: PartnerUser? = null
    var new_partner_user_user: User? = null

    constructor(partner: String? = null, new_partner_user: PartnerUser? = null, existing_partner_user: PartnerUser? = null, new_partner_user_user: User? = null) : this() {
        this.partner = partner
        this.new_partner_user = new_partner_user
        this.existing_partner_user = existing_partner_user
        this.new_partner_user_user = new_partner_user_user
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writing inline, rather than with writeParcelable, stores no class name, so the reader must
     * know each field's type in advance. The flags argument is passed through unchanged.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(partner)
        if (new_partner_user == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            new_partner_user!!.writeToParcel(out, flags)
        }
        if (existing_partner_user == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            existing_partner_user!!.writeToParcel(out, flags)
        }
        if (new_partner_user_user == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            new_partner_user_user!!.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PartnerErrorData> = object : Parcelable.Creator<PartnerErrorData> {
            override fun createFromParcel(parcel: Parcel): PartnerErrorData {
                val item = PartnerErrorData()
                item.partner = parcel.readString()
                // A flag of 0 yields null without reading any further. Otherwise
                // PartnerUser.CREATOR consumes that object's two strings, leaving the cursor at
                // the next flag.
                item.new_partner_user = if (parcel.readInt() == 0) null else PartnerUser.CREATOR.createFromParcel(parcel)
                item.existing_partner_user = if (parcel.readInt() == 0) null else PartnerUser.CREATOR.createFromParcel(parcel)
                // This slot is decoded with User.CREATOR, not PartnerUser's, to match the
                // User.writeToParcel call on the write side.
                item.new_partner_user_user = if (parcel.readInt() == 0) null else User.CREATOR.createFromParcel(parcel)
                return item
            }

            override fun newArray(size: Int): Array<PartnerErrorData?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PartnerErrorData) return false
        if (this.partner != other.partner) return false
        // Nested fields compare through their own equals. PartnerUser compares id and name, so two
        // distinct copies with the same values count as equal.
        if (this.new_partner_user != other.new_partner_user) return false
        if (this.existing_partner_user != other.existing_partner_user) return false
        if (this.new_partner_user_user != other.new_partner_user_user) return false
        return true
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (this.partner?.hashCode() ?: 0)
        result = 31 * result + (this.new_partner_user?.hashCode() ?: 0)
        result = 31 * result + (this.existing_partner_user?.hashCode() ?: 0)
        result = 31 * result + (this.new_partner_user_user?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("PartnerErrorData(")
        sb.append("partner=").append(partner)
        sb.append(", ").append("new_partner_user=").append(new_partner_user)
        sb.append(", ").append("existing_partner_user=").append(existing_partner_user)
        sb.append(", ").append("new_partner_user_user=").append(new_partner_user_user)
        sb.append(")")
        return sb.toString()
    }
}

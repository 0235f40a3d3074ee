/*
 * Holds four on/off push notification switches and carries them across Android Parcel boundaries,
 * with value equality to match. writeToParcel stores each Boolean as an Int in a fixed order, and
 * CREATOR reads them back in that same order, so the two must change together. equals, hashCode
 * and toString all walk the same four fields.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable

class NotificationPreferences()
    : Parcelable  {
	/**
	 * All four flags start false, so an instance built with no arguments means every notification
	 * is off, including the one CREATOR creates before filling it.
	 */
	var push_mention_notification: Boolean = false
	var push_follower_notifications: Boolean = false
	var push_like_notifications: Boolean = false
	var push_review_notifications: Boolean = false


    constructor(push_mention_notification:Boolean = false , push_follower_notifications:Boolean = false, push_like_notifications:Boolean = false, push_review_notifications:Boolean = false) : this() {
        this.push_mention_notification = push_mention_notification
        this.push_follower_notifications = push_follower_notifications
        this.push_like_notifications = push_like_notifications
        this.push_review_notifications = push_review_notifications
    }

	override fun describeContents(): Int {
			 return  0
	}

	/**
	 * Each flag becomes 1 for true or 0 for false, giving four Ints in total. A new field has to
	 * be appended here and read at the same position in createFromParcel.
	 */
	override fun writeToParcel(out: Parcel, flags: Int) {
									out.writeInt(if (push_mention_notification) 1 else 0)
									out.writeInt(if (push_follower_notifications) 1 else 0)
									out.writeInt(if (push_like_notifications) 1 else 0)
									out.writeInt(if (push_review_notifications) 1 else 0)
	}

			companion object {
			 @JvmField
			 val CREATOR: Parcelable.Creator<NotificationPreferences> = object : Parcelable.Creator<NotificationPreferences> {
				 override fun createFromParcel(parcel: Parcel): NotificationPreferences {
							val item = NotificationPreferences()
									// Any nonzero Int reads as true. The reads must follow the
									// write order exactly, because a Parcel carries no field
									// names.
									item.push_mention_notification = (parcel.readInt() != 0)
											item.push_follower_notifications = (parcel.readInt() != 0)
											item.push_like_notifications = (parcel.readInt() != 0)
											item.push_review_notifications = (parcel.readInt() != 0)

							return item
					}

					override fun newArray(size: Int): Array<NotificationPreferences?> {
							return arrayOfNulls(size)
					}
		}
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is NotificationPreferences) return false

				if (this.push_mention_notification != other.push_mention_notification) return false
		if (this.push_follower_notifications != other.push_follower_notifications) return false
		if (this.push_like_notifications != other.push_like_notifications) return false
		if (this.push_review_notifications != other.push_review_notifications) return false

		return true
	}

	/**
	 * Folds the flags with the usual 31 multiplier so that objects equal under equals hash alike.
	 * With all four flags true, the steps give 1, 32, 993 and then 30784.
	 */
	override fun hashCode(): Int {
			var result = 0

							result = 31 * result + (if (this.push_mention_notification) 1 else 0)
									result = 31 * result + (if (this.push_follower_notifications) 1 else 0)
									result = 31 * result + (if (this.push_like_notifications) 1 else 0)
									result = 31 * result + (if (this.push_review_notifications) 1 else 0)

			return result
	}

	override fun toString(): String {
			val sb = StringBuilder()
			sb.append("NotificationPreferences(")

						sb.append("push_mention_notification=").append(push_mention_notification)
								sb.append(", ").append("push_follower_notifications=").append(push_follower_notifications)
								sb.append(", ").append("push_like_notifications=").append(push_like_notifications)
								sb.append(", ").append("push_review_notifications=").append(push_review_notifications)

			sb.append(")")
			return sb.toString()
	}
}

/*
 * Holds a flat set of app settings and makes it Parcelable: writeToParcel emits every constructor
 * field in declaration order and CREATOR.createFromParcel reads them back in that same order, so
 * adding, removing or reordering a field must change both sides together. Booleans travel as 0/1
 * ints. Nullable nested values are framed by a leading 0/1 presence int, and collections also by
 * an element count, so the reader knows exactly how many values to consume; a mismatch shifts
 * every later read.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable
import com.dorbevan.model.v2.tooltips.Tooltip

data class ApplicationRemoteSettings(
    var status: String?,
    var errors: String?,
    var notices: String?,
    var logged_in: Boolean,
    var mix_set_ad_period: Int,
    var admarvel_video_ad_percent: Int?,
    var ad_show_delay_rate: Int,
    var seconds_between_interstitials: Int,
    var enable_ads: Boolean,
    var api_urls: Map<String, String>?,
    var tips: List<Tooltip>?,
    var facebook_read_permissions: List<String>?,
    var experiment_variations: List<ExperimentVariation>?,
    var app_killswitch_url: String?,
    var rich_onboarding_experiment_pick3_percent: Int,
    var country_settings: CountrySettings?,
    var min_android_supported_version: String?
) : Parcelable {
    /**
     * Read-only alias exposing app_killswitch_url under a camel-case name; it has no backing
     * field, so it always reflects the current value of the mutable property.
     */
    val appKillswitchUrl: String?
        get() {
            return this.app_killswitch_url
        }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApplicationRemoteSettings> = object : Parcelable.Creator<ApplicationRemoteSettings> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): ApplicationRemoteSettings {
                val status = parcel.readString()
                val errors = parcel.readString()
                val notices = parcel.readString()
                val loggedIn = parcel.readInt() != 0
                val mixSetAdPeriod = parcel.readInt()
                // A 0 flag means the writer stored null and wrote nothing else; any other flag
                // means one more int follows. E.g. 25 was written as 1, 25 and reads back as 25,
                // while null was written as a single 0.
                val admarvelvideoadpercent: Int? = if (parcel.readInt() == 0) null else parcel.readInt()
                val adShowDelayRate = parcel.readInt()
                val secondsBetweenInterstitials = parcel.readInt()
                val enableAds = parcel.readInt() != 0

                // Keys and values are read as written; nulls pass through unchecked.
                val mapOfString_String: LinkedHashMap<String?, String?>?
                if (parcel.readInt() == 0) {
                    mapOfString_String = null
                } else {
                    // mapCount pairs follow, each key then value; LinkedHashMap keeps the order
                    // the writer iterated them in.
                    val mapCount = parcel.readInt()
                    mapOfString_String = LinkedHashMap(mapCount)
                    repeat(mapCount) {
                        mapOfString_String.put(parcel.readString(), parcel.readString())
                    }
                }

                val list0ofTooltip: ArrayList<Tooltip>?
                if (parcel.readInt() == 0) {
                    list0ofTooltip = null
                } else {
                    // Each Tooltip reads its own fields through its CREATOR, consuming exactly
                    // what Tooltip.writeToParcel wrote in the writer loop.
                    val tipCount = parcel.readInt()
                    list0ofTooltip = ArrayList(tipCount)
                    repeat(tipCount) {
                        list0ofTooltip.add(Tooltip.CREATOR.createFromParcel(parcel))
                    }
                }

                // Pairs with writeStringList, which frames the list itself, so no separate
                // presence int is read here; a null list comes back as null.
                val list1ofString = parcel.createStringArrayList()

                val list1ofExperimentVariation: ArrayList<ExperimentVariation>?
                if (parcel.readInt() == 0) {
                    list1ofExperimentVariation = null
                } else {
                    val variationCount = parcel.readInt()
                    list1ofExperimentVariation = ArrayList(variationCount)
                    repeat(variationCount) {
                        list1ofExperimentVariation.add(ExperimentVariation.CREATOR.createFromParcel(parcel))
                    }
                }

                val appKillswitchUrl = parcel.readString()
                val richOnboardingExperimentPick3Percent = parcel.readInt()
                // Only a non-zero presence flag is followed by the nested CountrySettings data.
                val countrysettings: CountrySettings? =
                    if (parcel.readInt() == 0) null else CountrySettings.CREATOR.createFromParcel(parcel)
                val min_android_supported_version = parcel.readString()

                return ApplicationRemoteSettings(
                    status,
                    errors,
                    notices,
                    loggedIn,
                    mixSetAdPeriod,
                    admarvelvideoadpercent,
                    adShowDelayRate,
                    secondsBetweenInterstitials,
                    enableAds,
                    mapOfString_String as Map<String, String>?,
                    list0ofTooltip,
                    list1ofString,
                    list1ofExperimentVariation,
                    appKillswitchUrl,
                    richOnboardingExperimentPick3Percent,
                    countrysettings,
                    min_android_supported_version
                )
            }

            override fun newArray(size: Int): Array<ApplicationRemoteSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order here defines the wire format that createFromParcel reads; flags are passed
     * unchanged to the nested writers.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.status)
        parcel.writeString(this.errors)
        parcel.writeString(this.notices)
        parcel.writeInt(if (this.logged_in) 1 else 0)
        parcel.writeInt(this.mix_set_ad_period)
        if (this.admarvel_video_ad_percent == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.admarvel_video_ad_percent!!.toInt())
        }
        parcel.writeInt(this.ad_show_delay_rate)
        parcel.writeInt(this.seconds_between_interstitials)
        parcel.writeInt(if (this.enable_ads) 1 else 0)
        // Presence 1, then size, then each key and value in the map's iteration order; e.g. two
        // entries write 1, 2, k1, v1, k2, v2.
        if (this.api_urls == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.api_urls!!.size)
            for(mapEntry in this.api_urls!!.entries){
                parcel.writeString(mapEntry.key)
                parcel.writeString(mapEntry.value)
            }
        }

        if (this.tips == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.tips!!.size)
            for(tooltip in this.tips!!) {
                tooltip.writeToParcel(parcel, flags)
            }
        }
        // Counterpart of createStringArrayList; written without a presence flag.
        parcel.writeStringList(this.facebook_read_permissions)
        if (this.experiment_variations == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.experiment_variations!!.size)
            for(variation in this.experiment_variations!!){
                variation.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(this.app_killswitch_url)
        parcel.writeInt(this.rich_onboarding_experiment_pick3_percent)
        // Flag 1 precedes the nested object so the reader knows to call CountrySettings.CREATOR.
        if (this.country_settings == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            this.country_settings!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(this.min_android_supported_version)
    }
}

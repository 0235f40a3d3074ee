/*
 * Holds one user's profile, social counts and optional nested data, and lets it cross Android
 * process or component boundaries as a Parcelable. writeToParcel lays the fields out in a fixed
 * sequence and CREATOR.createFromParcel reads them back in exactly the same sequence, so the two
 * methods must always change together. Nested objects write themselves into the same parcel. The
 * follower and following lists are Users objects, which in turn write User entries, so one parcel
 * can hold a tree of users. Equality and hashing use only id and login.
 */
package com.dorbevan.model.v2

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Every field is a mutable var, and most are nullable. The non-null ones are the Booleans, the Int
 * counts, login and path.
 */
data class User(
        var status: String?,
        var errors: String?,
        var notices: String?,
        var logged_in: Boolean,
        var id: Int,
        var login: String,
        var path: String,
        var web_path: String?,
        var avatar_urls: AvatarUrls?,
        var followed_by_current_user: Boolean,
        var follows_count: Int,
        var followers_count: Int,
        var public_mixes_count: Int,
        var liked_mixes_count: Int,
        var user_token: String?,
        var location: String?,
        var state: String?,
        var bio: String?,
        var designation: String?,
        var subscribed: Boolean,
        var mobile_safe_browse: Boolean,
        var connected_facebook_user: ConnectedFacebookUser?,
        var tracking_settings: TrackingSettings?,
        var targeting_params: HashMap<String, String>?,
        var collections: List<MixSetBase>?,
        var timeline: Timeline?,
        var followers: Users?,
        var following: Users?,
        var stopLoadingFollowing: Boolean,
        var stopLoadingFollowers: Boolean,
        var website: String?,
        var neighborhood: String?,
        var city: String?,
        var country: String?,
        var zip_code: String?,
        var gender: String?,
        var dob_year: String?
) : Parcelable, Serializable {
    /**
     * Returns 0, meaning the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes strings as-is and Booleans as 1 or 0. Each nullable nested object or collection gets
     * a flag first. Any change in order or count here must be mirrored in createFromParcel, or
     * every later read shifts and returns wrong values.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag (1 = present, 0 = null)
        out.let {
            it.writeString(status)
            it.writeString(errors)
            it.writeString(notices)
            it.writeInt(if (logged_in) 1 else 0)
            it.writeInt(id)
            it.writeString(login)
            it.writeString(path)
            it.writeString(web_path)
            // The nested object writes straight into this parcel rather than through
            // writeParcelable. No class name is stored, so the reader must know the concrete type.
            avatar_urls?.let {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            } ?: out.writeInt(0)
            it.writeInt(if (followed_by_current_user) 1 else 0)
            it.writeInt(follows_count)
            it.writeInt(followers_count)
            it.writeInt(public_mixes_count)
            it.writeInt(liked_mixes_count)
            it.writeString(user_token)
            it.writeString(location)
            it.writeString(state)
            it.writeString(bio)
            it.writeString(designation)
            it.writeInt(if (subscribed) 1 else 0)
            it.writeInt(if (mobile_safe_browse) 1 else 0)
            connected_facebook_user?.let {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            } ?: out.writeInt(0)
            tracking_settings?.let {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            } ?: out.writeInt(0)
            // Writes the flag, then the entry count, then key and value alternately. For example,
            // {"a"="1"} becomes 1, 1, "a", "1".
            targeting_params?.let { hashMap ->
                out.writeInt(1)
                out.writeInt(hashMap.size)
                hashMap.entries.forEach {
                    out.writeString(it.key)
                    out.writeString(it.value)
                }
            } ?: out.writeInt(0)
            // writeParcelable records each element's class along with its data, so the list can
            // hold different MixSetBase subtypes. The reader needs a class loader to rebuild them.
            collections?.let { list ->
                out.writeInt(1)
                out.writeInt(list.size)
                list.forEach {
                    out.writeParcelable(it, flags)
                }
            } ?: out.writeInt(0)
            timeline?.let {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            } ?: out.writeInt(0)
            // Users writes its own User entries, so this call recurses one level deeper for every
            // nested follower list.
            followers?.let {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            } ?: out.writeInt(0)
            following?.let {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            } ?: out.writeInt(0)
            // These two flags are parcelled like the other Booleans, as 1 or 0.
            it.writeInt(if (stopLoadingFollowing) 1 else 0)
            it.writeInt(if (stopLoadingFollowers) 1 else 0)
            it.writeString(website)
            it.writeString(neighborhood)
            it.writeString(city)
            it.writeString(country)
            it.writeString(zip_code)
            it.writeString(gender)
            it.writeString(dob_year)
        }
    }

    /**
     * Overrides the data-class version but still prints every constructor field in declaration
     * order.
     */
    override fun toString(): String {
        return "User(status=$status, errors=$errors, notices=$notices, logged_in=$logged_in, id=$id, login=$login, path=$path, web_path=$web_path, avatar_urls=$avatar_urls, followed_by_current_user=$followed_by_current_user, follows_count=$follows_count, followers_count=$followers_count, public_mixes_count=$public_mixes_count, liked_mixes_count=$liked_mixes_count, user_token=$user_token, location=$location, state=$state, bio=$bio, designation=$designation, subscribed=$subscribed, mobile_safe_browse=$mobile_safe_browse, connected_facebook_user=$connected_facebook_user, tracking_settings=$tracking_settings, targeting_params=$targeting_params, collections=$collections, timeline=$timeline, followers=$followers, following=$following, stopLoadingFollowing=$stopLoadingFollowing, stopLoadingFollowers=$stopLoadingFollowers, website=$website, neighborhood=$neighborhood, city=$city, country=$country, zip_code=$zip_code, gender=$gender, dob_year=$dob_year)"
    }

    /**
     * Only id and login are compared. Two instances that differ in counts, bio or any other field
     * are still equal, which matters when users are kept in sets or used as map keys.
     */
    override fun equals(other: Any?): Boolean {
        if (other is User) {
            if (id == other.id && login == other.login) {
                return true
            }
        }
        return false
    }

    /**
     * Matches equals by hashing only id and login. For id = 5 the result is 155 +
     * login.hashCode().
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + login.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<User> {
            override fun createFromParcel(
                    parcel: Parcel
            ): User {
                // Reads happen in the exact order used by writeToParcel. Nothing in the parcel
                // marks field boundaries, so order is the only thing that keeps them aligned.
                val status = parcel.readString()
                val errors = parcel.readString()
                val notices = parcel.readString()
                // Any nonzero value reads as true, although the writer only ever produces 1 or 0.
                val loggedIn = parcel.readInt() != 0
                val id = parcel.readInt()
                val login = parcel.readString()
                val path = parcel.readString()
                val webPath = parcel.readString()
                // A 0 flag means null, and nothing more is read for this field. Any other value
                // means AvatarUrls' own layout follows directly.
                val avatarUrls = parcel.readInt().let {
                    if (it == 0) null else {
                        AvatarUrls.CREATOR.createFromParcel(parcel)
                    }
                }
                val followedByCurrentUser = parcel.readInt() != 0
                val followsCount = parcel.readInt()
                val followersCount = parcel.readInt()
                val publicMixesCount = parcel.readInt()
                val likedMixesCount = parcel.readInt()
                val userToken = parcel.readString()
                val location = parcel.readString()
                val state = parcel.readString()
                val bio = parcel.readString()
                val designation = parcel.readString()
                val subscribed = parcel.readInt() != 0
                val mobileSafeBrowse = parcel.readInt() != 0
                val connectedFacebookUser = parcel.readInt().let {
                    if (it == 0) null else ConnectedFacebookUser.CREATOR.createFromParcel(parcel)
                }
                val trackingSettings = parcel.readInt().let {
                    if (it == 0) null else TrackingSettings.CREATOR.createFromParcel(parcel)
                }
                // After the presence flag, size entries follow, read as key then value. A size of
                // 0 yields an empty map, not null.
                val targetingParams = parcel.readInt().let {
                    if (it == 0) null else {
                        val size = parcel.readInt()
                        val map = HashMap<String, String>(size)
                        repeat(size) {
                            map[parcel.readString()] = parcel.readString()
                        }
                        map
                    }
                }
                // User's class loader is passed so that the class names stored by writeParcelable
                // can be resolved back to MixSetBase subtypes.
                val collections = parcel.readInt().let {
                    if (it == 0) null else {
                        val size = parcel.readInt()
                        val list = ArrayList<MixSetBase>(size)
                        repeat(size) {
                            list.add(parcel.readParcelable<MixSetBase>(User::class.java.classLoader))
                        }
                        list
                    }
                }
                val timeline = parcel.readInt().let {
                    if (it == 0) null else Timeline.CREATOR.createFromParcel(parcel)
                }
                // Users.CREATOR reads its nested User entries through this same method, mirroring
                // the recursion on the write side.
                val followers = parcel.readInt().let {
                    if (it == 0) null else Users.CREATOR.createFromParcel(parcel)
                }
                val following = parcel.readInt().let {
                    if (it == 0) null else Users.CREATOR.createFromParcel(parcel)
                }
                val stopLoadingFollowing = parcel.readInt() != 0
                val stopLoadingFollowers = parcel.readInt() != 0
                val website = parcel.readString()
                val neighborhood = parcel.readString()
                val city = parcel.readString()
                val country = parcel.readString()
                val zipCode = parcel.readString()
                val gender = parcel.readString()
                val dobYear = parcel.readString()
                // Arguments are passed positionally and must match the constructor's parameter
                // order. Several adjacent parameters share a type, so a swap would compile without
                // error.
                val user = User(status, errors, notices, loggedIn, id, login, path, webPath, avatarUrls, followedByCurrentUser,
                        followsCount, followersCount, publicMixesCount, likedMixesCount, userToken, location, state, bio, designation,
                        subscribed, mobileSafeBrowse, connectedFacebookUser, trackingSettings, targetingParams, collections, timeline,
                        followers, following, stopLoadingFollowing, stopLoadingFollowers, website, neighborhood, city, country, zipCode, gender, dobYear)
                return user
            }

            // Required by Parcelable.Creator. It returns an array of the requested length with
            // every slot null.
            override fun newArray(
                    size: Int
            ): Array<User?> =
                    arrayOfNulls(size)

        }
    }
}

/*
 * Holds a full user profile on top of UserBase, with social counts, settings and two local flags
 * that stop follower paging. Identity rests on id and login, and the staff role comes from the
 * designation string.
 */
package com.dorbevan.commons.model;

import com.dorbevan.commons.model.v3.MixSetBase;
import com.dorbevan.commons.model.v3.Timeline;
import com.dorbevan.commons.model.v3.UserBase;

import java.util.HashMap;
import java.util.List;

public class User extends UserBase {

	private static final long serialVersionUID = -5258993867879686552L;

	public static final String DESIGNATION_STAFF = "staff";

	public String user_token;
	public String location;
	public Users following;
	public Users followers;
	public int followers_count;
	public int follows_count;
	public String bio;

	public List<MixSetBase> collections;

	public HashMap<String, String> targeting_params;
	public int public_mixes_count;
	public int liked_mixes_count;
	/**
	 * Set by the client, not read from the API, and not part of equals.
	 */
	public boolean subscribed;

	/**
	 * Flag to know whether to keep doing the pagination requests
	 * for following or not
	 */
	public boolean stopLoadingFollowing;

	/**
	 * Flag to know whether to keep doing the pagination requests
	 * for followers or not
	 */
	public boolean stopLoadingFollowers;

	public boolean mobile_safe_browse;
	public TrackingSettings tracking_settings;
	public Timeline timeline;
	public String designation;
	public HashMap<String, Object> admarvel_targeting_params;
	public ConnectedFacebookUser connected_facebook_user;
	public String dob_year;
	public String gender;
	public String website;
	public String city;
	public String state;
	public String country;
	public String zip_code;
	public String neighborhood;

	/**
	 * Creates and stores an empty object on first call, so it never returns null and later edits
	 * persist.
	 */
	public ConnectedFacebookUser getConnectedFacebookUser() {
		if(connected_facebook_user == null) {
			connected_facebook_user = new ConnectedFacebookUser();
		}
		return connected_facebook_user;
	}

	/**
	 * Matches on id and login only; a null login equals only another null login.
	 */
	@Override
	public boolean equals(Object o) {
		if ((o == null) || !(o instanceof User)) {
			return false;
		} else {

			// Checks the instance itself
			if (this == o) {
				return true;
			}

			User other = (User) o;
			return (this.id == other.id)
					&& ((this.login != null) ? this.login.equals(other.login)
							: other.login == null);
		}
	}

	@Override
	public int hashCode() {
		// Example: id 3 with a null login gives 93.
		int hash = id * 31;
		hash += (this.login != null) ? this.login.hashCode() : 0;
		return hash;
	}

	/**
	 * Calling equals on the constant makes a null designation return false instead of throwing.
	 */
	public boolean isStaff() {
		return DESIGNATION_STAFF.equals(designation);
	}
}

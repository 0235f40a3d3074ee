/*
 * Full user profile extending UserBase with a token, counts, follower and following lists,
 * collections, settings, timeline and several flags. Identity combines id and login.
 */
package com.dorbevan.model;

import com.dorbevan.model.v3.MixSetBase;
import com.dorbevan.model.v3.Timeline;
import com.dorbevan.model.v3.UserBase;

import java.util.HashMap;
import java.util.List;

public class User extends UserBase {
	private static final long serialVersionUID = -5258993867879686552L;

	public String user_token;

	public String bio;
	public String location;
	
	public Users followers;
	public Users following;

	public int follows_count;
	public int followers_count;
	public int public_mixes_count;
	public int liked_mixes_count;
	
	public List<MixSetBase> collections;

	public HashMap<String, String> targeting_params;

	public TrackingSettings tracking_settings;
	
	public Timeline timeline;

	public String state;

	public boolean stopLoadingFollowers;
	public boolean stopLoadingFollowing;

	public boolean subscribed;

	public ConnectedFacebookUser connected_facebook_user;

	public boolean mobile_safe_browse;

	/**
	 * Lazily creates an empty ConnectedFacebookUser on first access and stores it in the field.
	 * Callers therefore get a non-null object, and the same instance is returned on later calls.
	 */
	public ConnectedFacebookUser getConnectedFacebookUser() {
           if( connected_facebook_user == null){
               connected_facebook_user = new ConnectedFacebookUser();
           }
		return connected_facebook_user;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || !(object instanceof User)) {
			return false;
		}
		User dorbevanUser = (User) object;
		// Two users match only when both id and login agree; a null login matches only another
		// null login.
		return id == dorbevanUser.id
				&& (login != null ? login.equals(dorbevanUser.login) : dorbevanUser.login == null);
	}

	@Override
	public int hashCode() {
		// Mixes id and login the same way equals compares them, with null login as 0, so equal
		// users share a hash.
		int result = id;
		result = 31 * result + (login != null ? login.hashCode() : 0);
		return result;
	}
}

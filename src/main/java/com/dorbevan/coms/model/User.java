/*
 * Full user profile decoded from API data, adding personal details, counts, collections, social
 * lists and settings to the base identity fields. Identity is only id plus login: equals and
 * hashCode ignore every other field, so two copies with different profile data still compare
 * equal.
 */
package com.dorbevan.coms.model;

import com.dorbevan.coms.model.v3.MixSetBase;
import com.dorbevan.coms.model.v3.Timeline;
import com.dorbevan.coms.model.v3.UserBase;

import java.util.HashMap;
import java.util.List;

public class User extends UserBase {
  private static final long serialVersionUID = -5258993867879686552L;
  public static final String DESIGNATION_STAFF = "staff";

  public String dob_year;
  public String gender;
  public String website;
  public String location;
  public String bio;
  public String city;
  public String state;
  public String country;
  public String neighborhood;
  public String zip_code;
  public boolean subscribed;
  public boolean mobile_safe_browse;
  public HashMap<String, String> targeting_params;
  public String user_token;
  public List<MixSetBase> collections;
  public int public_mixes_count;
  public int liked_mixes_count;
  public Timeline timeline;
  public TrackingSettings tracking_settings;
  public ConnectedFacebookUser connected_facebook_user;

  public Users followers;
  public Users following;

  public int follows_count;
  public int followers_count;

  public String designation;

  public boolean stopLoadingFollowers;
  public boolean stopLoadingFollowing;

  /**
   * Creates and stores an empty ConnectedFacebookUser on the first call, so this getter never
   * returns null and later calls return the same instance.
   */
  public ConnectedFacebookUser getConnectedFacebookUser() {
    if(connected_facebook_user == null){
      connected_facebook_user = new ConnectedFacebookUser();
    }
    return connected_facebook_user;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || !(o instanceof User)) return false;

    User user = (User) o;

    if (id != user.id) return false;
    if (login != null ? !login.equals(user.login) : user.login != null) return false;

    return true;
  }

  /**
   * Combines id and login with multiplier 31, matching the two fields equals compares; a null
   * login contributes 0.
   */
  @Override public int hashCode() {
    int result = id;
    result = 31 * result + (login != null ? login.hashCode() : 0);
    return result;
  }

  /**
   * The constant is on the left, so a null designation yields false instead of throwing.
   */
  public boolean isStaff() {
    return DESIGNATION_STAFF.equals(designation);
  }
}

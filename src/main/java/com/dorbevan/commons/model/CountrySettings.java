/*
 * A country code and four boolean flags for quota, signup and playback rules; flags that are never
 * set read false.
 */
package com.dorbevan.commons.model;

public class CountrySettings extends BaseModelObject {

    public String country_code;

	public boolean enforce_listening_quota;

	public boolean signup_required;

	public boolean display_listening_quota;

    public boolean interrupted_playback;


}

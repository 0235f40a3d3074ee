/*
 * Carries the player state for a set, together with skip timing and the listening quota.
 */
package com.dorbevan.commons.model;

public class MusicPlayerResponse extends APIResponseObject {

	private static final long serialVersionUID = 2274372045067717375L;

	public int skip_allowed_in_seconds;
	public ListeningQuota listening_quota;

	public Player set;
}

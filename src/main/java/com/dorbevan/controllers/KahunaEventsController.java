/*
 * Sends one of three fixed event names to the analytics SDK singleton per method call and keeps no
 * state.
 */
package com.dorbevan.controllers;

import com.kahuna.sdk.Kahuna;

public class KahunaEventsController {
	private static final String PLAY_A_MIX_EVENT = "Mix Start";
	private static final String LIKE_A_MIX_EVENT = "Mix Like";
	private static final String FAV_A_TRACK = "Favorite Track";

	public void playMix() {
		Kahuna.getInstance().trackEvent(PLAY_A_MIX_EVENT);
	}

	public void likeMix() {
		Kahuna.getInstance().trackEvent(LIKE_A_MIX_EVENT);
	}

	public void favTrack() {
		Kahuna.getInstance().trackEvent(FAV_A_TRACK);
	}

}

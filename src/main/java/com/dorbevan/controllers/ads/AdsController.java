/*
 * Decides where ads go in the mix list and when interstitial and video ads may be shown. Remote
 * settings read once in the constructor set the ad spacing, the interstitial gap and the video ad
 * share; isAdEnabled gates every ad path. fillAd and getListSizeWithAds interleave ad slots
 * through isAd, so both agree on the layout. The last interstitial time is kept in default
 * SharedPreferences, so the gap holds across restarts.
 */
package com.dorbevan.controllers.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dorbevan.Config;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.controllers.BaseDataController;
import com.dorbevan.model.ApplicationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;

public class AdsController extends BaseDataController {

	private static final String LAST_INTERSTITIAL_TIME = "last_interstitial_time";

	private final SharedPreferences sharedPreferences;
	/**
	 * display ad every X mixes
	 */
	private int adFrequency = 4;
	/**
	 * Minimum minutes between interstitials; the constructor converts remote seconds, e.g. 150
	 * seconds becomes 150 / 60 = 2 minutes, and anything under 60 seconds becomes 1.
	 */
	private int interstitialFrequency = 60;
	/**
	 * Share of video ads from 0 to 1, e.g. a remote value of 25 gives 0.25; if remote settings
	 * exist but give no value, it is 0.
	 */
	private float videoAdPercent = 1.0f;
	private DateTime lastInterstitialWasShownAt;

	public AdsController(Context context) {
		super(context);
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if(mApp.getAppData().getApplicationRemoteSettings() != null && mApp.getAppData().getApplicationRemoteSettings().mix_set_ad_period > 1) {
			this.adFrequency = mApp.getAppData().getApplicationRemoteSettings().mix_set_ad_period;
		}

		if(mApp.getAppData().getApplicationRemoteSettings() != null && mApp.getAppData().getApplicationRemoteSettings().seconds_between_interstitials > 0) {
			this.interstitialFrequency = Math.max(60, mApp.getAppData().getApplicationRemoteSettings().seconds_between_interstitials)/60;
		}

		if(mApp.getAppData().getApplicationRemoteSettings() != null) {
			if(mApp.getAppData().getApplicationRemoteSettings().admarvel_video_ad_percent != null) {
				this.videoAdPercent = mApp.getAppData().getApplicationRemoteSettings().admarvel_video_ad_percent.intValue()/100f;
			} else {
				this.videoAdPercent = 0f;
			}
		}

		// With nothing stored the default 0 gives the 1970 epoch, so the first interstitial check
		// passes.
		this.lastInterstitialWasShownAt = new DateTime(sharedPreferences.getLong(LAST_INTERSTITIAL_TIME, 0), DateTimeZone.UTC);
	}

	@Override
	public void reset() {

	}

	@Override
	public void purge() {

	}

	/**
	 * Integer division by adFrequency - 1 counts the ad slots before a mix index, e.g. index 6 at
	 * frequency 4 gives 6 / 3 = 2.
	 */
	public int getAdOffset(int position) {
		if (position <= 0 ) {
			return 0;
		}
		int adOffset = (int) Math.floor(position / (adFrequency -1 ));
		if(adOffset < 0) {
			adOffset = 0;
		}
		return adOffset;
	}

	public int getListSizeWithAds(List<Mix> mixes) {
		if(mixes == null || mixes.size() == 0) return 0;
		if(!isAdEnabled()) return mixes.size();
		// One ad slot after every adFrequency-1 mixes, none trailing, e.g. 7 mixes at frequency 4 gives 9.
		return mixes.size() + (mixes.size() - 1) / (adFrequency - 1);
	}

	public boolean isAd(int realPosition) {
		if (!isAdEnabled()) {
			return false;
		}
		// Every adFrequency-th slot is an ad, e.g. indices 3, 7, 11 at frequency 4.
		return (realPosition+1) % adFrequency == 0&& realPosition > 0;
	}

	public boolean isAdEnabled() {
		// DISABLE_ADS is checked before IS_DEVELOPMENT, so it wins even in development builds.
		if(Config.currentConfiguration.DISABLE_ADS) return false;
		if(Config.currentConfiguration.IS_DEVELOPMENT) return true;

		ApplicationData data = mApp.getAppData();
		boolean enabledByRemote = true;
		// Missing remote settings count as enabled, and a missing user counts as not subscribed.
		if(data.getApplicationRemoteSettings() != null) {
			if(!data.getApplicationRemoteSettings().enable_ads) {
				enabledByRemote = false;
			}
		}
		boolean notRegistered = data.currentUser == null ? true : !data.currentUser.subscribed;
		return (notRegistered) && enabledByRemote;
	}

	public boolean canShowInterstitial() {
		if(isAdEnabled()) {
			if(lastInterstitialWasShownAt == null) {
				return true;
			}
			// The gap must strictly exceed interstitialFrequency minutes; exactly equal still
			// blocks.
			return Minutes.minutesBetween(lastInterstitialWasShownAt, new DateTime()).getMinutes() > interstitialFrequency;
		}
		return false;
	}

	public void interstitialHasBeenShown() {
		lastInterstitialWasShownAt = new DateTime(DateTimeZone.UTC);
		sharedPreferences.edit().putLong(LAST_INTERSTITIAL_TIME, lastInterstitialWasShownAt.getMillis()).apply();
	}

	/**
	 * Extra params are added second, so they overwrite a site/mix param with the same key.
	 */
	public Bundle getTargetingParams(HashMap<String, String> mSitesMixParams, HashMap<String, String> mExtraParams) {
		Bundle params = new Bundle();
		if(mSitesMixParams != null) {
			for (Map.Entry<String, String> entry : mSitesMixParams.entrySet()) {
				params.putString(entry.getKey(), entry.getValue());
			}
		}

		if(mExtraParams != null) {
			for (Map.Entry<String, String> entry : mExtraParams.entrySet()) {
				params.putString(entry.getKey(), entry.getValue());
			}
		}
		return params;
	}

	/**
	 * The index i only advances when a mix is placed, so an ad slot never consumes a mix; the loop
	 * stops at the last mix, leaving no trailing ad, e.g. 7 mixes at frequency 4 give 9 rows.
	 */
	public List<MixAd> fillAd(List<Mix> mMixes) {
		final List<MixAd> realMixes = new ArrayList<>();
		if(mMixes != null && mMixes.size() != 0) {
			for (int i = 0; i < mMixes.size();) {
				if (isAd(realMixes.size())) {
					MixAd mixAd = new MixAd(null, true, -1);
					realMixes.add(mixAd);
				} else {
					MixAd mixAd = new MixAd(mMixes.get(i), false, i);
					realMixes.add(mixAd);
					i++;
				}
			}
		}
		return realMixes;
	}

	/**
	 * Wraps every mix as a non-ad row with its own index, ignoring whether ads are enabled.
	 */
	public List<MixAd> fillAdFake(List<Mix> mMixes) {
		final List<MixAd> realMixes = new ArrayList<>();
		if (mMixes != null && mMixes.size() != 0) {
			for (int i = 0; i < mMixes.size(); i++) {
				MixAd mixAd = new MixAd(mMixes.get(i), false, i);
				realMixes.add(mixAd);
			}
		}
		return realMixes;
	}

	public float getVideoAdPercent() {
		return videoAdPercent;
	}

	public void disableVideoAds() {
		// Only the in-memory value changes; a new controller rereads the remote setting.
		videoAdPercent = 0f;
	}
}

/*
 * Parses a pipe-separated settings string and configures the AdColony SDK with the app id, the
 * zone ids and version/store metadata. It then records the outcome in static fields of
 * AdMarvelAdColonyAdapter that the adapter shares. The adapter itself is registered as the
 * ad-availability listener before configure is called.
 */
package com.admarvel.android.admarveladcolonyadapter;

import android.app.Activity;

import com.admarvel.android.util.Logging;
import com.jirbo.adcolony.AdColony;

class AdColonyInitRunnable implements Runnable {
	final String settings;
	final Activity activity;
	final boolean testMode;
	final AdMarvelAdColonyAdapter adapter;

	AdColonyInitRunnable(AdMarvelAdColonyAdapter adapter,
			String settings, Activity activity, boolean testMode) {
		this.adapter = adapter;
		this.settings = settings;
		this.activity = activity;
		this.testMode = testMode;
	}

	@Override
	public void run() {
		// settings: appVersion|appId|zoneId[|zoneId...]
		String[] params = settings.split("\\|");

		// Needs at least a version, an app id and one zone id; with fewer fields nothing is
		// configured and no static state changes.
		if (params.length > 2) {

			String appVersion = adapter.getClientAppVersion(activity);

			// The client's own app version takes precedence, and the literal string "null" is
			// treated as absent.
			if (appVersion == null || "null".equalsIgnoreCase(appVersion)) {
				appVersion = params[0];
			}

			String appID = params[1];
			String zoneID = params[2];

			// Extra fields are appended as zones, so "1.0|app|z1|z2|z3" gives "z1,z2,z3", which is
			// split back into three ids below.
			if (params.length > 3) {
				for (int i = 3; i < params.length; i++) {
					zoneID = zoneID.concat("," + params[i]);
				}
			}

			String[] zoneIDs = zoneID.split(",");

			// For "2.1;amazon:YES" the version option is enabled, the version becomes "2.1" and
			// the store "amazon"; without a ";" the store defaults to google.
			String[] finalAppVersionArray = appVersion.split(":");

			if (finalAppVersionArray.length > 1
					&& finalAppVersionArray[1].trim().equalsIgnoreCase("YES"))
				AdMarvelAdColonyAdapter.versionOptionEnabled = true;

			// set AdColony Ad Availability Listener
			AdColony.addAdAvailabilityListener(adapter);

			String s;
			String[] storeSplit = finalAppVersionArray[0].split(";");
			String store;
			if (storeSplit.length != 1) {
				s = storeSplit[0];
				store = storeSplit[1];
			} else {
				s = storeSplit[0];
				store = "google";
			}

			String metaData = "version:" + s + "," + "store:" + store;

			// initialise AdColony
			AdColony.configure(activity, metaData, appID, zoneIDs);

			Logging.log("Initializing AdColony: " + metaData + "; appId: "
					+ appID + "; zoneId: " + zoneID);

			if (testMode) {
				AdMarvelAdColonyAdapter.initializedInTestMode = true;
				AdMarvelAdColonyAdapter.initializedInLiveMode = false;
			} else {
				AdMarvelAdColonyAdapter.initializedInTestMode = false;
				AdMarvelAdColonyAdapter.initializedInLiveMode = true;
			}

			AdMarvelAdColonyAdapter.initTime = System.currentTimeMillis();
			AdMarvelAdColonyAdapter.zoneIds = zoneID;
		}
	}
}

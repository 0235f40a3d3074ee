/*
 * Reports a native ad request's result to the listener and then logs which case ran. On success it
 * hands over the ad; on failure it reports error 205 with its reason from AdMarvelUtils.
 */
package com.admarvel.android.admarveladcolonyadapter;

import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.admarvel.android.util.Logging;

class NativeAdResultRunnable implements Runnable {
	final boolean success;
	final AdMarvelAdapterListener listener;
	final AdMarvelNativeAd nativeAd;
	final AdMarvelAdColonyAdapter adapter;

	NativeAdResultRunnable(AdMarvelAdColonyAdapter adapter,
			boolean success,
			AdMarvelAdapterListener listener, AdMarvelNativeAd nativeAd) {
		this.adapter = adapter;
		this.success = success;
		this.listener = listener;
		this.nativeAd = nativeAd;
	}

	@Override
	public void run() {
		String logV = "";
		if (success && listener != null) {
			listener.onReceiveNativeAd(nativeAd);
			logV = "Adcolony SDK : onNativeRequestSucceeded";
		} else if (!success) {
			// A failure with no listener is only logged.
			if (listener != null) {
				listener.onFailedToReceiveAd(205,
						AdMarvelUtils
								.getErrorReason(205));
				logV = "Adcolony SDK : onNativeRequestSucceeded - Error Parsing";
			} else {
				logV = "Adcolony SDK : onNativeRequestSucceeded No listenr found";
			}
		} else {
			// Reached only when success is true but the listener is null, so no callback is made
			// and the ad is dropped with just a log.
			logV = "Adcolony SDK : onNativeRequestSucceeded No listenr found";
		}
		Logging.log(logV);
	}
}

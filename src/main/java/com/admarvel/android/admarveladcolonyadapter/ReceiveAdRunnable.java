/*
 * Notifies the listener that an ad was received, and does nothing when no listener was given.
 */
package com.admarvel.android.admarveladcolonyadapter;

import com.admarvel.android.ads.AdMarvelAdapterListener;

class ReceiveAdRunnable implements Runnable {
	final AdMarvelAdapterListener listener;
	final AdMarvelAdColonyAdapter adapter;

	ReceiveAdRunnable(AdMarvelAdColonyAdapter adapter,
			AdMarvelAdapterListener listener) {

		this.adapter = adapter;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (listener != null) {
			listener.onReceiveAd();
		}
	}
}

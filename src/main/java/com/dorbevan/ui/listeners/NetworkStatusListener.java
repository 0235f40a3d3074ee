/*
 * Network callbacks: up, with its NetworkInfo, or down.
 */
package com.dorbevan.ui.listeners;

import android.net.NetworkInfo;

public interface NetworkStatusListener {
	public void onNetworkIsOK(NetworkInfo info);
	public void onNetworkIsDown();
}

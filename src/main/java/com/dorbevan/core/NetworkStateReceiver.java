/*
 * Watches Android connectivity broadcasts and tells listeners whether the network is down or
 * connected. register and unregister attach the receiver to the application context, guarded by a
 * flag so that repeated calls do nothing. onReceive decides from the broadcast's no-connectivity
 * extra or, failing that, from the active network. Listeners are kept in a plain list without
 * nulls or duplicates.
 */
package com.dorbevan.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.ui.listeners.NetworkStatusListener;

import java.util.ArrayList;

public class NetworkStateReceiver extends BroadcastReceiver {

    private ArrayList<NetworkStatusListener> mListeners;

    private final IntentFilter mIntentFilter;
    private final DorbevanApp mApp;

    private boolean mIsRegistered;

    public NetworkStateReceiver(@NonNull Context context) {
        mListeners = new ArrayList<NetworkStatusListener>();
        // Registration goes through the application context rather than the context passed in.
        mApp = (DorbevanApp) context.getApplicationContext();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mListeners = new ArrayList<NetworkStatusListener>();
    }

    public void add(NetworkStatusListener listener) {
        // contains compares with equals, so an equal listener added twice is kept only once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
            
        }
    }

    public void remove(NetworkStatusListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public void register() {
        try {
            if (!mIsRegistered) {
                mApp.registerReceiver(this, mIntentFilter);
                mIsRegistered = true;
            }
        } catch (Exception e) {
            // Failures from registerReceiver are printed and swallowed, and the flag stays false,
            // so a later call tries again.
            e.printStackTrace();
        }
    }

    public void unregister() {
        try {
            if (mIsRegistered) {
                // Cleared before unregisterReceiver, so if that call throws, the flag still reads
                // unregistered.
                mIsRegistered = false;
                mApp.unregisterReceiver(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyNetworkDown() {
        for (NetworkStatusListener listener : mListeners) {
            listener.onNetworkIsDown();
        }
    }

    private void notifyNetworkIsOK(NetworkInfo networkInfo) {
        for (NetworkStatusListener listener : mListeners) {
            listener.onNetworkIsOK(networkInfo);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An explicit no-connectivity extra decides at once; otherwise the active network is
        // queried, and a missing or unconnected one also counts as down.
        if (intent.getExtras() != null && intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            notifyNetworkDown();
        } else {
            NetworkInfo networkInfo = getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                notifyNetworkIsOK(networkInfo);
            } else {
                notifyNetworkDown();
            }
        }
    }

    /**
     * Queries ConnectivityManager afresh on each call and returns null when there is no active
     * network.
     */
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }
}

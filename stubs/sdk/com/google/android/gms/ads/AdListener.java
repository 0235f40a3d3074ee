// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdListener
// (play-services-ads). The served 8.4.0 cannot load beside the 17.x Play-services basement that
// Cast needs, and the served 19.0.1 never answers a request without Play services on the device.
// There is no ad server here: the only call an ad view or interstitial makes is
// onAdFailedToLoad(ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}

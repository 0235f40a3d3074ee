// Stand-in for the Google Mobile Ads SDK's
// com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener (play-services-ads).
// The served 8.4.0 cannot load beside the 17.x Play-services basement that Cast needs, and the
// served 19.0.1 never answers a request without Play services on the device. There is no ad server
// here: how a custom banner adapter reports back.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();
}

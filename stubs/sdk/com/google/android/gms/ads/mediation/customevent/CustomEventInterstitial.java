// Stand-in for the Google Mobile Ads SDK's
// com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial (play-services-ads). The
// served 8.4.0 cannot load beside the 17.x Play-services basement that Cast needs, and the served
// 19.0.1 never answers a request without Play services on the device. There is no ad server here:
// an interstitial a custom event adapter would fetch; no request reaches an adapter here.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial extends CustomEvent {
    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
                               MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    void showInterstitial();
}

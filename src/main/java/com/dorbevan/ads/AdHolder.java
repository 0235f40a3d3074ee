/*
 * Immutable pair of a received AdMarvel ad and the network that served it, held by the
 * interstitial adapter until displayInterstitial needs both.
 */
package com.dorbevan.ads;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelUtils;

final class AdHolder {

    private final AdMarvelAd mAd;
    private final AdMarvelUtils.SDKAdNetwork mNetwork;

    AdHolder(AdMarvelAd ad, AdMarvelUtils.SDKAdNetwork network) {
        mAd = ad;
        mNetwork = network;
    }

    final AdMarvelAd getAd() {
        return mAd;
    }

    final AdMarvelUtils.SDKAdNetwork getNetwork() {
        return mNetwork;
    }

}

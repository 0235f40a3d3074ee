// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdsLoader (not served).
package com.google.ads.interactivemedia.v3.api;

/**
 * A subset of IMA's AdsLoader calls.
 */
public interface AdsLoader {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdsLoadedListener(AdsLoadedListener listener);

    void requestAds(AdsRequest request);

    interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}

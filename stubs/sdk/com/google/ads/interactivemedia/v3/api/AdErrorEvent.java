// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdErrorEvent (not served).
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    AdError getError();

    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}

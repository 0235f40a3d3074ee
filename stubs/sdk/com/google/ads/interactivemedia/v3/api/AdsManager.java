// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdsManager (not served): plays
// the ads of a loaded response. No ad response is ever loaded here, so none exists.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void destroy();
}

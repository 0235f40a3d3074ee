// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdEvent (not served). Ad events
// come from an AdsManager, and none is ever loaded here.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, CLICKED, ALL_ADS_COMPLETED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}

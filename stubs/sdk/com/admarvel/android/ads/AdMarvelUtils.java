// Stand-in for the AdMarvel SDK's com.admarvel.android.ads.AdMarvelUtils (the SDK is not served):
// initialize/uninitialize keep the publisher ids in memory; there is no ad server, so every request
// made through the SDK ends in NO_AD_FOUND.
package com.admarvel.android.ads;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AdMarvelUtils {

    /** The ad network an ad came from; only AdMarvel's own network is reachable here. */
    public enum SDKAdNetwork {
        ADMARVEL
    }

    /** Why a request got no ad, with the code the SDK hands to the failure callbacks. */
    public enum ErrorReason {
        NO_AD_FOUND(205);

        private final int mCode;

        ErrorReason(int code) {
            mCode = code;
        }

        int getCode() {
            return mCode;
        }
    }

    private static final Map<SDKAdNetwork, String> sPublisherIds = new HashMap<>();
    private static boolean sInitialized;

    private AdMarvelUtils() {
    }

    public static synchronized void initialize(Activity activity, Map<SDKAdNetwork, String> publisherIds) {
        sPublisherIds.clear();
        if (publisherIds != null) {
            sPublisherIds.putAll(publisherIds);
        }
        sInitialized = true;
    }

    public static synchronized void uninitialize(Activity activity) {
        sPublisherIds.clear();
        sInitialized = false;
    }
}

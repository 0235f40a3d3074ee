// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdRequest
// (play-services-ads). The served 8.4.0 cannot load beside the 17.x Play-services basement that
// Cast needs, and the served 19.0.1 never answers a request without Play services on the device.
// There is no ad server here: the extras are kept with the request and nothing is sent anywhere.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {
    /** The ad server answered but had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> mExtras;

    private AdRequest(Builder builder) {
        mExtras = new HashMap<>(builder.mExtras);
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> mExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            mExtras.put(adapterClass, networkExtras);
            return this;
        }

        public Builder addCustomEventExtrasBundle(Class<?> customEventClass, Bundle customEventExtras) {
            mExtras.put(customEventClass, customEventExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}

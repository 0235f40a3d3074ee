// Stand-in for the Google Mobile Ads SDK's
// com.google.android.gms.ads.doubleclick.PublisherAdRequest (play-services-ads). The served 8.4.0
// cannot load beside the 17.x Play-services basement that Cast needs, and the served 19.0.1 never
// answers a request without Play services on the device. There is no ad server here: the extras are
// kept with the request and nothing is sent anywhere.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PublisherAdRequest {
    private final Map<Class<?>, Bundle> mExtras;
    private final List<AdMobExtras> mNetworkExtras;

    private PublisherAdRequest(Builder builder) {
        mExtras = new HashMap<>(builder.mExtras);
        mNetworkExtras = new ArrayList<>(builder.mNetworkExtras);
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> mExtras = new HashMap<>();
        private final List<AdMobExtras> mNetworkExtras = new ArrayList<>();

        public Builder addNetworkExtras(AdMobExtras networkExtras) {
            mNetworkExtras.add(networkExtras);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            mExtras.put(adapterClass, networkExtras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}

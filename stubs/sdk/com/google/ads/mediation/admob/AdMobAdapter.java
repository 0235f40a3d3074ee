// Stand-in for the Google Mobile Ads SDK's com.google.ads.mediation.admob.AdMobAdapter
// (play-services-ads). The served 8.4.0 cannot load beside the 17.x Play-services basement that
// Cast needs, and the served 19.0.1 never answers a request without Play services on the device.
// There is no ad server here: the class only keys a request's AdMob extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}

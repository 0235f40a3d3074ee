// Stand-in for the Google Mobile Ads SDK's
// com.google.android.gms.ads.mediation.customevent.CustomEventAdapter (play-services-ads). The
// served 8.4.0 cannot load beside the 17.x Play-services basement that Cast needs, and the served
// 19.0.1 never answers a request without Play services on the device. There is no ad server here:
// the class only keys a request's custom-event extras.
package com.google.android.gms.ads.mediation.customevent;

public final class CustomEventAdapter {
    private CustomEventAdapter() {
    }
}

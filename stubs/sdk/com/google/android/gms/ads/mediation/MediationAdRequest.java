// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.mediation.MediationAdRequest
// (play-services-ads). The served 8.4.0 cannot load beside the 17.x Play-services basement that
// Cast needs, and the served 19.0.1 never answers a request without Play services on the device.
// There is no ad server here: the targeting a mediation adapter is handed; no request ever reaches
// an adapter here.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}

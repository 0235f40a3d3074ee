// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.mediation.admob.AdMobExtras
// (play-services-ads). The served 8.4.0 cannot load beside the 17.x Play-services basement that
// Cast needs, and the served 19.0.1 never answers a request without Play services on the device.
// There is no ad server here: the extra targeting of an AdMob request, kept with it.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {
    private final Bundle mExtras;

    public AdMobExtras(Bundle extras) {
        mExtras = extras == null ? new Bundle() : new Bundle(extras);
    }
}

// Stand-in for the AdMarvel SDK's com.admarvel.android.ads.AdMarvelVideoActivity (not served): the
// screen the SDK plays a video interstitial in. No ad is received here, so it is never launched.
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelVideoActivity extends Activity {
}

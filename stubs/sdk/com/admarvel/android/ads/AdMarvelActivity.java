// Stand-in for the AdMarvel SDK's com.admarvel.android.ads.AdMarvelActivity (not served): the screen
// the SDK shows a static interstitial in. No ad is received here, so it is never launched.
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelActivity extends Activity {
}

// Stand-in for the AdMarvel SDK's com.admarvel.android.ads.AdMarvelAd (not served): a received ad.
// No ad is ever received here, so none is made.
package com.admarvel.android.ads;

public class AdMarvelAd {
    AdMarvelAd() {
    }
}

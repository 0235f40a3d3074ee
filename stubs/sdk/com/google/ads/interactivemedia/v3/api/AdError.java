// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdError (the pre-AdMediaInfo IMA
// is not served): why an ad request or ad failed.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}

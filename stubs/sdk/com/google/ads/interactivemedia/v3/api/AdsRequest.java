// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdsRequest (not served): the ad
// tag to ask and where its ads would be shown.
package com.google.ads.interactivemedia.v3.api;

public interface AdsRequest {
    void setAdTagUrl(String adTagUrl);

    void setAdDisplayContainer(AdDisplayContainer container);
}

// Stand-in for the AdMarvel SDK's com.admarvel.android.ads.AdMarvelInterstitialAds (not served): a
// request is answered on the main thread with onRequestInterstitialAd and then
// onFailedToReceiveInterstitialAd (NO_AD_FOUND); nothing is ever displayed.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class AdMarvelInterstitialAds {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdMarvelInterstitialAdListener mListener;

    public interface AdMarvelInterstitialAdListener {
        void onRequestInterstitialAd(AdMarvelInterstitialAds ads);

        void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads, AdMarvelAd ad);

        void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads,
                                             int errorCode, AdMarvelUtils.ErrorReason errorReason);

        void onCloseInterstitialAd(AdMarvelInterstitialAds ads);

        void onAdmarvelActivityLaunched(AdMarvelActivity activity, AdMarvelInterstitialAds ads);

        void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity, AdMarvelInterstitialAds ads);

        void onClickInterstitialAd(String clickUrl, AdMarvelInterstitialAds ads);

        void onInterstitialDisplayed(AdMarvelInterstitialAds ads);
    }

    /** The colours style the SDK's own interstitial chrome, which is never shown here. */
    public AdMarvelInterstitialAds(Context context, int backgroundColor, int textBackgroundColor,
                                   int textFontColor, int textBorderColor) {
    }

    public void setListener(AdMarvelInterstitialAdListener listener) {
        mListener = listener;
    }

    public void requestNewInterstitialAd(Context context, Map<String, Object> targetParams,
                                         String partnerId, String siteId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdMarvelInterstitialAdListener listener = mListener;
                if (listener == null) {
                    return;
                }
                listener.onRequestInterstitialAd(AdMarvelInterstitialAds.this);
                AdMarvelUtils.ErrorReason reason = AdMarvelUtils.ErrorReason.NO_AD_FOUND;
                listener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL,
                        AdMarvelInterstitialAds.this, reason.getCode(), reason);
            }
        });
    }

    /** Shows a received ad; none is ever received here, so nothing is shown. */
    public boolean displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork network, AdMarvelAd ad) {
        return false;
    }
}

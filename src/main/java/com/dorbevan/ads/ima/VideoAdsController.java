package com.dorbevan.ads.ima;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorbevan.Config;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import timber.log.Timber;

/**
 * Requests IMA video ads for the ad tag of the current environment's ad config
 * (google_video_ad_unit). The loader's listeners, set by the caller, get the result.
 */
public class VideoAdsController {

    private static VideoAdsController sInstance;

    private final ImaSdkFactory mSdkFactory;

    private VideoAdsController() {
        mSdkFactory = ImaSdkFactory.getInstance();
    }

    public static synchronized VideoAdsController getInstance() {
        if (sInstance == null) {
            sInstance = new VideoAdsController();
        }
        return sInstance;
    }

    /**
     * The ad plays in the given player, with the SDK's own controls drawn in adUiContainer. Without
     * an ad tag for this environment nothing is requested.
     */
    public void requestAds(AdsLoader adsLoader, VideoAdPlayer player, ViewGroup adUiContainer) {
        String adTagUrl = Config.currentConfiguration.AD_CONFIG.google_video_ad_unit;
        if (TextUtils.isEmpty(adTagUrl)) {
            Timber.d("No video ad tag configured; no IMA request");
            return;
        }
        AdDisplayContainer container = mSdkFactory.createAdDisplayContainer();
        container.setPlayer(player);
        container.setAdContainer(adUiContainer);

        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(container);
        adsLoader.requestAds(request);
    }
}

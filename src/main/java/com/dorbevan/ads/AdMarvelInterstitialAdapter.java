/*
 * Serves Google mediation interstitial requests through AdMarvel. requestInterstitialAd randomly
 * picks a video or static site id, weighted by the app's video ad percentage, and asks AdMarvel
 * for an ad. The inner listener keeps the returned ad and network in an AdHolder and reports each
 * outcome to the mediation listener. showInterstitial can display only after that listener has
 * stored an ad. The listener also records the AdMarvel activities it launches so a close or click
 * can finish them, and it halts app playback when an ad requested from the video site launches.
 */
package com.dorbevan.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.dorbevan.Config;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.enums.Environment;
import com.dorbevan.util.Utils;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.lang.ref.WeakReference;
import java.util.Random;

import timber.log.Timber;

public class AdMarvelInterstitialAdapter implements CustomEventInterstitial {

    /**
     * Static, so one generator is shared by every adapter instance.
     */
    private static final Random sRandom = new Random();

    private AdMarvelInterstitialAds mAd;
    private CustomEventInterstitialListener mCustomEventListener;
    /**
     * Weak, so a pending ad does not keep the requesting activity alive.
     */
    private WeakReference<Activity> mWeakActivity;
    /**
     * Null until onReceiveInterstitialAd runs.
     */
    private AdHolder adHolder;

    /**
     * Records which site id was requested, not which kind of activity later launches.
     */
    private boolean isVideo;
    private DorbevanApp app;

    private AdMarvelActivity mAdMarvelActivity;
    private AdMarvelVideoActivity mAdMarvelVideoActivity;

    @Override
    public void requestInterstitialAd(
        final Context context, final CustomEventInterstitialListener customEventInterstitialListener,
        final String ignore, final MediationAdRequest mediationAdRequest, final Bundle bundle) {
        // The casts require an Activity context whose application is an DorbevanApp; any other
        // context throws here.
        app = (DorbevanApp) context.getApplicationContext();
        mWeakActivity = new WeakReference<>((Activity) context);
        // The ad object is built on the application context; the activity is used only for the
        // request and for display.
        mAd = new AdMarvelInterstitialAds(app, Color.DKGRAY, Color.DKGRAY, Color.WHITE, Color.TRANSPARENT);

        mAd.setListener(new AdMarvelInterstitialListener());
        mCustomEventListener = customEventInterstitialListener;

        final Environment.AdConfig adConfig = Config.currentConfiguration.AD_CONFIG;

        final String adUnit;
        // nextFloat returns a value in [0, 1). With a video percentage of 0.3, a draw of 0.25
        // picks video and a draw of 0.7 picks static; a value of 1 or more always picks video.
        if (sRandom.nextFloat() <= app.getAdsController().getVideoAdPercent()) {
            adUnit = adConfig.admarvel_site_id_video;
            Timber.i("%%%%%%%%%%%%%%%%%% Video Ad Requested");
            isVideo = true;
        } else {
            adUnit = adConfig.admarvel_site_id_interstitial;
            Timber.i("%%%%%%%%%%%%%%%%%% Static Ad Requested");
            isVideo = false;
        }

        mAd.requestNewInterstitialAd(context, Utils.getAdMarvelTargetingParams(context), adConfig.admarvel_partner_id,
            adUnit);
    }

    @Override public void showInterstitial() {
        // If the activity has been collected, null is passed to displayInterstitial.
        Activity activity = mWeakActivity != null ? mWeakActivity.get() : null;
        // Without a received ad, calling show does nothing.
        if (adHolder != null) {
            mAd.displayInterstitial(activity, adHolder.getNetwork(), adHolder.getAd());
        }
    }

    @Override public void onDestroy() {
    }

    /**
     * Finishes each recorded AdMarvel activity unless it is already finishing, then clears the
     * reference so a later call skips it.
     */
    private void finishAdActivities() {
        if (mAdMarvelActivity != null) {
            if (!mAdMarvelActivity.isFinishing())
                mAdMarvelActivity.finish();
            mAdMarvelActivity = null;
        }
        if (mAdMarvelVideoActivity != null) {
            if (!mAdMarvelVideoActivity.isFinishing())
                mAdMarvelVideoActivity.finish();
            mAdMarvelVideoActivity = null;
        }
    }

    private void setAdMarvelActivity(AdMarvelActivity adMarvelActivity) {
        mAdMarvelActivity = adMarvelActivity;
    }

    private void setAdMarvelVideoActivity(AdMarvelVideoActivity adMarvelVideoActivity) {
        mAdMarvelVideoActivity = adMarvelVideoActivity;
    }


    @Override public void onPause() {
    }

    @Override public void onResume() {
    }

    private class AdMarvelInterstitialListener implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener {
        @Override public void onRequestInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {

        }

        @Override public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
            AdMarvelInterstitialAds adMarvelInterstitialAds,
            AdMarvelAd ad) {
            // Replaces any earlier holder, so show always uses the most recently received ad.
            adHolder = new AdHolder(ad, sdkAdNetwork);
            mCustomEventListener.onAdLoaded();
        }

        @Override public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
            AdMarvelInterstitialAds adMarvelInterstitialAds,
            int errorCode,
            AdMarvelUtils.ErrorReason errorReason) {
            Timber.d("AdMarvel - failed to receive interstitial: %s", errorReason.toString());
            mCustomEventListener.onAdFailedToLoad(errorCode);
        }

        @Override public void onCloseInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {
            mCustomEventListener.onAdClosed();
            // The mediation listener hears of the close before the ad activities are finished.
            finishAdActivities();
        }

        @Override public void onAdmarvelActivityLaunched(AdMarvelActivity activity,
            AdMarvelInterstitialAds adMarvelInterstitialAds) {
            Timber.i("%%%%%%%%%%%%%%%%%% Static Ad Launched");
            setAdMarvelActivity(activity);

            // Keyed to the requested site, so playback is halted only for requests from the video
            // site.
            if (isVideo) {
                app.getPlaybackUIController().haltPlayback();
            }
        }

        @Override public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity,
            AdMarvelInterstitialAds adMarvelInterstitialAds) {
            Timber.i("%%%%%%%%%%%%%%%%%% Video Ad Launched");
            setAdMarvelVideoActivity(activity);

            if (isVideo) {
                app.getPlaybackUIController().haltPlayback();
            }
        }

        @Override public void onClickInterstitialAd(final String s, final AdMarvelInterstitialAds adMarvelInterstitialAds) {
            mCustomEventListener.onAdClicked();
            // A click also finishes the ad activities, after the click is reported.
            finishAdActivities();
        }

        @Override public void onInterstitialDisplayed(final AdMarvelInterstitialAds adMarvelInterstitialAds) {
            mCustomEventListener.onAdOpened();
        }
    }

}

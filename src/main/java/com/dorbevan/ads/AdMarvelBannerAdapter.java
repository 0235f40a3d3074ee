/*
 * Lets a Google mobile ads mediation custom event fetch a banner from AdMarvel. requestBannerAd
 * builds an AdMarvelView sized to the requested AdSize and attaches a listener that relays load,
 * failure, click, expand and close events to the mediation listener. It then requests an ad with
 * the site id chosen for that size from the build's ad configuration, plus targeting parameters
 * from Utils. The lifecycle methods reach the view only once a request has created it.
 */
package com.dorbevan.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.dorbevan.Config;
import com.dorbevan.enums.Environment;
import com.dorbevan.util.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.util.Map;

import timber.log.Timber;

public class AdMarvelBannerAdapter implements CustomEventBanner {

    private AdMarvelView mAdView;
    private CustomEventBannerListener mListener;
    private Context mContext;
    /**
     * Bound to the main looper, so click reports posted here run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override public void requestBannerAd(final Context context, final CustomEventBannerListener listener,
                                          final String serverParameter, final AdSize size, final MediationAdRequest mediationAdRequest,
                                          final Bundle customEventExtra) {
        // Kept so onPause and onResume can cast it to an Activity; a non-Activity context makes
        // those casts throw.
        mContext = context;
        mListener = listener;
        mAdView = new AdMarvelView(context);
        // The view is given the pixel size of the requested AdSize for this context.
        mAdView.setLayoutParams(new ViewGroup.LayoutParams(size.getWidthInPixels(context), size.getHeightInPixels(context)));

        mAdView.setListener(new AdMarvelView.AdMarvelViewListener() {
            @Override public void onRequestAd(final AdMarvelView adMarvelView) {

            }

            @Override public void onReceiveAd(final AdMarvelView adMarvelView) {
                // The AdMarvel view itself is handed over as the banner to display.
                mListener.onAdLoaded(adMarvelView);
            }

            @Override public void onFailedToReceiveAd(final AdMarvelView adMarvelView, final int errorCode, final AdMarvelUtils
                    .ErrorReason errorReason) {
                Timber.d("AdMarvel - failed to receive ad: %s", errorReason.toString());
                mListener.onAdFailedToLoad(errorCode);
            }

            @Override public void onClickAd(final AdMarvelView adMarvelView, final String s) {
                // Unlike the other events, clicks are posted to the main thread instead of being
                // reported directly.
                mHandler.post(new Runnable() {
                    @Override public void run() {
                        mListener.onAdClicked();
                    }
                });
            }

            @Override public void onExpand(final AdMarvelView adMarvelView) {
                mListener.onAdOpened();
            }

            @Override public void onClose(final AdMarvelView adMarvelView) {
                mListener.onAdClosed();
            }
        });

        final Environment.AdConfig adConfig = Config.currentConfiguration.AD_CONFIG;
        // The banner site id depends on the requested size, through the current environment's ad
        // configuration.
        final String adSiteId = adConfig.getBannerSiteId(size);

        final Map<String, Object> targetingParams = Utils.getAdMarvelTargetingParams(context);

        mAdView.requestNewAd(targetingParams, adConfig.admarvel_partner_id, adSiteId);
    }

    /**
     * Before requestBannerAd runs, mAdView is null and these lifecycle calls do nothing.
     */
    @Override public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override public void onPause() {
        if (mAdView != null) {
            mAdView.pause((Activity) mContext);
        }
    }

    @Override public void onResume() {
        if (mAdView != null) {
            mAdView.resume((Activity) mContext);
        }
    }

}

// Stand-in for the AdMarvel SDK's com.admarvel.android.ads.AdMarvelView (not served): a banner view.
// A request is answered on the main thread with onRequestAd and then onFailedToReceiveAd
// (NO_AD_FOUND); the view stays empty.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import java.util.Map;

public class AdMarvelView extends LinearLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdMarvelViewListener mListener;

    public interface AdMarvelViewListener {
        void onRequestAd(AdMarvelView adMarvelView);

        void onReceiveAd(AdMarvelView adMarvelView);

        void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, AdMarvelUtils.ErrorReason errorReason);

        void onClickAd(AdMarvelView adMarvelView, String clickUrl);

        void onExpand(AdMarvelView adMarvelView);

        void onClose(AdMarvelView adMarvelView);
    }

    public AdMarvelView(Context context) {
        super(context);
    }

    public void setListener(AdMarvelViewListener listener) {
        mListener = listener;
    }

    public void requestNewAd(Map<String, Object> targetParams, String partnerId, String siteId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdMarvelViewListener listener = mListener;
                if (listener == null) {
                    return;
                }
                listener.onRequestAd(AdMarvelView.this);
                AdMarvelUtils.ErrorReason reason = AdMarvelUtils.ErrorReason.NO_AD_FOUND;
                listener.onFailedToReceiveAd(AdMarvelView.this, reason.getCode(), reason);
            }
        });
    }

    /** Nothing is shown, so there is nothing to pause or resume. */
    public void pause(Activity activity) {
    }

    public void resume(Activity activity) {
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }
}

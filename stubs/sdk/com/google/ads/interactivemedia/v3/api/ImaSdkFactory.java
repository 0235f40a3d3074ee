// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.ImaSdkFactory (the pre-AdMediaInfo
// IMA is not served). There is no ad server here: every ad request is answered, on the main thread,
// with an AdErrorEvent saying no ad came back, as the real loader reports an empty VAST response.
// Nothing is ever loaded or played.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers every ad request with an AdErrorEvent posted to the main thread, where the IMA SDK would
 * fetch the ad tag; added loaded listeners are never called.
 */
public final class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdsLoader createAdsLoader(Context context) {
        return new Loader();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        // Stores the player and container without using them, whereas the SDK would play ads
        // through them.
        return new AdDisplayContainer() {
            private VideoAdPlayer mPlayer;
            private ViewGroup mContainer;

            @Override
            public void setPlayer(VideoAdPlayer player) {
                mPlayer = player;
            }

            @Override
            public void setAdContainer(ViewGroup container) {
                mContainer = container;
            }
        };
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest() {
            private String mAdTagUrl;
            private AdDisplayContainer mContainer;

            @Override
            public void setAdTagUrl(String adTagUrl) {
                mAdTagUrl = adTagUrl;
            }

            @Override
            public void setAdDisplayContainer(AdDisplayContainer container) {
                mContainer = container;
            }
        };
    }

    private static final class Loader implements AdsLoader {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new CopyOnWriteArrayList<>();
        private final List<AdsLoadedListener> mLoadedListeners = new CopyOnWriteArrayList<>();

        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            mErrorListeners.add(listener);
        }

        @Override
        public void addAdsLoadedListener(AdsLoadedListener listener) {
            mLoadedListeners.add(listener);
        }

        @Override
        public void requestAds(AdsRequest request) {
            final AdError error = new AdError("The VAST response document is empty: no ad.");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdErrorEvent.AdErrorListener listener : mErrorListeners) {
                        listener.onAdError(new AdErrorEvent() {
                            @Override
                            public AdError getError() {
                                return error;
                            }
                        });
                    }
                }
            });
        }
    }
}

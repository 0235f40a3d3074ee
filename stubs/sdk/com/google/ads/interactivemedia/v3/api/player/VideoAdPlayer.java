// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer in its form
// before AdMediaInfo (the served IMA jar has the newer form and is not used): the app's ad video
// player, driven by the SDK, and the callbacks it tells the SDK about playback through.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    void playAd();

    void loadAd(String url);

    void stopAd();

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    interface VideoAdPlayerCallback {
        void onPlay();

        void onVolumeChanged(int percentage);

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}

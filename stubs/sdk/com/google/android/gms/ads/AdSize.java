// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdSize (play-services-ads).
// The served 8.4.0 cannot load beside the 17.x Play-services basement that Cast needs, and the
// served 19.0.1 never answers a request without Play services on the device. There is no ad server
// here: a size is only its width and height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(mWidth * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(mHeight * context.getResources().getDisplayMetrics().density);
    }
}

// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.upstream.DefaultUriDataSource (not served):
// the context and user agent the stream is opened with (MediaPlayer opens it, sending the user agent).
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource implements DataSource {
    private final Context context;
    private final String userAgent;

    /** listener stands in for TransferListener; MediaPlayer reports no transfer events. */
    public DefaultUriDataSource(Context context, Object listener, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    public Context getContext() {
        return context;
    }

    public String getUserAgent() {
        return userAgent;
    }
}

// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.extractor.ExtractorSampleSource (not
// served): the stream URI and the data source to open it with; MediaPlayer extracts the stream itself.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

public final class ExtractorSampleSource implements SampleSource {
    private final Uri mUri;
    private final DataSource mDataSource;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        mUri = uri;
        mDataSource = dataSource;
    }

    public Uri getUri() {
        return mUri;
    }

    public DataSource getDataSource() {
        return mDataSource;
    }
}

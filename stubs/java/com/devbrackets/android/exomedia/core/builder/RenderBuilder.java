// Stand-in for ExoMedia 2.x (com.devbrackets.android.exomedia), which no registry here serves.
// Holds the context, user agent and URL, and makes the data source (overridable) whose
// request headers EMVideoView sends with the video request. DRM arguments are kept, not used.
package com.devbrackets.android.exomedia.core.builder;

import android.content.Context;

import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer.upstream.TransferListener;

public class RenderBuilder {
    protected final Context context;
    protected final String userAgent;
    protected final String url;
    protected final MediaDrmCallback drmCallback;
    protected final int maxConcurrentDrmSessions;

    public RenderBuilder(Context context, String userAgent, String url) {
        this(context, userAgent, url, null, 1);
    }

    public RenderBuilder(Context context, String userAgent, String url, int maxConcurrentDrmSessions) {
        this(context, userAgent, url, null, maxConcurrentDrmSessions);
    }

    public RenderBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback,
                         int maxConcurrentDrmSessions) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.drmCallback = drmCallback;
        this.maxConcurrentDrmSessions = maxConcurrentDrmSessions;
    }

    public DataSource createDataSource(Context context, TransferListener listener, String userAgent) {
        return new DefaultHttpDataSource(userAgent, null, listener, 8000, 8000, false);
    }

    /** Used by the stand-in EMVideoView: the data source for this builder's own arguments. */
    public DataSource buildDataSource() {
        return createDataSource(context, null, userAgent);
    }
}

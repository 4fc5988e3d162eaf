// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry here serves.
// Keeps the user agent and the request headers it is given, so the video view can send them.
// Timeouts and the redirect flag are kept but not applied: android.widget.VideoView does the HTTP.
package com.google.android.exoplayer.upstream;

import java.util.HashMap;
import java.util.Map;

public class DefaultHttpDataSource implements HttpDataSource {
    private final Map<String, String> requestProperties = new HashMap<>();
    public final int connectTimeoutMillis;
    public final int readTimeoutMillis;
    public final boolean allowCrossProtocolRedirects;

    /** contentTypePredicate: the app passes null; it is not used here. */
    public DefaultHttpDataSource(String userAgent, Object contentTypePredicate, TransferListener listener,
                                 int connectTimeoutMillis, int readTimeoutMillis,
                                 boolean allowCrossProtocolRedirects) {
        if (userAgent != null) requestProperties.put("User-Agent", userAgent);
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    /** The headers set so far (a copy). */
    public Map<String, String> getRequestProperties() {
        return new HashMap<>(requestProperties);
    }
}

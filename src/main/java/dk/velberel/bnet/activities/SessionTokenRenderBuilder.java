/*
 * A RenderBuilder for the ExoMedia video view that differs from its base only in how it opens HTTP
 * connections. Each data source it creates sends the session token held by VolleySingleton as an
 * X-SessionToken header, plus a fixed User-Agent header. The constructors pass their arguments
 * straight to the base class, optionally with a DRM callback and a limit on concurrent DRM
 * sessions. VideoActivity builds one per video URL.
 */
package dk.velberel.bnet.activities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.devbrackets.android.exomedia.core.builder.RenderBuilder;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.exoplayer.upstream.TransferListener;

import dk.velberel.bnet.api.VolleySingleton;

public class SessionTokenRenderBuilder extends RenderBuilder {

    public SessionTokenRenderBuilder(@NonNull Context context, @NonNull String userAgent, @NonNull String url) {
        super(context, userAgent, url);
    }

    public SessionTokenRenderBuilder(@NonNull Context context, @NonNull String userAgent, @NonNull String url, int maxConcurrentDrmSessions) {
        super(context, userAgent, url, maxConcurrentDrmSessions);
    }

    public SessionTokenRenderBuilder(@NonNull Context context, @NonNull String userAgent, @NonNull String url, @Nullable MediaDrmCallback drmCallback, int maxConcurrentDrmSessions) {
        super(context, userAgent, url, drmCallback, maxConcurrentDrmSessions);
    }

    /**
     * Called by the base builder whenever it needs a source. The token is read at this moment, so
     * each new source carries whatever token is current then.
     */
    @Override
    public DataSource createDataSource(Context context, TransferListener listener, String userAgent) {
        // 20000 ms connect and read timeouts; the final false keeps redirects on the same protocol,
        // so the session token is not sent to a plain HTTP address.
        HttpDataSource dataSource = new DefaultHttpDataSource(userAgent, null, listener,
                20000, 20000, false);

        //noinspection HardCodedStringLiteral
        dataSource.setRequestProperty("User-Agent", "NemDialogApp/0.4 (Foobar)");
        dataSource.setRequestProperty("X-SessionToken", VolleySingleton.getInstance().getToken());

        return dataSource;
    }
}

// Stand-in for ExoMedia 2.x (com.devbrackets.android.exomedia), which no registry here serves.
// A plain android.widget.VideoView: plays the URI with the headers of the RenderBuilder's data
// source (e.g. User-Agent, X-SessionToken) and forwards prepared/error events to the listeners.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.core.builder.RenderBuilder;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;

import java.util.Map;

public class EMVideoView extends VideoView {

    public EMVideoView(Context context) {
        super(context);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared());
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        // Always reports the error as handled to VideoView, so it shows no dialog of its own
        // (the app's listener may already have finished the activity).
        super.setOnErrorListener(listener == null ? null : (mp, what, extra) -> {
            listener.onError();
            return true;
        });
    }

    public void setVideoURI(Uri uri, RenderBuilder renderBuilder) {
        Map<String, String> headers = null;
        DataSource source = renderBuilder == null ? null : renderBuilder.buildDataSource();
        // Headers are passed on only from a DefaultHttpDataSource. ExoMedia instead plays through
        // whatever data source the builder makes.
        if (source instanceof DefaultHttpDataSource) {
            headers = ((DefaultHttpDataSource) source).getRequestProperties();
        }
        super.setVideoURI(uri, headers);
    }

    /** Frees the player; VideoView's stopPlayback already releases it, so this is safe twice. */
    public void release() {
        stopPlayback();
    }
}

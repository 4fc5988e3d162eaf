// Stand-in for ExoMedia 2.x (com.devbrackets.android.exomedia), which no registry here serves.
// Callback that EMVideoView fires once the video is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}

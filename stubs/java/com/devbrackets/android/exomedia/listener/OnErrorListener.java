// Stand-in for ExoMedia 2.x (com.devbrackets.android.exomedia), which no registry here serves.
// Callback that EMVideoView fires when playback fails; returns whether the app handled it.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError();
}

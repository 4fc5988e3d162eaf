// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry here serves.
// Marker type for a transfer observer; the app only hands it on to a data source.
package com.google.android.exoplayer.upstream;

/**
 * Empty here, while ExoPlayer's TransferListener has transfer start, bytes and end callbacks.
 */
public interface TransferListener {
}

// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry here serves.
// Marker type for a source of media bytes; the app only passes it around.
package com.google.android.exoplayer.upstream;

/**
 * Empty here, while ExoPlayer's DataSource declares open, read and close.
 */
public interface DataSource {
}

// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry here serves.
// Marker type for a DRM key callback; the app only passes it to a RenderBuilder constructor.
package com.google.android.exoplayer.drm;

/**
 * Empty here, while ExoPlayer's MediaDrmCallback declares the provisioning and key request
 * methods.
 */
public interface MediaDrmCallback {
}

// Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which no registry here serves.
// An HTTP data source to which request headers can be added.
package com.google.android.exoplayer.upstream;

public interface HttpDataSource extends DataSource {
    void setRequestProperty(String name, String value);
}

/* Stand-in for ExoPlayer 2 (not served by Maven Central): the default data source factory; the stand-in's player reads no bytes through it (it reads the media's URI itself). */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    }
}

/* Stand-in for ExoPlayer 2 (not served by Maven Central): a source of media bytes; the stand-in's player reads none. */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}

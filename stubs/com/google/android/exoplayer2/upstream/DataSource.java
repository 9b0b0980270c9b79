/* Stand-in for ExoPlayer 2 (not served by Maven Central): a source of media bytes; the stand-in's player reads the media's URI itself, not through one. */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}

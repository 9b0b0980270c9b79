/* Stand-in for ExoPlayer 2 (not served by Maven Central): video events; the stand-in's renderer shows no frames, so none is ever sent. */
package com.google.android.exoplayer2.video;

public interface VideoListener {
    default void onRenderedFirstFrame() {
    }
}

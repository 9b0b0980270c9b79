/* Stand-in for ExoPlayer 2 (not served by Maven Central): video events; the stand-in draws no frames, but tells of the first once media bytes arrive. */
package com.google.android.exoplayer2.video;

public interface VideoListener {
    default void onRenderedFirstFrame() {
    }
}

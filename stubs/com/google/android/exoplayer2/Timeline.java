/* Stand-in for ExoPlayer 2 (not served by Maven Central): Timeline, passed to listener callbacks; the stand-in carries no data in it. */
package com.google.android.exoplayer2;

public final class Timeline {
}

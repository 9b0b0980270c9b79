/* Stand-in for ExoPlayer 2 (not served by Maven Central): TrackSelectionArray, passed to listener callbacks; the stand-in carries no data in it. */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}

/* Stand-in for ExoPlayer 2 (not served by Maven Central): the bandwidth meter; it measures nothing. */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}

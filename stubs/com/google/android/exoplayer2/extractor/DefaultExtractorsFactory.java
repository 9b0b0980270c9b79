/* Stand-in for ExoPlayer 2 (not served by Maven Central): the factory of media container readers; the stand-in parses no media. */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}

/* Stand-in for ExoPlayer 2 (not served by Maven Central): the buffer allocator; the stand-in's player keeps none of the bytes it reads. */
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}

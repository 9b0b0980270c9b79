/* Stand-in for ExoPlayer 2 (not served by Maven Central): the buffering settings of a player; the stand-in's player keeps none of them. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public final class DefaultLoadControl {
    private DefaultLoadControl() {
    }

    public static final class Builder {
        public Builder setAllocator(DefaultAllocator allocator) {
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl();
        }
    }
}

/* Stand-in for ExoPlayer 2 (not served by Maven Central): a playback failure inside the player. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends PlaybackException {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}

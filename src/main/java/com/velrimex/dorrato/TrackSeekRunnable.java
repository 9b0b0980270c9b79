/*
 * Restores a saved ViewTrack offset when run; ViewMenuHome posts one to the main looper after
 * rendering a track.
 */
package com.velrimex.dorrato;

final class TrackSeekRunnable implements Runnable
{
    final ViewTrack track;
    final int offset;

    TrackSeekRunnable(ViewTrack track, int offset)
    {
        this.track = track;
        this.offset = offset;
    }

    public final void run()
    {
        this.track.setTrackOffset(this.offset);
    }
}

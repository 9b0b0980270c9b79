package com.velrimex.dorrato;

/**
 * Opens and decodes the track's file off the UI thread, at the given time offset.
 */
final class TrackLoadThread extends Thread {
    final int offset;
    final ViewTrack track;
    TrackLoadThread(ViewTrack t,int offset) {

        track = t;
        this.offset = offset;
    }
    @Override
    public final void run() {
    track. openFile(offset);
    }


}

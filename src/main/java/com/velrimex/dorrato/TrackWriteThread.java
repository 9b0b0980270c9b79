package com.velrimex.dorrato;

/**
 * Opens the track's file at the given index off the UI thread.
 */
final class TrackWriteThread extends Thread {
    final int index;
    final ViewTrack track;
    TrackWriteThread(ViewTrack t,int i) {

        track = t;
        index = i;
    }
    @Override
    public final void run() {
    track. openFile(index);
    }


}

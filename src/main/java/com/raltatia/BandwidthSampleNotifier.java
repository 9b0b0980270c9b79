/*
 * Captures one bandwidth sample's count, cumulative bytes and duration when built, and on run
 * passes those fixed values to the listener's callback, so the sample can be delivered later by
 * whatever executes this Runnable.
 */
package com.raltatia;

public final class BandwidthSampleNotifier implements Runnable {

    public final BandwidthSampler.BandwidthListener listener;
    public final int sampleCount;
    public final long cumulativeBytes;
    public final long sampleDuration;

    public BandwidthSampleNotifier(BandwidthSampler.BandwidthListener listener, int sampleCount, long cumulativeBytes, long sampleDuration) {
        this.listener = listener;
        this.sampleCount = sampleCount;
        this.cumulativeBytes = cumulativeBytes;
        this.sampleDuration = sampleDuration;
    }

    @Override
    public final void run() {
        this.listener.callback.onBandwidthSample(this.sampleCount, this.cumulativeBytes, this.sampleDuration);
    }
}

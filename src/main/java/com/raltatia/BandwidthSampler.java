package com.raltatia;

/**
 * Samples the bandwidth of a transfer; each sample (count, cumulative bytes, duration) reaches a
 * listener's callback through BandwidthSampleNotifier.
 */
public interface BandwidthSampler {
    interface Callback {
        void onBandwidthSample(int sampleCount, long cumulativeBytes, long sampleDuration);
    }

    final class BandwidthListener {
        public final Callback callback;

        public BandwidthListener(Callback callback) {
            this.callback = callback;
        }
    }
}

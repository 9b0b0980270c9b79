/*
 * Mutable settings for a speed test: ping, download and upload server lists, thread counts,
 * durations, packet and sample sizes, retry counts and latency thresholds per network generation.
 * Fields are public and written directly, and the getters expose some of them.
 * getThresholdForNetworkType turns a network type into the threshold for its generation.
 */
package com.raltatia;

import com.raltatia.sdk.common.configurations.ServerSelectionMethod;
import com.raltatia.sdk.common.network.NetworkTypeUtils;

import java.util.List;

public class SpeedTestConfig {
	public List<TestServer> mPingServers;
	public List<TestServer> mDownloadServers;
	public List<TestServer> mUploadServers;
	public int mDownloadThreads;
	public int mUploadThreads;
	public long mStartTimestamp;
	public int mPingCount;
	public int mPingDelay;
	public int mPingTimeout;
	public ServerSelectionMethod mServerSelectionMethod;
	public int mPacketCount;
	public int mPacketSize;
	public long mDownloadDuration;
	public long mUploadDuration;
	public int mSampleCountLimit;
	public int mSampleCount;
	public int mUploadSampleSize;
	/**
	 * Used for any generation that has no case of its own in getThresholdForNetworkType.
	 */
	public int mdefaultThreshold;
	public int m2GThreshold;
	public int m2GPlusThreshold;
	public int m3GThreshold;
	public int m3GPlusThreshold;
	public int m4GThreshold;
	public int mPingRetries;
	public int mUploadRetries;
	public int mDownloadRetries;
	public int mDownloadPacketCount;
	public int mUploadPacketCount;
	public int mPingInterval;
	public int mMaxConcurrency;

	public long getStartTimestamp() {
		return this.mStartTimestamp;
	}

	public int getThresholdForNetworkType(int networkType) {
		// NetworkTypeUtils first classifies the type into a latency generation; each named
		// generation returns its own field, and any other value falls through to
		// mdefaultThreshold. A null generation would throw NullPointerException at the switch
		// instead.
		NetworkTypeUtils.LatencyGeneration latencyGeneration = NetworkTypeUtils.getLatencyGeneration(networkType);

		switch ( latencyGeneration ) {
			case TWO_G :
				return this.m2GThreshold;
			case TWO_G_P :
				return this.m2GPlusThreshold;
			case THREE_G :
				return this.m3GThreshold;
			case THREE_G_P :
				return this.m3GPlusThreshold;
			case FOUR_G :
				return this.m4GThreshold;
			default :
				return this.mdefaultThreshold;
		}
	}
	public List<TestServer> getUploadServers() {
		return this.mUploadServers;
	}

	public long getUploadDuration() {
		return this.mUploadDuration;
	}

	public List<TestServer> getDownloadServers() {
		return this.mDownloadServers;
	}

	public int getPacketSize() {
		return this.mPacketSize;
	}

	/**
	 * Returns mSampleCountLimit; mSampleCount has no getter here.
	 */
	public int getSampleCount() {
		return this.mSampleCountLimit;
	}

	public ServerSelectionMethod getServerSelectionMethod() {
		return this.mServerSelectionMethod;
	}

	public List<TestServer> getPingServers() {
		return this.mPingServers;
	}

	public long getDownloadDuration() {
		return this.mDownloadDuration;
	}
}

package com.raltatia.sdk.common.measurements.videotest;

import androidx.annotation.NonNull;

/**
 * Mutable holder for one video test's results. Numeric fields start at -1 to mean "not measured",
 * and most strings start empty, so a reader can tell an unset value from a measured zero.
 */
public class VideoMeasurementResult {
    public long mInitialisationTime = -1,
            mTimeToFirstFrame = -1,
            mBufferingTime = -1,
            mBufferingCounter = -1,
            mSeekingTime = -1,
            mSeekingCounter = -1;

    public String mEvents = "";

    public String mTrafficEvents = "";

    public String mBufferingUpdatesEvents = "";

    /**
     * mRequestedQuality and mInterface have no initial value and stay null until assigned;
     * toString then prints them as 'null'.
     */
    public String mRequestedQuality;

    public String mInterface;
    // This is the platform tested.
    @NonNull
    public String mPlatform = "UNKNOWN";

    @NonNull
    public String mResource = "";
    public long mDuration = -1;
    public boolean mNetworkChanged = false;

    public String mIp = "";

    public String mHost = "";

    /**
     * Unlike the other numeric fields, mTestDuration and mTimeoutReason start at 0, not -1, so 0
     * here does not prove a value was recorded.
     */
    public long mTestDuration = 0;

    public long mBitrate = -1;
    public String mMime = "";
    public int mVideoHeight = -1;
    public int mVideoWidth = -1;
    public String mCodec = "";
    public int mProfile = -1;
    public int mLevel = -1;
    public double mInitialBufferTime = -1;
    public double mStallingRatio = -1;
    public double mVideoPlayDuration = -1;
    public int mVideoResolution = -1;
    public int mVideoCode = -1;
    public int mVideoCodeProfile = -1;

    public int mTimeoutReason = 0;

    public long mRequestedVideoLengthMillis = -1;

    public boolean mIsQualityChanged = false;

    @Override
    @NonNull
    public String toString() {
        // The output starts with a newline. mTrafficEvents is cut to its first 100 characters,
        // while every other string is printed in full. For example, a 250-character traffic log
        // shows only characters 0 to 99. mNetworkChanged is labelled mIsNetworkChanged.
        final StringBuilder sb = new StringBuilder("\n")
                .append("VideoMeasurementResult").append("{\n")
                .append("  ").append("mInitialisationTime").append(" = ").append(mInitialisationTime)
                .append("\n")
                .append("  ").append("mTimeToFirstFrame").append(" = ").append(mTimeToFirstFrame)
                .append("\n")
                .append("  ").append("mBufferingTime").append(" = ").append(mBufferingTime)
                .append("\n")
                .append("  ").append("mBufferingCounter").append(" = ").append(mBufferingCounter)
                .append("\n")
                .append("  ").append("mSeekingTime").append(" = ").append(mSeekingTime)
                .append("\n")
                .append("  ").append("mSeekingCounter").append(" = ").append(mSeekingCounter)
                .append("\n")
                .append("  ").append("mEvents").append(" = ").append('\'').append(mEvents).append('\'')
                .append("\n")
                .append("  ").append("mTrafficEvents").append(" = ").append('\'').append(mTrafficEvents.length() > 100 ? mTrafficEvents.substring(0, 100) : mTrafficEvents).append('\'')
                .append("\n")
                .append("  ").append("mBufferingUpdatesEvents").append(" = ").append('\'').append(mBufferingUpdatesEvents).append('\'')
                .append("\n")
                .append("  ").append("mPlatform").append(" = ").append('\'').append(mPlatform).append('\'')
                .append("\n")
                .append("  ").append("mInterface").append(" = ").append('\'').append(mInterface).append('\'')
                .append("\n")
                .append("  ").append("mResource").append(" = ").append('\'').append(mResource).append('\'')
                .append("\n")
                .append("  ").append("mDuration").append(" = ").append(mDuration)
                .append("\n")
                .append("  ").append("mIsNetworkChanged").append(" = ").append(mNetworkChanged)
                .append("\n")
                .append("  ").append("mIp").append(" = ").append('\'').append(mIp).append('\'')
                .append("\n")
                .append("  ").append("mHost").append(" = ").append('\'').append(mHost).append('\'')
                .append("\n")
                .append("  ").append("mTestDuration").append(" = ").append('\'').append(mTestDuration).append('\'')
                .append("\n")
                .append("  ").append("mBitrate").append(" = ").append('\'').append(mBitrate).append('\'')
                .append("\n")
                .append("  ").append("mMime").append(" = ").append('\'').append(mMime).append('\'')
                .append("\n")
                .append("  ").append("mVideoHeight").append(" = ").append('\'').append(mVideoHeight).append('\'')
                .append("\n")
                .append("  ").append("mVideoWidth").append(" = ").append('\'').append(mVideoWidth).append('\'')
                .append("\n")
                .append("  ").append("mCodec").append(" = ").append('\'').append(mCodec).append('\'')
                .append("\n")
                .append("  ").append("mProfile").append(" = ").append('\'').append(mProfile).append('\'')
                .append("\n")
                .append("  ").append("mLevel").append(" = ").append('\'').append(mLevel).append('\'')
                .append("\n")
                .append("  ").append("mInitialBufferTime").append(" = ").append('\'').append(mInitialBufferTime).append('\'')
                .append("\n")
                .append("  ").append("mStallingRatio").append(" = ").append('\'').append(mStallingRatio).append('\'')
                .append("\n")
                .append("  ").append("mVideoPlayDuration").append(" = ").append('\'').append(mVideoPlayDuration).append('\'')
                .append("\n")
                .append("  ").append("mVideoResolution").append(" = ").append('\'').append(mVideoResolution).append('\'')
                .append("\n")
                .append("  ").append("mVideoCode").append(" = ").append('\'').append(mVideoCode).append('\'')
                .append("\n")
                .append("  ").append("mVideoCodeProfile").append(" = ").append('\'').append(mVideoCodeProfile).append('\'')
                .append("\n")
                .append("  ").append("mTimeoutReason").append(" = ").append('\'').append(mTimeoutReason).append('\'')
                .append("\n")
                .append("  ").append("mRequestedVideoLengthMillis").append(" = ").append('\'').append(mRequestedVideoLengthMillis).append('\'')
                .append("\n")
                .append("  ").append("mIsQualityChanged").append(" = ").append('\'').append(mIsQualityChanged).append('\'')
                .append("\n")
                .append("  ").append("mRequestedQuality").append(" = ").append('\'').append(mRequestedQuality).append('\'')
                .append('}');

        return sb.toString();
    }

    /**
     * Each constant records the version number reported by getVersionAdded and the value class it
     * is declared with. Constants sharing a number were added together: 3025000 for the first
     * eighteen, 3026000 for bitrate to codec, and 3027000 for the rest.
     */
    public enum SaveableField {
        /**
         * The declared type is Integer even where the matching result field is a long.
         */
        VT_INITIALISATION_TIME(3025000, Integer.class),
        VT_TIME_TO_FIRST_FRAME(3025000, Integer.class),
        VT_BUFFERING_TIME(3025000, Integer.class),
        VT_BUFFERING_COUNTER(3025000, Integer.class),
        VT_SEEKING_TIME(3025000, Integer.class),
        VT_SEEKING_COUNTER(3025000, Integer.class),
        VT_EVENTS(3025000, String.class),
        VT_TRAFFIC(3025000, String.class),
        VT_PLATFORM_TESTED(3025000, String.class),
        VT_INTERFACE_USED(3025000, String.class),
        VT_RESOURCE_USED(3025000, String.class),
        VT_RESOURCE_DURATION(3025000, Integer.class),
        VT_NETWORK_CHANGED(3025000, Boolean.class),
        VT_REQUESTED_QUALITY(3025000, String.class),
        VT_QUALITY_CHANGED(3025000, Boolean.class),
        VT_HOST(3025000, String.class),
        VT_IP(3025000, String.class),
        VT_TEST_DURATION(3025000, Integer.class),
        VT_BITRATE(3026000, Integer.class),
        VT_MIME(3026000, String.class),
        VT_VIDEO_HEIGHT(3026000, Integer.class),
        VT_VIDEO_WIDTH(3026000, Integer.class),
        VT_CODEC(3026000, String.class),
        VT_PROFILE(3027000, Integer.class),
        VT_LEVEL(3027000, Integer.class),
        VT_INITIAL_BUFFER_TIME(3027000, Double.class),
        VT_STALLING_RATIO(3027000, Double.class),
        VT_VIDEO_PLAY_DURATION(3027000, Double.class),
        VT_VIDEO_RESOLUTION(3027000, Integer.class),
        VT_VIDEO_CODE(3027000, Integer.class),
        VT_VIDEO_CODE_PROFILE(3027000, Integer.class),
        VT_BUFFERING_UPDATES(3027000, String.class),
        VT_TIMEOUT_REASON(3027000, Integer.class),
        VT_REQUESTED_VIDEO_LENGTH(3027000, Integer.class);
        /**
         * This is a raw Class, so callers get no compile-time check that a stored value matches
         * it.
         */
        public final Class type;

        public final int version;

        private SaveableField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        /**
         * Returns the constant's declared name, so renaming a constant changes what getName
         * reports.
         */
        public String getName() {
            return name();
        }

        public Class getType() {
            return type;
        }

        public int getVersionAdded() {
            return version;
        }
    }
}

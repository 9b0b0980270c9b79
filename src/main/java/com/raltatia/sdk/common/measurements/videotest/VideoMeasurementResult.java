/*
 * Holds the outcome of one video playback test in public mutable fields that callers write
 * directly, and renders them as a labelled multi-line dump through toString. Most numeric fields
 * start at -1 and most string fields at an empty string. PlayerStateInfo bundles six end-of-test
 * player values. SaveableField lists 34 storable keys, each paired with a value type and a version
 * number.
 */
package com.raltatia.sdk.common.measurements.videotest;

import androidx.annotation.NonNull;

public class VideoMeasurementResult {
    /**
     * All six start at -1. toString prints stallingTime and stallingCount under the labels
     * mBufferingTime and mBufferingCounter.
     */
    public long mInitialisationTime = -1,
            timeToFirstFrame = -1,
            stallingTime = -1,
            stallingCount = -1,
            mSeekingTime = -1,
            mSeekingCounter = -1;

    public String events = "";

    /**
     * toString calls length() on this field, so it must stay non-null. The other strings would
     * simply print as null.
     */
    public String trafficEvents = "";

    public String bufferingUpdatesEvents = "";

    /**
     * requestedQuality and mInterface have no initial value and stay null until assigned;
     * toString then prints them as 'null'.
     */
    public String requestedQuality;

    public String mInterface;
    // This is the platform tested.
    @NonNull
    public String platform = "UNKNOWN";

    @NonNull
    public String resource = "";
    /**
     * Printed unquoted as mDuration, whereas testDuration is printed quoted as mTestDuration.
     */
    public long videoLength = -1;
    public boolean mNetworkChanged = false;

    public String ip = "";

    public String host = "";

    /**
     * Unlike the other numeric fields, testDuration and mTimeoutReason start at 0, not -1, so 0
     * here does not prove a value was recorded.
     */
    public long testDuration = 0;

    /**
     * From bitrate through mVideoCodeProfile, toString wraps each value in single quotes, so -1
     * prints as '-1', unlike the unquoted counters above.
     */
    public long bitrate = -1;
    public String mime = "";
    public int videoHeight = -1;
    public int videoWidth = -1;
    public String codec = "";
    public int mProfile = -1;
    public int mLevel = -1;
    public double initialBufferingTime = -1;
    public double mStallingRatio = -1;
    /**
     * Printed as mVideoPlayDuration. initialBufferingTime likewise appears as mInitialBufferTime.
     */
    public double playingTime = -1;
    public int mVideoResolution = -1;
    public int mVideoCode = -1;
    public int mVideoCodeProfile = -1;

    public int mTimeoutReason = 0;

    public long mRequestedVideoLengthMillis = -1;

    /**
     * toString labels this mIsQualityChanged. The separate qualityChangeCount below starts at 0,
     * not -1.
     */
    public boolean qualityChanged = false;

    public boolean testCompleted = false;
    public long bytesReceived = -1;
    public long bytesSent = -1;
    public long timeToFirstByte = -1;
    public float frameRate = -1;
    public int qualityChangeCount = 0;
    /**
     * These six mirror PlayerStateInfo's fields, but nothing here copies between them, so
     * assigning playerStateInfo leaves these at -1 unless they are set too.
     */
    public double videoStartPosition = -1;
    public float playbackSpeed = -1;
    public double videoEndPosition = -1;
    public int droppedFrames = -1;
    public int bufferedPercentage = -1;
    public int playbackState = -1;
    /** The player's own state at the end of the test: positions in seconds. */
    public PlayerStateInfo playerStateInfo;

    /**
     * Immutable: each field is final and set once by the constructor. The playerStateInfo field
     * that holds it stays null until assigned.
     */
    public static class PlayerStateInfo {
        public final double videoStartPosition;
        public final float playbackSpeed;
        public final double videoEndPosition;
        public final int droppedFrames;
        public final int bufferedPercentage;
        public final int playbackState;

        public PlayerStateInfo(double videoStartPosition, float playbackSpeed, double videoEndPosition,
                               int droppedFrames, int bufferedPercentage, int playbackState) {
            this.videoStartPosition = videoStartPosition;
            this.playbackSpeed = playbackSpeed;
            this.videoEndPosition = videoEndPosition;
            this.droppedFrames = droppedFrames;
            this.bufferedPercentage = bufferedPercentage;
            this.playbackState = playbackState;
        }
    }

    /**
     * Labels mostly gain an m prefix even where the field has none; for example, timeToFirstFrame
     * prints as mTimeToFirstFrame. testCompleted, bytesReceived, bytesSent, timeToFirstByte,
     * frameRate, qualityChangeCount, the six player-state fields and playerStateInfo are not
     * printed.
     */
    @Override
    @NonNull
    public String toString() {
        // The output starts with a newline. trafficEvents is cut to its first 100 characters,
        // while every other string is printed in full. For example, a 250-character traffic log
        // shows only characters 0 to 99. mNetworkChanged is labelled mIsNetworkChanged.
        final StringBuilder sb = new StringBuilder("\n")
                .append("VideoMeasurementResult").append("{\n")
                .append("  ").append("mInitialisationTime").append(" = ").append(mInitialisationTime)
                .append("\n")
                .append("  ").append("mTimeToFirstFrame").append(" = ").append(timeToFirstFrame)
                .append("\n")
                .append("  ").append("mBufferingTime").append(" = ").append(stallingTime)
                .append("\n")
                .append("  ").append("mBufferingCounter").append(" = ").append(stallingCount)
                .append("\n")
                .append("  ").append("mSeekingTime").append(" = ").append(mSeekingTime)
                .append("\n")
                .append("  ").append("mSeekingCounter").append(" = ").append(mSeekingCounter)
                .append("\n")
                .append("  ").append("mEvents").append(" = ").append('\'').append(events).append('\'')
                .append("\n")
                .append("  ").append("mTrafficEvents").append(" = ").append('\'').append(trafficEvents.length() > 100 ? trafficEvents.substring(0, 100) : trafficEvents).append('\'')
                .append("\n")
                .append("  ").append("mBufferingUpdatesEvents").append(" = ").append('\'').append(bufferingUpdatesEvents).append('\'')
                .append("\n")
                .append("  ").append("mPlatform").append(" = ").append('\'').append(platform).append('\'')
                .append("\n")
                .append("  ").append("mInterface").append(" = ").append('\'').append(mInterface).append('\'')
                .append("\n")
                .append("  ").append("mResource").append(" = ").append('\'').append(resource).append('\'')
                .append("\n")
                .append("  ").append("mDuration").append(" = ").append(videoLength)
                .append("\n")
                .append("  ").append("mIsNetworkChanged").append(" = ").append(mNetworkChanged)
                .append("\n")
                .append("  ").append("mIp").append(" = ").append('\'').append(ip).append('\'')
                .append("\n")
                .append("  ").append("mHost").append(" = ").append('\'').append(host).append('\'')
                .append("\n")
                .append("  ").append("mTestDuration").append(" = ").append('\'').append(testDuration).append('\'')
                .append("\n")
                .append("  ").append("mBitrate").append(" = ").append('\'').append(bitrate).append('\'')
                .append("\n")
                .append("  ").append("mMime").append(" = ").append('\'').append(mime).append('\'')
                .append("\n")
                .append("  ").append("mVideoHeight").append(" = ").append('\'').append(videoHeight).append('\'')
                .append("\n")
                .append("  ").append("mVideoWidth").append(" = ").append('\'').append(videoWidth).append('\'')
                .append("\n")
                .append("  ").append("mCodec").append(" = ").append('\'').append(codec).append('\'')
                .append("\n")
                .append("  ").append("mProfile").append(" = ").append('\'').append(mProfile).append('\'')
                .append("\n")
                .append("  ").append("mLevel").append(" = ").append('\'').append(mLevel).append('\'')
                .append("\n")
                .append("  ").append("mInitialBufferTime").append(" = ").append('\'').append(initialBufferingTime).append('\'')
                .append("\n")
                .append("  ").append("mStallingRatio").append(" = ").append('\'').append(mStallingRatio).append('\'')
                .append("\n")
                .append("  ").append("mVideoPlayDuration").append(" = ").append('\'').append(playingTime).append('\'')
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
                .append("  ").append("mIsQualityChanged").append(" = ").append('\'').append(qualityChanged).append('\'')
                .append("\n")
                .append("  ").append("mRequestedQuality").append(" = ").append('\'').append(requestedQuality).append('\'')
                .append('}');

        // The text ends with '}' directly after requestedQuality's closing quote, with no trailing
        // newline.
        return sb.toString();
    }

    /**
     * Each constant carries a value type and a version number. getName, getType and
     * getVersionAdded expose the constant name and these two values.
     */
    public enum SaveableField {
        /**
         * The first 18 constants share one version value, the next five (VT_BITRATE to VT_CODEC) a
         * second, and the last 11 a third.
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
         * A raw Class; each constant uses Integer, String, Boolean or Double.
         */
        public final Class type;

        public final int version;

        /**
         * Parameters come as version then type; assignment order has no effect.
         */
        private SaveableField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        /**
         * Returns the constant's identifier; for example, VT_MIME gives "VT_MIME".
         */
        public String getName() {
            return name();
        }

        public Class getType() {
            return type;
        }

        /**
         * Returns the number passed to the constructor; for example, VT_BITRATE gives 3026000.
         */
        public int getVersionAdded() {
            return version;
        }
    }
}

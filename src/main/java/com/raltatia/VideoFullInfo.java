/*
 * Mutable holder of one video measurement's summary metrics, printed field by field by toString.
 */
package com.raltatia;

public class VideoFullInfo {
    /**
     * All fields default to zero until set, so an unset metric cannot be told apart from a
     * measured zero.
     */
    public double initialBufferTime;
    public double stallingRatio;
    public double videoPlayDuration;
    public double videoBitrate;
    public int videoResolution;
    public int videoCode;
    public int videoCodeProfile;

    @Override
    public String toString() {
        return "VideoFullInfo{" +
                "initialBufferTime=" + initialBufferTime +
                ", stallingRatio=" + stallingRatio +
                ", videoPlayDuration=" + videoPlayDuration +
                ", videoBitrate=" + videoBitrate +
                ", videoResolution=" + videoResolution +
                ", videoCode=" + videoCode +
                ", videoCodeProfile=" + videoCodeProfile +
                '}';
    }
}

/*
 * Builds two lookup tables that turn a JobType constant's ordinal into a switch case number from 1
 * to 22, in the same order in both tables. A switch over JobType reads the table at the constant's
 * ordinal and jumps on the stored number. The case a constant reaches is therefore fixed by this
 * file, not by the enum's declaration order. A constant that is not assigned here keeps 0, which
 * is outside the 1 to 22 range used.
 */
package com.raltatia;

import com.raltatia.sdk.data.job.JobType;

public final class JobTypeMapping {
    /**
     * Sized from values(), so any ordinal is in range.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[JobType.values().length];
    /**
     * Left unassigned at its declaration and created in the static block once the first table is
     * filled.
     */
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Each constant is kept in a local so the second table can be filled from the same
        // references.
        JobType downloadSpeed = JobType.DOWNLOAD_SPEED;
        $EnumSwitchMapping$0[downloadSpeed.ordinal()] = 1;
        JobType uploadSpeed = JobType.UPLOAD_SPEED;
        $EnumSwitchMapping$0[uploadSpeed.ordinal()] = 2;
        JobType newVideo = JobType.NEW_VIDEO;
        $EnumSwitchMapping$0[newVideo.ordinal()] = 3;
        JobType video = JobType.VIDEO;
        $EnumSwitchMapping$0[video.ordinal()] = 4;
        JobType core = JobType.CORE;
        $EnumSwitchMapping$0[core.ordinal()] = 5;
        JobType daily = JobType.DAILY;
        $EnumSwitchMapping$0[daily.ordinal()] = 6;
        JobType udp = JobType.UDP;
        $EnumSwitchMapping$0[udp.ordinal()] = 7;
        JobType latency = JobType.LATENCY;
        $EnumSwitchMapping$0[latency.ordinal()] = 8;
        JobType publicIp = JobType.PUBLIC_IP;
        $EnumSwitchMapping$0[publicIp.ordinal()] = 9;
        JobType reflection = JobType.REFLECTION;
        $EnumSwitchMapping$0[reflection.ordinal()] = 10;
        JobType traceroute = JobType.TRACEROUTE;
        $EnumSwitchMapping$0[traceroute.ordinal()] = 11;
        JobType udpPlus = JobType.UDP_PLUS;
        $EnumSwitchMapping$0[udpPlus.ordinal()] = 12;
        JobType updateConfig = JobType.UPDATE_CONFIG;
        $EnumSwitchMapping$0[updateConfig.ordinal()] = 13;
        JobType validLocation = JobType.VALID_LOCATION;
        $EnumSwitchMapping$0[validLocation.ordinal()] = 14;
        JobType optionalLocation = JobType.OPTIONAL_LOCATION;
        $EnumSwitchMapping$0[optionalLocation.ordinal()] = 15;
        JobType mandatoryLocation = JobType.MANDATORY_LOCATION;
        $EnumSwitchMapping$0[mandatoryLocation.ordinal()] = 16;
        JobType freshLocationOrWifiIp = JobType.FRESH_LOCATION_OR_WIFI_IP;
        $EnumSwitchMapping$0[freshLocationOrWifiIp.ordinal()] = 17;
        JobType sendDailyResults = JobType.SEND_DAILY_RESULTS;
        $EnumSwitchMapping$0[sendDailyResults.ordinal()] = 18;
        JobType sendSingleTaskResult = JobType.SEND_SINGLE_TASK_RESULT;
        $EnumSwitchMapping$0[sendSingleTaskResult.ordinal()] = 19;
        JobType sendResults = JobType.SEND_RESULTS;
        $EnumSwitchMapping$0[sendResults.ordinal()] = 20;
        JobType trimDatabaseTables = JobType.TRIM_DATABASE_TABLES;
        $EnumSwitchMapping$0[trimDatabaseTables.ordinal()] = 21;
        // LOW_DATA_TRANSFER takes the last number, 22. A JobType added to the enum but not listed
        // here stays 0 in both tables.
        JobType lowDataTransfer = JobType.LOW_DATA_TRANSFER;
        $EnumSwitchMapping$0[lowDataTransfer.ordinal()] = 22;
        // The second table gets exactly the same numbers. For example, if TRACEROUTE had ordinal
        // 4, slot 4 would hold 11 in both tables.
        $EnumSwitchMapping$1 = new int[JobType.values().length];
        $EnumSwitchMapping$1[downloadSpeed.ordinal()] = 1;
        $EnumSwitchMapping$1[uploadSpeed.ordinal()] = 2;
        $EnumSwitchMapping$1[newVideo.ordinal()] = 3;
        $EnumSwitchMapping$1[video.ordinal()] = 4;
        $EnumSwitchMapping$1[core.ordinal()] = 5;
        $EnumSwitchMapping$1[daily.ordinal()] = 6;
        $EnumSwitchMapping$1[udp.ordinal()] = 7;
        $EnumSwitchMapping$1[latency.ordinal()] = 8;
        $EnumSwitchMapping$1[publicIp.ordinal()] = 9;
        $EnumSwitchMapping$1[reflection.ordinal()] = 10;
        $EnumSwitchMapping$1[traceroute.ordinal()] = 11;
        $EnumSwitchMapping$1[udpPlus.ordinal()] = 12;
        $EnumSwitchMapping$1[updateConfig.ordinal()] = 13;
        $EnumSwitchMapping$1[validLocation.ordinal()] = 14;
        $EnumSwitchMapping$1[optionalLocation.ordinal()] = 15;
        $EnumSwitchMapping$1[mandatoryLocation.ordinal()] = 16;
        $EnumSwitchMapping$1[freshLocationOrWifiIp.ordinal()] = 17;
        $EnumSwitchMapping$1[sendDailyResults.ordinal()] = 18;
        $EnumSwitchMapping$1[sendSingleTaskResult.ordinal()] = 19;
        $EnumSwitchMapping$1[sendResults.ordinal()] = 20;
        $EnumSwitchMapping$1[trimDatabaseTables.ordinal()] = 21;
        $EnumSwitchMapping$1[lowDataTransfer.ordinal()] = 22;
    }
}

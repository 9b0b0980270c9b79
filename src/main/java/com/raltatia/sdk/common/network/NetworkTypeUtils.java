/*
 * Maps a TelephonyManager network type to a coarse generation and to a finer latency class.
 * getLatencyGeneration handles EDGE and HSPAP itself and sends every other type through
 * getGeneration, so a type added there also reaches the latency classes.
 */
package com.raltatia.sdk.common.network;

import android.telephony.TelephonyManager;

/** Network generations of TelephonyManager network types. */
public final class NetworkTypeUtils {
    /**
     * The class has only static members and is never instantiated.
     */
    private NetworkTypeUtils() {
    }

    public enum Generation {UNKNOWN, TWO_G, THREE_G, THREE_POINT5_G, FOUR_G, FIVE_G, WIFI}

    /** Generations as latency thresholds tell them apart ("P": the faster variants). */
    public enum LatencyGeneration {UNKNOWN, TWO_G, TWO_G_P, THREE_G, THREE_G_P, FOUR_G, FIVE_G}

    public static Generation getGeneration(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return Generation.TWO_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return Generation.THREE_G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return Generation.THREE_POINT5_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE as FOUR_G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return Generation.FOUR_G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return Generation.FIVE_G;
            // Any type not listed here, including unknown or newer values, maps to UNKNOWN.
            default:
                return Generation.UNKNOWN;
        }
    }

    public static LatencyGeneration getLatencyGeneration(int networkType) {
        switch (networkType) {
            // EDGE is singled out before the generation lookup, so it is the only 2G type that
            // becomes TWO_G_P. The other 2G types give TWO_G.
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return LatencyGeneration.TWO_G_P;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return LatencyGeneration.THREE_G_P;
            default:
                // For example, HSDPA gives THREE_POINT5_G and then THREE_G_P, while UMTS gives
                // THREE_G and stays THREE_G. HSPAP would also reach THREE_G_P here.
                switch (getGeneration(networkType)) {
                    case TWO_G:
                        return LatencyGeneration.TWO_G;
                    case THREE_G:
                        return LatencyGeneration.THREE_G;
                    case THREE_POINT5_G:
                        return LatencyGeneration.THREE_G_P;
                    case FOUR_G:
                        return LatencyGeneration.FOUR_G;
                    case FIVE_G:
                        return LatencyGeneration.FIVE_G;
                    // UNKNOWN from getGeneration falls through to LatencyGeneration.UNKNOWN.
                    default:
                        return LatencyGeneration.UNKNOWN;
                }
        }
    }
}

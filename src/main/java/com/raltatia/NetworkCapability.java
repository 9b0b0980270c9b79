/*
 * A read-only view of one network's capabilities, transports and bandwidth values, with one getter
 * per property and no state or call order of its own.
 */
package com.raltatia;

/**
 * Each getter may return null when the value is unknown; the Integer getters return counts or
 * codes rather than flags.
 */
public interface NetworkCapability {

    /**
     * Boolean rather than boolean lets null stand for unknown; unboxing such a null into a
     * primitive throws NullPointerException.
     */
    Boolean hasIaCapability();

    Boolean hasEimsCapability();

    Boolean hasRcsCapability();

    Boolean hasCellularTransport();

    /**
     * A null here means unknown, not zero bandwidth, so check it before unboxing.
     */
    Integer downstreamBandwidthKbps();

    Boolean hasForegroundCapability();

    Boolean hasNotMeteredCapability();

    Boolean hasNotRestrictedCapability();

    Boolean hasInternetCapability();

    Boolean hasSuplCapability();

    Boolean hasXcapCapability();

    Boolean hasValidatedCapability();

    Integer upstreamBandwidthKbps();

    Boolean hasCbsCapability();

    Boolean hasMmsCapability();

    Boolean hasBluetoothTransport();

    Boolean hasTrustedCapability();

    Boolean hasWifiP2pCapability();

    Boolean hasCaptivePortalCapability();

    Boolean hasVpnTransport();

    Boolean hasNotRoamingCapability();

    Boolean hasFotaCapability();

    Boolean hasDunCapability();

    Boolean hasWifiAwareTransport();

    Boolean hasLowpanTransport();

    Boolean hasNotVpnCapability();

    Boolean hasImsCapability();

    Boolean hasWifiTransport();

    Boolean hasNotSuspendedCapability();

    Boolean hasHeadUnitCapability();

    Boolean hasEthernetTransport();

    Boolean hasNotCongestedCapability();

    Boolean hasEnterpriseCapability();
}

/*
 * Turns each TelephonyStateListener callback into a segment started on an EventLogger. Each
 * segment is named after its callback and stamped by the subclass's getTimestamp. Service-state
 * callbacks send five snapshot attributes, and display-info callbacks send the network type and
 * the override network type. Both report methods are final, so subclasses supply only the clock.
 */
package com.raltatia;

import android.annotation.SuppressLint;
import android.telephony.TelephonyDisplayInfo;

public abstract class TimeBasedTask implements TelephonyStateListener {

    public EventLogger sink;

    public TimeBasedTask(EventLogger sink) {
        this.sink = sink;
    }

    @Override
    public void onServiceStateChanged(ServiceStateSnapshot serviceState) {
        // The changed and detected events share one report path and differ only by event name.
        reportServiceState("SERVICE_STATE_CHANGED", serviceState);
    }

    @Override
    public void onServiceStateDetected(ServiceStateSnapshot serviceState) {
        reportServiceState("SERVICE_STATE_DETECTED", serviceState);
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        reportDisplayInfo("DISPLAY_INFO_CHANGED", telephonyDisplayInfo);
    }

    @Override
    public void onDisplayInfoDetected(TelephonyDisplayInfo telephonyDisplayInfo) {
        reportDisplayInfo("DISPLAY_INFO_DETECTED", telephonyDisplayInfo);
    }

    /**
     * The snapshot must be non-null, since its fields are read directly.
     */
    public final void reportServiceState(String eventName, ServiceStateSnapshot serviceState) {
        TimedEvent.Attribute[] attributes = new TimedEvent.Attribute[]{
            new TimedEvent.Attribute("STATE", serviceState.state),
            new TimedEvent.Attribute("NR_STATUS", serviceState.nrStatus),
            new TimedEvent.Attribute("NR_BEARER", serviceState.nrBearer),
            new TimedEvent.Attribute("NR_STATE", serviceState.nrState),
            new TimedEvent.Attribute("NR_FREQUENCY_RANGE", serviceState.nrFrequencyRange)};

        sink.startSegment(eventName, attributes, getTimestamp());
    }

    /**
     * Lint's API check is suppressed here, and TelephonyDisplayInfo exists only from Android R, so
     * callers must not reach this method on older devices.
     */
    @SuppressLint("NewApi")
    public final void reportDisplayInfo(String eventName, TelephonyDisplayInfo telephonyDisplayInfo) {
        TimedEvent.Attribute overrideNetworkType = new TimedEvent.Attribute("OVERRIDE_NETWORK_TYPE", telephonyDisplayInfo.getOverrideNetworkType());

        TimedEvent.Attribute[] attributes = new TimedEvent.Attribute[]{
            new TimedEvent.Attribute("NETWORK_TYPE", telephonyDisplayInfo.getNetworkType()),
            overrideNetworkType
        };

        sink.startSegment(eventName, attributes, getTimestamp());
    }

    /**
     * Called once for every segment this class starts.
     */
    public abstract long getTimestamp();
}

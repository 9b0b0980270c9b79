package com.raltatia;

/**
 * segmentTime is the elapsed time in milliseconds since the test started.
 */
public interface EventLogger {
    TimedEvent startSegment(String name, TimedEvent.Attribute[] attributes, long segmentTime);

    void addEvent(TimedEvent timedEvent);

    void flush();

    String getReport();

    boolean hasEvent(String name);

    void onFailure(Exception e, long elapsedSinceStart);
}

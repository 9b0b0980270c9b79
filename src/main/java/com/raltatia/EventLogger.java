/*
 * Contract for logging named, timed segments and events, querying them by name, flushing,
 * reporting as text, and recording failures with elapsed time.
 */
package com.raltatia;

public interface EventLogger {
    TimedEvent startSegment(String name, TimedEvent.Attribute[] attributes, long segmentTime);

    TimedEvent addEvent(TimedEvent timedEvent);

    void removeEvent(TimedEvent event);

    void flush();

    String getReport();

    boolean hasEvent(String name);

    void onFailure(Exception e, long elapsedSinceStart);
}

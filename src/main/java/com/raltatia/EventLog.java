/*
 * Keeps an in-memory list of TimedEvent entries that several threads can share, with every read
 * and write guarded by the list's own lock. Segments and exceptions are appended, flush empties
 * the list, and getReport serialises it to JSON through TimedEvent.toJsonArray.
 */
package com.raltatia;

import java.util.ArrayList;
import java.util.List;

public class EventLog implements EventLogger {
    public final List<TimedEvent> events = new ArrayList<>();

    @Override
    public TimedEvent startSegment(String name, TimedEvent.Attribute[] attributes, long elapsed_ms) {

        // addEvent takes the lock itself, so no synchronized block is needed here.
        return addEvent(new TimedEvent(name, attributes, elapsed_ms, 0));
    }

    @Override
    public void flush() {
        synchronized (events) {
            events.clear();
        }
    }

    @Override
    public String getReport() {
        synchronized (events) {
            return TimedEvent.toJsonArray(events);
        }
    }

    /**
     * Returns the same event it added, so a caller can keep it and later pass it to removeEvent.
     * onFailure also calls this while holding the lock; Java locks are reentrant, so the nested
     * synchronized does not block.
     */
    public TimedEvent addEvent(TimedEvent event) {
        synchronized (events) {
            events.add(event);
            return event;
        }
    }

    @Override
    public void removeEvent(TimedEvent event) {
        synchronized (events) {
            if (event != null) {
                events.remove(event);
            }
        }
    }

    /**
     * Collapses repeated exceptions. If the last entry is an EXCEPTION whose hashCode equals the
     * new event's, its occurrences counter goes up instead of a new entry being added. Any other
     * last entry, or an empty list, leads to an append.
     */
    @Override
    public void onFailure(Exception e, long elapsed_ms) {
        TimedEvent last = null;
        synchronized (events) {
            // Reads the last event and updates or appends under the one lock, so no other thread
            // changes the list in between.
            if (!events.isEmpty()) {
                last = events.get(events.size() - 1);
            }
            TimedEvent.Attribute message = new TimedEvent.Attribute("MESSAGE", e.getMessage());
            TimedEvent.Attribute type = new TimedEvent.Attribute("CLASS_NAME", e.getClass().getCanonicalName());
            TimedEvent event = new TimedEvent("EXCEPTION", new TimedEvent.Attribute[]{message, type}, elapsed_ms, 1);
            if (last == null || !last.name.equals("EXCEPTION")) {
                addEvent(event);
            } else if (last.hashCode() == event.hashCode()) {
                last.occurrences++;
                events.set(events.size() - 1, last);
            } else {
                addEvent(event);
            }
        }
    }

    @Override
    public boolean hasEvent(String name) {
        // Names match case-insensitively and the loop stops at the first hit; an empty list gives
        // false.
        synchronized (events) {
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).name.equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        }
    }
}

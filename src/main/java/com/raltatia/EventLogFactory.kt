package com.raltatia

/** Makes the event log a test records its timed events in. */
class EventLogFactory {
    fun create(): EventLogger = EventLog()
}

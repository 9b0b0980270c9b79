package com.raltatia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EventSink {

    final class EventSinkDefaults {
        /**
         * The mask and marker arguments are ignored, so the result is always dropped and null is
         * passed.
         */
        public static void logEventWithParams$default(EventSink eventSink, String str, JobResult jobResult, int mask, Object marker) {
            eventSink.logEventWithParams(str, null);
        }
    }

    void logEvent(@NotNull String str);

    void logEventWithParams(@NotNull String str, @Nullable JobResult jobResult);

    void onStart(@NotNull String str);

    void reportError(@NotNull String str, @NotNull JobResult jobResult);

    void setProperty(@NotNull String str, @NotNull String str2);
}

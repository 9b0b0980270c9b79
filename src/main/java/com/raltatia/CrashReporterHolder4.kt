/*
 * Wraps a single CrashReporter so it can be passed around as one held value.
 */
package com.raltatia

class CrashReporterHolder4(val crashReporter: CrashReporter)

/*
 * Wraps a single CrashReporter in an immutable holder.
 */
package com.raltatia

class CrashReporterHolder3(
    val crashReporter: CrashReporter
)

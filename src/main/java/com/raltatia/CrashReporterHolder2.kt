/*
 * Keeps a CrashReporter in a private field and exposes nothing else.
 */
package com.raltatia

class CrashReporterHolder2(private val crashReporter: CrashReporter)

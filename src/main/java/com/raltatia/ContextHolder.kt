/*
 * Wraps an Android Context in a BaseNotifier subclass and exposes it as a read-only property.
 */
package com.raltatia

import android.content.Context

class ContextHolder(val context: Context): BaseNotifier()

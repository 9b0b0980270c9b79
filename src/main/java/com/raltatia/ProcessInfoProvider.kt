package com.raltatia

import android.content.Context

/** Facts about the host app's installed package. */
class ProcessInfoProvider(private val context: Context) {
    /** The minimum Android API level the app declares. */
    fun minSdkVersion(): Int = context.applicationInfo.minSdkVersion
}

package com.raltatia

/** The active network's ConnectivityManager type and subtype; -1 when there is none. */
data class NetworkTypeInfo(@JvmField val type: Int, @JvmField val subtype: Int)

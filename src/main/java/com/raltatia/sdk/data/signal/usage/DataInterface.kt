package com.raltatia.sdk.data.signal.usage

/** The network interface data moves over. */
enum class DataInterface { CELL, WIFI }

package com.raltatia.sdk.data.signal.usage

/** What a data-usage count counts. */
enum class DataUnit { BYTES, PACKETS, DROPPED }

package com.raltatia.sdk.data.signal.usage

/** Whether data was sent (TX) or received (RX). */
enum class DataDirection { TX, RX }

package com.raltatia.sdk.data.trigger

/** The serving-cell kinds a cell trigger can require. */
enum class CellTriggerType { LTE_CELL, NR_CELL, GSM_CELL, CDMA_CELL, WCDMA_CELL }

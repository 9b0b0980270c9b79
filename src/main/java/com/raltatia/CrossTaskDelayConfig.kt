/*
 * Pairs a delay in milliseconds with trigger names; defaults are zero and empty.
 */
package com.raltatia

data class CrossTaskDelayConfig(
    val delayInMillis: Long = 0L,
    val triggers: List<String> = emptyList(),
)

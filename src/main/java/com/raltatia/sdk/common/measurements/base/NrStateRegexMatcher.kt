package com.raltatia.sdk.common.measurements.base

import java.util.regex.Pattern

/**
 * Reads 5G (NR) values out of the text form of a ServiceState. A value is either a number or one
 * of the platform's constant names, which are turned into their numbers.
 */
class NrStateRegexMatcher {

    /** The number the first group of [pattern] holds in [text], or null when it is not there. */
    fun match(text: String?, pattern: Pattern): Int? {
        if (text == null) return null
        val matcher = pattern.matcher(text)
        if (!matcher.find()) return null
        val value = matcher.group(1) ?: return null
        return value.toIntOrNull() ?: NAMED_VALUES[value.uppercase()]
    }

    /** NR states as the platform numbers them. */
    enum class NrState(val value: Int) {
        NONE(0), RESTRICTED(1), NOT_RESTRICTED(2), CONNECTED(3)
    }

    companion object {
        @JvmField
        val NR_STATUS_PATTERN: Pattern = Pattern.compile("nr(?:State|Status)\\s*=\\s*(\\w+)")

        @JvmField
        val NR_FREQUENCY_RANGE_PATTERN: Pattern =
            Pattern.compile("[nN]rFrequencyRange\\s*=\\s*(\\w+)")

        /** Whether the cell offers an NR bearer (EN-DC): 1 or 0. */
        @JvmField
        val PATTERN: Pattern = Pattern.compile("isEnDcAvailable\\s*=\\s*(\\w+)", Pattern.CASE_INSENSITIVE)

        private val NAMED_VALUES: Map<String, Int> = NrState.values().associate { it.name to it.value } +
            mapOf(
                "UNKNOWN" to 0, "LOW" to 1, "MID" to 2, "HIGH" to 3, "MMWAVE" to 4,
                "FALSE" to 0, "TRUE" to 1
            )
    }
}

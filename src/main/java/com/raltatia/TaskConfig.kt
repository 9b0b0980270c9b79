package com.raltatia

/**
 * Settings that hold for every task: the delay kept between network-intensive tasks, and how many
 * stored results the TRIM_DATABASE_TABLES job keeps.
 */
data class TaskConfig(
    val crossTaskDelayConfig: CrossTaskDelayConfig = CrossTaskDelayConfig(),
    val retentionConfig: RetentionConfig = RetentionConfig()
)

/** The number of stored job results kept; older ones are trimmed. */
data class RetentionConfig(val resultsRetentionLimit: Int = DEFAULT_RESULTS_RETENTION_LIMIT) {
    companion object {
        const val DEFAULT_RESULTS_RETENTION_LIMIT = 1000
    }
}

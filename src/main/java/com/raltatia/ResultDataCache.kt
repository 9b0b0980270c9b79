package com.raltatia

internal class ResultDataCache(private val dateTimeRepository: DateTimeRepository) :
    SentResultsRepository {

    /**
     * After each addIds the list holds at most 10 entries, with the oldest dropped first. Readers
     * and writers lock on this list.
     */
    private val results = arrayListOf<ResultData>()

    override fun addIds(ids: List<Long>) {
        synchronized(results) {
            results.addAll(ids.map { resultId -> ResultData(resultId, System.currentTimeMillis()) })
            trimResults()
        }
    }

    override fun getIds(): List<Long> {
        return synchronized(results) { results.map { d -> d.id } }
    }

    fun trimResults() {
        synchronized(results) {
            if (results.size > 10) {
                // Keep only the 10 most recently added results
                val drop = results.size - 10
                // With 13 entries, drop is 3 and the last 10 added are kept.
                val trimmedResults = results.drop(drop)
                results.clear()
                results.addAll(trimmedResults)
            }
        }
    }

    override fun clearResults() {
        synchronized(results) {
            results.clear()
        }
    }

    private data class ResultData(val id: Long, val insertedAt: Long)
}

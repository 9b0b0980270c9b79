package com.raltatia

/** The ids of the job results uploaded last. */
interface SentResultsRepository {
    fun addIds(ids: List<Long>)
    fun getIds(): List<Long>
    fun clearResults()
}

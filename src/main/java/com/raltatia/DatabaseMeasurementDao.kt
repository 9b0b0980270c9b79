/*
 * Implements the result DAO by forwarding each call to DatabaseSource against one JobResultTable,
 * matching rows on its id, name and job_id columns.
 */
package com.raltatia

import android.content.ContentValues

/** [MeasurementDao] over the SDK's database ([DatabaseSource]) and its [JobResultTable]. */
class DatabaseMeasurementDao(
    private val databaseSource: DatabaseSource,
    private val table: JobResultTable
) : MeasurementDao {
    /**
     * An empty id list returns at once without a query; otherwise one "id" column name is passed
     * for each id value.
     */
    override fun getByIds(ids: List<Long>): List<JobResult> =
        if (ids.isEmpty()) emptyList() else databaseSource.selectByColumns(table, ids.map { "id" }, ids.map { it.toString() })

    override fun getAllNames(): List<String> = databaseSource.selectColumnValues(table, "name")

    override fun insert(resultEntity: JobResult): Long = databaseSource.insert(table, table.toContentValues(resultEntity))

    override fun getIdsByName(name: String): List<Long> = databaseSource.selectIds(table, "id", listOf("name"), listOf(name))

    override fun updateName(id: Long, name: String): Boolean =
        databaseSource.updateById(table, ContentValues().apply { put("name", name) }, id) > 0

    /**
     * Counts by fetching the matching ids and taking the size of that list.
     */
    override fun countByJobId(jobId: Long): Int =
        databaseSource.selectIds(table, "id", listOf("job_id"), listOf(jobId.toString())).size

    /**
     * Loads the full rows just to count them.
     */
    override fun countByIds(ids: List<Long>): Int = getByIds(ids).size

    override fun deleteByIds(ids: List<Long>): Int = databaseSource.deleteByIds(table, ids)

    /**
     * Keeps the rows with the highest ids: all ids are sorted descending, the first limit are
     * skipped, and the rest are deleted. For ids 1 to 5 with limit 3, ids 2 and 1 are deleted; a
     * limit of 5 or more passes an empty list.
     */
    override fun trimResults(limit: Int): Int =
        deleteByIds(databaseSource.selectIds(table, "id", emptyList(), emptyList()).sortedDescending().drop(limit))
}

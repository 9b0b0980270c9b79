/*
 * Implements DatabaseSource by sending every operation through the ContentResolver to the provider
 * URI that sdkProviderUris maps for the given table. Each provider call runs inside
 * executeTransaction, which acquires a ContentProviderClient, runs a block with it, then closes or
 * releases it according to deviceSdk. Any exception is logged to crashReporter and turned into a
 * null result, which most callers map to 0, an empty list or null. Selection strings come from
 * buildWhereClause and buildInClause, and the delete methods call afterQuery on the table after
 * the provider call returns.
 */
package com.raltatia

import android.annotation.SuppressLint
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import androidx.annotation.VisibleForTesting

internal class ContentProviderDatabaseSource(
    private val contentResolver: ContentResolver,
    private val sdkProviderUris: SdkProviderUris,
    private val deviceSdk: DeviceSdk,
    private val crashReporter: CrashReporter
) : DatabaseSource {
    override fun <T> selectByColumns(
        databaseTable: DatabaseTable<T>,
        columnNames: List<String>,
        columnValues: List<String>
    ): List<T> {
        val output = mutableListOf<T>()

        val providerUri = sdkProviderUris.uriFor(databaseTable)

        // RowQuery receives the where clause, the values as selection arguments, an "id" sort
        // order and the output list; the method returns whatever rows it adds to output.
        executeTransaction(
            contentResolver,
            providerUri,
            RowQuery(this, providerUri, null,
                buildWhereClause(columnNames, columnValues),
                columnValues.toTypedArray(),
                "id", databaseTable, output)
        )
        return output
    }

    override fun deleteById(databaseTable: DatabaseTable<*>, timestamp: Long): Int {
        val providerUri = sdkProviderUris.uriFor(databaseTable)

        // Deletes rows whose time_in_millis is strictly below timestamp, so with 1000 a row at 999
        // goes and a row at 1000 stays.
        val rowsDeleted = executeTransaction(contentResolver, providerUri) {
            it?.delete(
                providerUri,
                "time_in_millis<?",
                arrayOf(timestamp.toString())
            ) ?: 0
        }

        // afterQuery runs even when the transaction failed and rowsDeleted is null.
        databaseTable.afterQuery()

        return rowsDeleted ?: 0
    }

    override fun insert(databaseTable: DatabaseTable<*>, contentValues: ContentValues): Long {
        val providerUri = sdkProviderUris.uriFor(databaseTable)

        executeTransaction(contentResolver, providerUri) {
            it?.insert(providerUri, contentValues)
        }
        return 1L
    }

    override fun updateById(
        databaseTable: DatabaseTable<*>,
        contentValues: ContentValues,
        id: Long
    ): Long {
        val uri = sdkProviderUris.uriFor(databaseTable)

        val selectionArgs = arrayOf(id.toString())

        // The provider's updated-row count becomes a Long; a null client or a caught exception
        // gives 0.
        return executeTransaction(contentResolver, uri) {
            it?.update(
                uri,
                contentValues,
                "id=?",
                selectionArgs
            )?.toLong() ?: 0L
        } ?: 0L
    }

    override fun deleteByIds(databaseTable: DatabaseTable<*>, ids: List<Long>): Int {
        // Returning early also keeps buildInClause from reading items[0] on an empty list.
        if (ids.isEmpty()) {
            return 0
        }

        val providerUri = sdkProviderUris.uriFor(databaseTable)

        // Ids are Longs, so they are not quoted: [3, 7] gives "id IN (3, 7)", and no selection
        // arguments are passed.
        val whereClause = buildInClause("id", ids)

        val rowsDeleted = executeTransaction(contentResolver, providerUri) {
            it?.delete(
                providerUri,
                whereClause,
                null
            ) ?: 0
        }
        databaseTable.afterQuery()

        return rowsDeleted ?: 0
    }

    override fun deleteByColumn(
        databaseTable: DatabaseTable<*>,
        columnName: String,
        names: List<String>
    ): Int {
        if (names.isEmpty()) {
            return 0
        }

        val providerUri = sdkProviderUris.uriFor(databaseTable)

        // Strings are quoted and escaped: ["a", "b'c"] gives "col IN ('a', 'b''c')".
        val whereClause = buildInClause(columnName, names)

        val rowsDeleted = executeTransaction(contentResolver, providerUri) {
            it?.delete(
                providerUri,
                whereClause,
                null
            ) ?: 0
        }
        databaseTable.afterQuery()

        return rowsDeleted ?: 0
    }

    override fun deleteAll(databaseTable: DatabaseTable<*>): Int {
        val providerUri = sdkProviderUris.uriFor(databaseTable)

        // A null selection matches, and so deletes, every row the provider exposes.
        val result = executeTransaction(contentResolver, providerUri) {
            it?.delete(providerUri, null, null) ?: 0
        }

        databaseTable.afterQuery()

        return result ?: 0
    }

    override fun <T> selectById(databaseTable: DatabaseTable<T>, _id: Long): T? {
        val tableUri = sdkProviderUris.uriFor(databaseTable)
        // Maps only the first matching row through fromCursor; no rows, no client or a failure all
        // give null, and use closes the cursor.
        return executeTransaction(contentResolver, tableUri) {
            it?.query(tableUri, null, "id=?", arrayOf(_id.toString()), null)
        }?.use { cursor ->
            if (cursor.moveToFirst()) {
                return@use databaseTable.fromCursor(cursor)
            }
            return@use null
        }
    }

    override fun selectColumnValues(
        databaseTable: DatabaseTable<*>,
        columnName: String
    ): List<String> {
        val output = mutableListOf<String>()
        // Empty filter lists make the where clause null, so every distinct value is read; null
        // strings are skipped.
        queryCursors(databaseTable, columnName, emptyList(), emptyList()) { cursor ->
            databaseTable.getString(columnName, cursor)?.let {
                output.add(it)
            }
        }
        return output
    }

    override fun selectIds(
        databaseTable: DatabaseTable<*>,
        projection: String,
        selection: List<String>,
        selectionArgs: List<String>
    ): List<Long> {
        val output = mutableListOf<Long>()
        queryCursors(databaseTable, projection, selection, selectionArgs) {
            output.add(databaseTable.getLong(projection, it))
        }
        return output
    }

    /**
     * Runs a DISTINCT query on [projection] and passes each row to [callback].
     */
    private fun queryCursors(
        databaseTable: DatabaseTable<*>,
        projection: String,
        columnNames: List<String>,
        columnValues: List<String>,
        callback: (Cursor) -> Unit
    ): List<Long> {
        val output = mutableListOf<Long>()

        val tableUri = sdkProviderUris.uriFor(databaseTable)

        // DISTINCT is put inside the projection string, so the provider's SELECT returns each
        // value once.
        val projectionArray = arrayOf("DISTINCT $projection")
        val whereClause = buildWhereClause(columnNames, columnValues)
        val selectionArgs = columnValues.toTypedArray()

        executeTransaction(contentResolver, tableUri) { client ->
            client?.query(
                tableUri,
                projectionArray,
                whereClause,
                selectionArgs,
                "id"
            )?.use {
                // The callback runs only while the cursor is open, so it must copy values out
                // rather than keep the cursor. An empty cursor fails moveToFirst and the callback
                // never runs.
                if (it.moveToFirst()) {
                    do {
                        callback(it)
                    } while (it.moveToNext())
                }
            }
        }

        return output
    }

    /**
     * Returns null when either list is empty, leaving the query unfiltered. Names and values must
     * have the same length, because each name adds one "?" bound to the matching value.
     */
    fun buildWhereClause(
        columnNames: List<String>,
        columnValues: List<String>
    ): String? {
        if (columnNames.isEmpty() || columnValues.isEmpty()) {
            return null
        }

        // If the names differ they are joined with AND, as in ["a", "b"] giving "a = ? AND b = ?";
        // if they are all the same they are joined with OR, as in ["a", "a"] giving "a = ? OR a =
        // ?".
        val hasDifferentKeys = columnNames.any { it != columnNames.first() }

        return StringBuilder().apply {
            columnNames.forEachIndexed { index, key ->
                append("$key = ?")

                if (index < columnNames.size - 1) {
                    if (hasDifferentKeys) {
                        append(" AND ")
                    } else {
                        // If same key is used multiple times, join them
                        append(" OR ")
                    }
                }
            }
        }.toString()
    }

    @VisibleForTesting
    fun buildInClause(columnName: String, items: List<*>): String {
        // The type of the first item decides quoting for the whole list, and an empty list throws
        // here.
        val shouldQuote = items[0] is String

        val transform = SingleQuoter

        return items.joinToString(
            prefix = "$columnName IN (",
            transform = if (shouldQuote) transform else null,
            postfix = ")"
        )
    }

    @SuppressLint("NewApi")
    private fun <T> executeTransaction(
        contentResolver: ContentResolver,
        uri: Uri,
        execute: (ContentProviderClient?) -> T
    ): T? {
        try {
            // If no provider matches the URI, the client is null, and the blocks then fall back to
            // 0 or null.
            val client = contentResolver.acquireContentProviderClient(uri)
            try {
                // execute this block, which is Cursor access/manipulation
                return execute(client)
            } finally {
                // Runs whether or not the block throws, so the client is always closed or released.
                if (deviceSdk.usesCloseForProviderClient()) {
                    client?.close()
                } else {
                    client?.release()
                }
            }
        } catch (e: Exception) {
            crashReporter.logError("Exception when executing transaction in ContentProviderDataBaseSource", e)
            return null
        }
    }

    // Wraps String values in single quotes for the SQL IN clause.
    private object SingleQuoter : Function1<Any?, CharSequence> {
        /**
         * Doubles each embedded quote, so it's becomes 'it''s'; a null value becomes 'null'.
         */
        override fun invoke(value: Any?): CharSequence =
            "'${value.toString().replace("'", "''")}'"
    }
}

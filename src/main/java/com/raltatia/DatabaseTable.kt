/*
 * Base class for mapping one SQLite table. Subclasses supply the name, the create statement and
 * conversions between a row type and Cursor or ContentValues, and use the helpers here to read
 * columns by name. Each helper returns a fallback of 0, null or false when the column is absent
 * from the cursor.
 */
package com.raltatia

import android.content.ContentValues
import android.database.Cursor

abstract class DatabaseTable<RowItem> {
    abstract fun getTableName(): String

    abstract fun getCreateTableSql(): String

    abstract fun fromCursor(cursor: Cursor): RowItem

    abstract fun toContentValues(item: RowItem): ContentValues

    /** Called after rows of the table were deleted. */
    open fun afterQuery() {}

    /**
     * Unlike getLong and getString, getInt and getBoolean let cursor exceptions reach the caller.
     */
    fun getInt(columnName: String, cursor: Cursor): Int {
        val index = cursor.getColumnIndex(columnName)
        return if (index >= 0) cursor.getInt(index) else 0
    }

    fun getLong(columnName: String, cursor: Cursor): Long {
        return try {
            val index = cursor.getColumnIndex(columnName)
            if (index >= 0) cursor.getLong(index) else 0
        } catch (e: Exception) {
            logColumnError(e, columnName)
            0
        }
    }

    fun getString(columnName: String, cursor: Cursor): String? {
        return try {
            val index = cursor.getColumnIndex(columnName)
            if (index >= 0) cursor.getString(index) else null
        } catch (e: Exception) {
            logColumnError(e, columnName)
            null
        }
    }
    fun getBoolean(columnName: String, cursor: Cursor): Boolean {
        val index = cursor.getColumnIndex(columnName)
        // Only a stored value of exactly 1 reads as true; 0, 2 or -1 all give false.
        return if (index >= 0) 1L == cursor.getLong(index) else false
    }

    private fun logColumnError(e: Exception, columnName: String) {
        AppGraph.crashReporter().logError(
            "Error reading Column: " +
                    "$columnName " +
                    "from table: " +
                    "${getTableName()}" +
                    ". Exception: " +
                    "${e.localizedMessage}",
            e
        )
    }
}

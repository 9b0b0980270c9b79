/*
 * Opening runs onCreate, which only builds a SQLiteOpenHelper; the database is opened or created
 * when a call first asks for readableDatabase or writableDatabase. Every query, insert, update and
 * delete first turns the URI into a table name through tableOf, then hands its arguments straight
 * to SQLite. getType reports no MIME type for any URI.
 */
package com.raltatia

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/**
 * The SDK's database, shared by its processes through this provider: one SQLite table per
 * [DatabaseTable] of [TABLES], addressed as content://<authority>/<table name> ([SdkProviderUris]).
 */
class SdkDatabaseProvider : ContentProvider() {
    /**
     * Assigned in onCreate, which Android runs before any other provider call reaches query,
     * insert, update or delete.
     */
    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        helper = object : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            override fun onCreate(db: SQLiteDatabase) {
                // Runs only when the database file is first created, so each table in TABLES gets
                // its schema at that point.
                TABLES.forEach { db.execSQL(it.getCreateTableSql()) }
            }

            // A version bump reruns the same creation statements; there are no per-version
            // migration steps.
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = onCreate(db)
        }
        return true
    }

    /** Only the SDK's own tables are served. */
    private fun tableOf(uri: Uri): String {
        val name = uri.lastPathSegment
        return TABLES.firstOrNull { it.getTableName() == name }?.getTableName()
            ?: throw IllegalArgumentException("Unknown table: $uri")
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor = helper.readableDatabase.query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = helper.writableDatabase.insert(tableOf(uri), null, values)
        // SQLiteDatabase.insert returns -1 on failure, which becomes null. A row id of 7 gives
        // back the request URI with "/7" appended.
        return if (id < 0) null else Uri.withAppendedPath(uri, id.toString())
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.update(tableOf(uri), values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.delete(tableOf(uri), selection, selectionArgs)

    override fun getType(uri: Uri): String? = null

    companion object {
        private const val DATABASE_NAME = "raltatia_sdk.db"
        private const val DATABASE_VERSION = 1
        /**
         * A table listed here is both created with the database and accepted by tableOf.
         */
        val TABLES: List<DatabaseTable<*>> = listOf(JobResultTable())

        /** The provider's authority, as the manifest declares it. */
        fun authority(context: Context) = "${context.packageName}.raltatia.provider"
    }
}

/*
 * Declares the generic row operations the DAOs run on a DatabaseTable: typed selects that map rows
 * to T, selects of ids or single column values, and inserts, updates and deletes that return a new
 * id or a count.
 */
package com.raltatia

import android.content.ContentValues

/** Rows of the SDK's tables ([DatabaseTable]); [ContentProviderDatabaseSource] reads them through the SDK's provider. */
interface DatabaseSource {
    fun <T> selectByColumns(databaseTable: DatabaseTable<T>, columnNames: List<String>, columnValues: List<String>): List<T>
    fun deleteById(databaseTable: DatabaseTable<*>, timestamp: Long): Int
    fun insert(databaseTable: DatabaseTable<*>, contentValues: ContentValues): Long
    fun updateById(databaseTable: DatabaseTable<*>, contentValues: ContentValues, id: Long): Long
    fun deleteByIds(databaseTable: DatabaseTable<*>, ids: List<Long>): Int
    fun deleteByColumn(databaseTable: DatabaseTable<*>, columnName: String, names: List<String>): Int
    fun deleteAll(databaseTable: DatabaseTable<*>): Int
    fun <T> selectById(databaseTable: DatabaseTable<T>, _id: Long): T?
    fun selectColumnValues(databaseTable: DatabaseTable<*>, columnName: String): List<String>
    /**
     * Returns the projection column as Longs. selection names the columns and selectionArgs gives
     * their values, paired by position, as DatabaseMeasurementDao calls it; that DAO passes two
     * empty lists when it wants every id.
     */
    fun selectIds(databaseTable: DatabaseTable<*>, projection: String, selection: List<String>, selectionArgs: List<String>): List<Long>
}

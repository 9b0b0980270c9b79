package com.raltatia

import android.content.ContentProviderClient
import android.net.Uri

/** A query through the provider client whose rows, read by [databaseTable], are added to [output]. */
class RowQuery<T>(
    private val databaseSource: DatabaseSource,
    private val uri: Uri,
    private val projection: Array<String>?,
    private val selection: String?,
    private val selectionArgs: Array<String>?,
    private val sortOrder: String?,
    private val databaseTable: DatabaseTable<T>,
    private val output: MutableList<T>
) : (ContentProviderClient?) -> Unit {
    override fun invoke(client: ContentProviderClient?) {
        client?.query(uri, projection, selection, selectionArgs, sortOrder)?.use { cursor ->
            while (cursor.moveToNext()) output.add(databaseTable.fromCursor(cursor))
        }
    }
}

package com.raltatia

import android.net.Uri

/** The content URI of each SDK table: content://<authority>/<table name>, served by [SdkDatabaseProvider]. */
class SdkProviderUris(private val authority: String) {
    fun uriFor(databaseTable: DatabaseTable<*>): Uri = Uri.parse("content://$authority/${databaseTable.getTableName()}")
}

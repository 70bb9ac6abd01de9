package com.prilerex.hivecore

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Started by the system before the application: keeps the application context for the core.
 */
open class HiveCoreInitProvider : ContentProvider() {

    companion object {
        @get:JvmName("initContextProp")
        lateinit var initContext: Context

        fun getInitContext(): Context = initContext

        fun isInitContextInitialized() = ::initContext.isInitialized
    }

    override fun onCreate(): Boolean {
        context?.let { initContext = it.applicationContext }
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}

/*
 * Keeps the Application that Android hands this provider in a static field, so code without a
 * Context can reach it.
 */
package com.selnonex.olopay.bootstrap

import android.app.Application
import android.content.*
import android.net.Uri

// Android creates it at app start (see the manifest). It serves no data.
class ApplicationProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // A null context or a non-Application context leaves the field null, and startApp in the
        // tests then fails on `!!`.
        currentApplication = context?.applicationContext as? Application
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) = null
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        /**
         * Null until onCreate runs, and each later onCreate overwrites it.
         */
        var currentApplication: Application? = null
    }
}

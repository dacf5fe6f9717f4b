package com.quavetro.quavetro.v2.adapters.imagepickup

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.quavetro.quavetro.v2.core.simple.ObservableValue

/**
 * Runs the MediaStore image query through a LoaderManager and feeds each result cursor into the
 * adapter it owns. After each load it publishes the newest image's URI, or null for an empty
 * result, on uriStream.
 */
class ImagePickerLoaderCallbacks(private val context: Context) : LoaderManager.LoaderCallbacks<Cursor> {
    val adapter = ImagePickerAdapter(context, null)
    val uriStream = ObservableValue<Uri?>(null)

    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<Cursor> {
        // No selection filters the query, and it is sorted by DATE_ADDED descending, so the first
        // row is the newest image.
        return CursorLoader(context,
                imagesUri,
                projection,
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // changeCursor closes the previous cursor as it swaps in the new one.
        adapter.changeCursor(data)

        // The value is computed after the swap, so getFirstUri reads the fresh cursor.
        uriStream.update {
            adapter.getFirstUri()
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the cursor from the adapter, and closes it, before the loader invalidates it.
        adapter.changeCursor(null)
    }
}

/*
 * Shows device images from a MediaStore cursor as square, centre-cropped thumbnails in a
 * CursorAdapter-backed grid. getUri turns a cursor row into a content URI from its _ID column.
 * bindView and getFirstUri both use getUri. Passing false for autoRequery means the adapter only
 * sees new data when a new cursor is swapped in.
 */
package com.quavetro.quavetro.v2.adapters.imagepickup

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.quavetro.quavetro.v2.views.SquareImageView
import org.jetbrains.anko.matchParent

class ImagePickerAdapter(context: Context, cursor: Cursor?) : CursorAdapter(context, cursor, false) {

    /**
     * Falls back to column 0 when no cursor is set; getColumnIndex itself returns -1 if _ID is not
     * in the projection.
     */
    private fun getIdColumnIndex(): Int = cursor?.getColumnIndex(MediaStore.Images.Media._ID) ?: 0

    fun getFirstUri(): Uri? {
        // The adapter's own cursor is moved to its first row. The result is null when there is no
        // cursor or it has no rows.
        return cursor?.run {
            if (moveToFirst()) {
                this
            } else {
                null
            }
        }?.run {
            getUri(this)
        }
    }

    fun getUri(cursor: Cursor): Uri {
        val id = cursor.getString(getIdColumnIndex())

        // The row's id is appended to the external images URI. For example, id "42" gives that URI
        // followed by "/42".
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
    }

    /**
     * Every cell is a SquareImageView filling its grid slot, and its image is cropped to the
     * centre.
     */
    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): SquareImageView {
        return SquareImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
        }
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        val uri = getUri(cursor)
        val imageView = view as ImageView

        // Images are decoded at 128x128 pixels and centre-cropped, so each cell loads a small
        // bitmap and not the full image.
        val options = RequestOptions()
                .override(128, 128)
                .centerCrop()

        Glide.with(context)
                .asBitmap()
                .apply(options)
                .load(uri)
                .into(imageView)
    }
}

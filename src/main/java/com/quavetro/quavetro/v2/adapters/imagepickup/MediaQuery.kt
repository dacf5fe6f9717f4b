/*
 * Holds the query inputs the image loader shares: the external images content URI and the
 * projected columns.
 */
package com.quavetro.quavetro.v2.adapters.imagepickup

import android.net.Uri
import android.provider.MediaStore

val imagesUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI!!

val projection = arrayOf(MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DATA)

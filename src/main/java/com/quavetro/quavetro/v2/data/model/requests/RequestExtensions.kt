/*
 * Turns the file at a Uri's path into a named multipart form part, using the receiver as its media
 * type.
 */
package com.quavetro.quavetro.v2.data.model.requests

import android.net.Uri
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

fun MediaType?.multipart(name: String, uri: Uri): MultipartBody.Part {
    // Throws NullPointerException when the Uri has no path.
    val file = File(uri.path!!)

    val requestBody = RequestBody.create(this, file)
    return MultipartBody.Part.createFormData(name, file.name, requestBody)
}

package com.quavetro.quavetro.v2.data.model.requests

import android.net.Uri
import java.io.File
import okhttp3.u
import okhttp3.v
import okhttp3.z

fun multipart(mediaType: u?, name: String, uri: Uri): v.b_2 {
    // Throws when the Uri has no path; only the path is read, not the scheme.
    val file = File(uri.path!!)

    val requestBody = z.a(mediaType, file)
    return v.b_2.a(name, file.name, requestBody)
}

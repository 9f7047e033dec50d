package com.zenlerix.Helper

import android.content.Context
import android.net.Uri

import java.io.File
import java.io.IOException

/**
 * Turns a picked or cropped image Uri into a file that can be uploaded.
 */
object FileUtil {
    /**
     * Copies the content behind uri into the cache directory and returns the copy, named after
     * the Uri's last path segment.
     */
    @Throws(IOException::class)
    fun from(context: Context?, uri: Uri): File {
        val name = uri.lastPathSegment?.substringAfterLast('/') ?: "picked"
        val file = File(context!!.cacheDir, "${System.currentTimeMillis()}_$name")
        val input = context.contentResolver.openInputStream(uri)
            ?: throw IOException("Cannot open $uri")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }
}

package com.zenlerix.Helper

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Finds a file-system path for a gallery pick. A null result means the file can't be used.
 */
object FilePath {
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                ?.use { cursor ->
                    val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    if (index >= 0 && cursor.moveToFirst()) {
                        val path = cursor.getString(index)
                        if (!path.isNullOrEmpty()) return path
                    }
                }
            // Content with no file behind it (a document or cloud provider) is copied instead.
            return FileUtil.from(context, uri).path
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}

// Stand-in for Fast Android Networking's DownloadProgressListener (com.androidnetworking): no registry here serves it.
package com.androidnetworking.interfaces

/** Told on the main thread as bytes arrive; [totalBytes] is -1 when the server gives no length. */
fun interface DownloadProgressListener {
    fun onProgress(bytesDownloaded: Long, totalBytes: Long)
}

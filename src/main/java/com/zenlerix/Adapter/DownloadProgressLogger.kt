/*
 * Stateless download progress listener that logs only the bytes received so far, under the
 * "bytesss" tag, and ignores the total.
 */
package com.zenlerix.Adapter

import com.androidnetworking.interfaces.DownloadProgressListener
import com.zenlerix.Helper.GlobalMethods

object DownloadProgressLogger : DownloadProgressListener {
    override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
        GlobalMethods.logData("bytesss", bytesDownloaded.toString())
    }
}

// Stand-in for Fast Android Networking (com.androidnetworking): no registry here serves it.
// Only what the app calls (initialize, download); the transfer itself is done by OkHttp.
package com.androidnetworking

import android.content.Context
import com.androidnetworking.common.ANRequest
import okhttp3.OkHttpClient

object AndroidNetworking {
    internal val client = OkHttpClient()

    /** Nothing to set up here: the shared OkHttp client needs no Context. */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun initialize(context: Context) {}

    /** A request that saves the body of [url] as [dirPath]/[fileName]. */
    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String) =
        ANRequest.DownloadBuilder(url, dirPath, fileName)
}

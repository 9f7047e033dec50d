// Stand-in for Fast Android Networking's DownloadListener (com.androidnetworking): no registry here serves it.
package com.androidnetworking.interfaces

import com.androidnetworking.error.ANError

/** Told on the main thread how a download ended. */
interface DownloadListener {
    fun onDownloadComplete()
    fun onError(error: ANError)
}

// Stand-in for Fast Android Networking's ANRequest (com.androidnetworking): no registry here serves it.
// A download: OkHttp fetches on a background thread, the body goes to dirPath/fileName, and the
// listeners are called on the main thread.
package com.androidnetworking.common

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import okhttp3.Request
import java.io.File

class ANRequest private constructor(private val builder: DownloadBuilder) {
    private var progressListener: DownloadProgressListener? = null
    private val main = Handler(Looper.getMainLooper())

    class DownloadBuilder internal constructor(
        internal val url: String, internal val dirPath: String, internal val fileName: String
    ) {
        internal var tag: Any? = null
        internal var priority = Priority.MEDIUM
        fun setTag(tag: Any) = apply { this.tag = tag }
        fun setPriority(priority: Priority) = apply { this.priority = priority }
        fun build() = ANRequest(this)
    }

    fun setDownloadProgressListener(listener: DownloadProgressListener) = apply { progressListener = listener }

    fun startDownload(listener: DownloadListener) {
        // Each download gets its own new thread, with Priority turned into a Java thread priority,
        // unlike Fast Android Networking, which queues requests on a shared executor ordered by
        // Priority.
        val thread = Thread({
            val file = File(builder.dirPath, builder.fileName)
            try {
                save(file)
                main.post { listener.onDownloadComplete() }
            } catch (e: Exception) {
                file.delete()
                val error = e as? ANError ?: ANError(e.toString(), e)
                main.post { listener.onError(error) }
            }
        }, "download ${builder.tag ?: builder.fileName}")
        thread.priority = builder.priority.threadPriority
        thread.start()
    }

    private fun save(file: File) {
        val request = Request.Builder().url(builder.url).tag(builder.tag).build()
        AndroidNetworking.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw ANError("HTTP ${response.code()} for ${builder.url}")
            val body = response.body() ?: throw ANError("empty response for ${builder.url}")
            val total = body.contentLength()
            file.parentFile?.mkdirs()
            var done = 0L
            var reported = 0L
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        val now = SystemClock.uptimeMillis()
                        if (now - reported >= 100) { reported = now; report(done, total) }
                    }
                }
            }
            report(done, total)
        }
    }

    private fun report(done: Long, total: Long) {
        val listener = progressListener ?: return
        main.post { listener.onProgress(done, total) }
    }
}

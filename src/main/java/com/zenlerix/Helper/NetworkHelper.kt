/*
 * Builds OkHttp requests from plain maps and runs them on one shared client. getRequest,
 * postRequest and addMultipartFile each start from request(), which applies the headers, and then
 * pass the finished Request to send(). send() enqueues it and posts the outcome back to the main
 * thread. The client sits in the companion object, so all instances share its connection pool and
 * timeouts.
 */
package com.zenlerix.Helper

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.zenlerix.checkin.Interfaces.NetworkInterface

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Sends the app's requests: GET with the params as a query string, POST as a form, and uploads as
 * multipart. The tag labels the request in the log. Every request ends in one callback on the
 * main thread with the response body, or "" when no response came, so callers can always close
 * their progress dialogs.
 */
class NetworkHelper {

    companion object {
        /**
         * Allows 30 seconds to connect and 60 to read. A request that runs past either limit ends
         * in onFailure, so its callback gets "".
         */
        private val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    fun getRequest(tag: String, url: String, headers: Map<String, String>, params: Map<String, String>, callback: NetworkInterface) {
        // HttpUrl.get throws IllegalArgumentException for a string that is not an http or https
        // URL. That happens here, before anything is enqueued, so the exception reaches the caller
        // and no callback runs.
        val httpUrl = HttpUrl.get(url).newBuilder()
        // Each key and value is percent-encoded. For example, a value "a&b" is sent as a%26b, so
        // it cannot split into two parameters.
        for ((key, value) in params) httpUrl.addQueryParameter(key, value)
        send(tag, request(httpUrl.build().toString(), headers).get().build(), callback)
    }

    fun postRequest(tag: String, url: String, headers: Map<String, String>, params: Map<String, String>, callback: NetworkInterface) {
        val form = FormBody.Builder()
        // FormBody encodes each pair and sends the body as application/x-www-form-urlencoded.
        for ((key, value) in params) form.add(key, value)
        send(tag, request(url, headers).post(form.build()).build(), callback)
    }

    fun addMultipartFile(tag: String, url: String, params: Map<String, String>, files: Map<String, Any>, callback: NetworkInterface) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((key, value) in params) body.addFormDataPart(key, value)
        for ((key, value) in files) {
            // Every value in files must be a File, or this cast throws ClassCastException. Each
            // part is sent as application/octet-stream, with the file's own name as its filename.
            val file = value as File
            body.addFormDataPart(key, file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        }
        // Multipart uploads are sent with no custom headers, unlike GET and POST.
        send(tag, request(url, emptyMap()).post(body.build()).build(), callback)
    }

    private fun request(url: String, headers: Map<String, String>): Request.Builder {
        val builder = Request.Builder().url(url)
        // header() replaces any earlier value with the same name, so each key carries exactly one
        // value.
        for ((key, value) in headers) builder.header(key, value)
        return builder
    }

    private fun send(tag: String, request: Request, callback: NetworkInterface) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(tag, "request failed", e)
                // OkHttp runs these callbacks on its worker threads. Posting to the main looper
                // lets callers touch views and dismiss dialogs.
                Handler(Looper.getMainLooper()).post { callback.callback("") }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after the body is read once. A missing body becomes "",
                // the same value a failure gives. Non-2xx replies still pass their body to the
                // callback.
                val body = response.use { it.body()?.string() ?: "" }
                Log.d(tag, "${response.code()} $body")
                Handler(Looper.getMainLooper()).post { callback.callback(body) }
            }
        })
    }
}

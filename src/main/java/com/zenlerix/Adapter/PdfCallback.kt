package com.zenlerix.Adapter

import android.os.Environment

import com.google.gson.Gson
import com.zenlerix.Model.ApiMatches
import com.zenlerix.checkin.Interfaces.NetworkInterface

import java.io.File

/*downloads the pdf whose url the server returns*/
class PdfCallback(private val holder: ChatResponseAdapter.Holder) :
    NetworkInterface {
    /**
     * Parses ApiMatches and downloads its url into the "Sample Crew" folder. An empty url or body
     * skips the download and closes the progress dialog.
     */
    override fun callback(result: String) {
        try {
            val apiMatches = Gson().fromJson(result, ApiMatches::class.java)
            if (apiMatches != null) {
                if (apiMatches.url != "") {
                    val filepath = Environment.getExternalStorageDirectory().toString()
                    val myDir = File(filepath, "Sample Crew")

                    // Created on demand; a plain file with that name also leads to mkdirs.
                    if (!myDir.exists() || !myDir.isDirectory) {
                        myDir.mkdirs()
                    }

                    // The file is named after adapter.shareIds, so the same ids write to the same
                    // file.
                    val filename = holder.adapter.shareIds + ".pdf"
                    val url = apiMatches.url
                    val path = myDir.path
                    holder.downLoadImage("Download pdf", filename, url, path)
                } else {
                    holder.adapter.customProgressDialog!!.dismiss()
                }
            } else {
                holder.adapter.customProgressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On a parse or download setup error, the progress dialog is closed.
            holder.adapter.customProgressDialog!!.dismiss()
        }
    }
}

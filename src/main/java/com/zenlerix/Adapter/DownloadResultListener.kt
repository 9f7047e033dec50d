/*
 * Receives the outcome of a download started for a holder row. On completion it closes the
 * adapter's progress dialog, shows a toast, and passes url, checkWhich and fileName to
 * GlobalMethodsJava.shareItemPdf along with the adapter's activity and context. On error it closes
 * the dialog and reports the failure.
 */
package com.zenlerix.Adapter

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Helper.GlobalMethodsJava

import org.jetbrains.anko.toast

class DownloadResultListener(
    private val holder: ChatResponseAdapter.Holder,
    private val url: String,
    private val checkWhich: String,
    private val fileName: String
) :
    DownloadListener {
    override fun onDownloadComplete() {
        // customProgressDialog must be set before the download starts, because both outcomes
        // dismiss it through !!.
        holder.adapter.customProgressDialog!!.dismiss()
        GlobalMethods.logData("bytesss", "Complete")

        //on share or download pdf
        holder.adapter.context.toast(
            "Download Complete"
        )
        GlobalMethodsJava().shareItemPdf(
            holder.adapter.activity, url,
            checkWhich, holder.adapter.context, fileName
        )
    }

    /**
     * Closes the progress dialog, then logs and toasts the failure.
     */
    override fun onError(error: ANError) {
        holder.adapter.customProgressDialog!!.dismiss()
        GlobalMethods.logData("bytesss", "error $error")
        holder.adapter.context.toast(
            "Something went wrong"
        )
    }
}

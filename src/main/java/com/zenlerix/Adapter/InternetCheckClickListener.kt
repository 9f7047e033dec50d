/*
 * Guards the holder's popup: when ConnectionDetector reports a connection it calls ShowPopup with
 * the row's adapter position; otherwise it only shows a toast asking the user to check the
 * connection.
 */
package com.zenlerix.Adapter

import android.view.View

import com.zenlerix.checkin.Helper.ConnectionDetector

import org.jetbrains.anko.toast

class InternetCheckClickListener(private val holder: ChatResponseAdapter.Holder) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        if (ConnectionDetector.isConnectingToInternet(holder.adapter.context)) {
            holder.ShowPopup(holder.adapterPosition)
        } else
            holder.adapter.context.toast(
                "Check your internet connection"
            )
    }
}

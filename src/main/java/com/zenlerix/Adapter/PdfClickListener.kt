/*
 * Passes the tapped row's profile id, as a string, to holder.getPdf to start fetching that
 * profile's PDF.
 */
package com.zenlerix.Adapter

import android.view.View

import com.zenlerix.Model.ApiChatResponse

class PdfClickListener(private val holder: ChatResponseAdapter.Holder) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        val chatResponse =
            holder.adapter.clientList[holder.adapterPosition] as ApiChatResponse
        val profile = chatResponse.profile
        holder.getPdf(profile!!.id.toString())
    }
}

/*
 * Opens GlobalMethods.showPdfDialog with two sets of data: the adapter's own client id, name and
 * image, and the id, name and photo of the tapped row's profile. The row is looked up by the same
 * adapter position once for each profile field.
 */
package com.zenlerix.Adapter

import android.view.View

import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.ApiChatResponse

//Pdf dialog listener
class PdfDialogClickListener(private val holder: ChatResponseAdapter.Holder) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        GlobalMethods.showPdfDialog(
            holder.adapter.context,
            holder.adapter.clientId.toString(),
            holder.adapter.clientName,
            holder.adapter.clientImage,
            (holder.adapter.clientList[holder.adapterPosition] as ApiChatResponse).profile!!.id.toString(),
            (holder.adapter.clientList[holder.adapterPosition] as ApiChatResponse).profile!!.name,
            (holder.adapter.clientList[holder.adapterPosition] as ApiChatResponse).profile!!.photo
        )
    }
}

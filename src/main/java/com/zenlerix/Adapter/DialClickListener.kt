/*
 * Opens the system dialer with the tapped row's family mobile number filled in as a tel URI, so
 * the user still confirms the call.
 */
package com.zenlerix.Adapter

import android.content.Intent
import android.net.Uri
import android.view.View

import com.zenlerix.Model.ApiChatResponse

class DialClickListener(private val holder: ChatResponseAdapter.Holder) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // Exceptions such as a missing family are caught and printed, and the dialer stays closed.
        try {
            val chatResponse =
                holder.adapter.clientList[holder.adapterPosition] as ApiChatResponse
            val family = chatResponse.family!!
            val number = family.mobile

            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))

            holder.adapter.context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}

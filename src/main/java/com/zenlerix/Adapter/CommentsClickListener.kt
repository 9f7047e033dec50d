/*
 * Looks up the tapped row in the adapter's clientList by its adapter position and passes that
 * row's profile to the holder's showCommentsDialog.
 */
package com.zenlerix.Adapter

import android.view.View

import com.zenlerix.Model.ApiChatResponse

//comment dialog listener
class CommentsClickListener(private val holder: ChatResponseAdapter.Holder) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        val chatResponse =
            holder.adapter.clientList[holder.adapterPosition] as ApiChatResponse
        val profile = chatResponse.profile
        holder.showCommentsDialog(profile!!)
    }
}

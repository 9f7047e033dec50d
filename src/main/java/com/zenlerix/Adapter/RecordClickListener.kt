/*
 * Starts RecordingActivity for the tapped row's family mobile number, passed under the "numb"
 * extra; a null or empty number starts nothing.
 */
package com.zenlerix.Adapter

import android.content.Intent
import android.view.View

import com.zenlerix.Model.ApiChatResponse
import com.zenlerix.checkin.Activity.RecordingActivity

// opening recording activity
class RecordClickListener(private val holder: ChatResponseAdapter.Holder) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val chatResponse =
            holder.adapter.clientList[holder.adapterPosition] as ApiChatResponse
        val family = chatResponse.family!!
        val number = family.mobile
        // Both checks are needed: a null number and an empty string each skip the launch without
        // any message.
        if (number != null) {
            if (number != "") {
                val intent = Intent(
                    holder.adapter.context,
                    RecordingActivity::class.java
                )
                intent.putExtra("numb", family.mobile)
                holder.adapter.activity.startActivity(intent)
            }
        }
    }
}

/*
 * Opens GlobalMethods.getDateFull for the etMeetingDate field in the adapter's shared dialog, so
 * that dialog must already contain this view when the click arrives.
 */
package com.zenlerix.Adapter

import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.checkin.R

//meeting date listener
class MeetingDateClickListener(private val holder: ChatResponseAdapter.Holder) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        GlobalMethods.getDateFull(
            holder.adapter.dialog.findViewById<TextInputEditText>(R.id.etMeetingDate),
            holder.adapter.context, false
        )
    }
}

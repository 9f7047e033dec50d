/*
 * Passes the etNextDate field of the adapter's shared dialog, the adapter's context and false to
 * GlobalMethods.getDateFull; UpdateDialogClickListener later requires this field to be filled.
 */
package com.zenlerix.Adapter

import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.checkin.R

//date picker click listener
class NextDateClickListener(private val holder: ChatResponseAdapter.Holder) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        GlobalMethods.getDateFull(
            holder.adapter.dialog.findViewById<TextInputEditText>(R.id.etNextDate),
            holder.adapter.context, false
        )
    }
}

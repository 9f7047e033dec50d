/*
 * Shows a popup menu anchored to the status field of the adapter's shared dialog and stores the
 * chosen item as a status code on the adapter. Positive, negative and pending map to "1", "0" and
 * "2"; positive-and-meeting maps to "3" and also reveals the meeting date field, which
 * UpdateDialogClickListener then requires.
 */
package com.zenlerix.Adapter

import android.view.View
import android.widget.PopupMenu

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zenlerix.checkin.R

//status menu list listener
class StatusMenuClickListener(private val holder: ChatResponseAdapter.Holder) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        val popupMenu = PopupMenu(
            holder.adapter.context,
            holder.adapter.dialog.findViewById<TextInputEditText>(R.id.etStatus)
        )
        popupMenu.menuInflater.inflate(R.menu.update_status_menu, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.tvPositive -> holder.adapter.status = "1"
                R.id.tvNegative -> holder.adapter.status = "0"
                R.id.tvPending -> holder.adapter.status = "2"
                R.id.tvPosAndMeeting -> {
                    holder.adapter.status = "3"
                    holder.adapter.dialog.findViewById<TextInputLayout>(R.id.tiMeetingDate)
                        .visibility = View.VISIBLE
                }
            }
            // Runs for every item, so the field shows the chosen title even when no id matches and
            // status stays unchanged.
            holder.adapter.dialog.findViewById<TextInputEditText>(R.id.etStatus)
                .setText(menuItem.title)
            true
        }
        popupMenu.show()
    }
}

package com.zenlerix.Adapter

import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zenlerix.checkin.R
import org.jetbrains.anko.toast

/**
 * On a row, hands the tap to the holder, which opens the status update dialog. On the dialog's
 * save button (submit = true), validates the dialog's fields in a fixed order; the first empty
 * field shows a toast and stops the check.
 */
class UpdateDialogClickListener(private val holder: ChatResponseAdapter.Holder, private val submit: Boolean = false) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        if (!submit) {
            holder.updateDialog()
            return
        }

        val etStatus = holder.adapter.dialog.findViewById<TextInputEditText>(R.id.etStatus)
        if (etStatus.text.toString() == "") {
            holder.adapter.context.toast("Select Status")
        } else {

            val etNextDate = holder.adapter.dialog.findViewById<TextInputEditText>(R.id.etNextDate)
            if (etNextDate.text.toString() == "") {
                holder.adapter.context.toast("Select Next Update Date")

            } else {

                // The meeting date is only required while its layout is visible. When the layout
                // is hidden, an empty meeting date passes.
                if (holder.adapter.dialog.findViewById<TextInputLayout>(R.id.tiMeetingDate).visibility == View.VISIBLE) {

                    val etMeetingDate = holder.adapter.dialog.findViewById<TextInputEditText>(R.id.etMeetingDate)
                    if (etMeetingDate.text.toString() == "") {
                        holder.adapter.context.toast("Select Next Meeting Date")
                        return
                    }

                }


                val etComment = holder.adapter.dialog.findViewById<EditText>(R.id.etComment)
                if (etComment.text.toString() == "") {
                    holder.adapter.context.toast("Enter A comment")
                    return
                }


                // This is reached only after every required field is non-empty.
                holder.updateProfile()
            }
        }
    }
}

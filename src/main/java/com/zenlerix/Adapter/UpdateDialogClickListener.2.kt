package com.zenlerix.Adapter

import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zenlerix.checkin.R
import org.jetbrains.anko.toast

/**
 * Validates the update dialog's fields in a fixed order. The first empty field shows a toast and
 * stops the check.
 */
class UpdateDialogClickListener(private var holder: ChatResponseAdapter.Holder) : View.OnClickListener {

    override fun onClick(view: View?) {

        val etStatus = holder.adapter.getDialog().findViewById<TextInputEditText>(R.id.etStatus)
        if (etStatus.text.toString() == "") {
            holder.adapter.context.toast("Select Status")
        } else {

            val etNextDate = holder.adapter.getDialog().findViewById<TextInputEditText>(R.id.etNextDate)
            if (etNextDate.text.toString() == "") {
                holder.adapter.context.toast("Select Next Update Date")

            } else {

                // The meeting date is only required while its layout is visible. When the layout
                // is hidden, an empty meeting date passes.
                if (holder.adapter.getDialog().findViewById<TextInputLayout>(R.id.tiMeetingDate).visibility == View.VISIBLE) {

                    val etMeetingDate = holder.adapter.getDialog().findViewById<TextInputEditText>(R.id.etMeetingDate)
                    if (etMeetingDate.text.toString() == "") {
                        holder.adapter.context.toast("Select Next Meeting Date")
                        return
                    }

                }


                val etComment = holder.adapter.getDialog().findViewById<EditText>(R.id.etComment)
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

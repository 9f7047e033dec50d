package com.zenlerix.Adapter

import android.view.View

/**
 * Hands the tap to the holder, which opens the status update dialog.
 */
class UpdateDialogClickListener(private val holder: ChatResponseAdapter.Holder) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        holder.updateDialog()
    }
}

/*
 * Closes the dialog it was built with whenever its view is clicked.
 */
package com.zenlerix.Adapter

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}

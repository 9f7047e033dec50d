/*
 * A dialog that cannot be cancelled, with a transparent window background, showing the
 * progress_dialog layout in the ProgressDialog style.
 */
package com.zenlerix.checkin.Helper

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import com.zenlerix.checkin.R

import java.util.Objects

class CustomProgressDialog(context: Context) : Dialog(context, R.style.ProgressDialog) {
    init {
        Objects.requireNonNull(window).setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setContentView(R.layout.progress_dialog)
    }
}

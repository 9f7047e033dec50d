// Stand-in for KProgressHUD (com.kaopiz.kprogresshud): no registry here serves it.
// A dialog with a spinner, a label and a details line, built in code; only what the app calls.
package com.kaopiz.kprogresshud

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class KProgressHUD private constructor(private val context: Context?) {
    /** The spinner is the only style the app asks for. */
    enum class Style { SPIN_INDETERMINATE }

    private var label: String? = null
    private var details: String? = null
    private var cancellable = true
    private var speed = 1
    private var dim = 0f
    private var dialog: Dialog? = null
    private var spin: ObjectAnimator? = null

    val isShowing: Boolean get() = dialog?.isShowing == true

    @Suppress("UNUSED_PARAMETER")
    fun setStyle(style: Style) = this
    fun setLabel(label: String?) = apply { this.label = label }
    fun setDetailsLabel(details: String?) = apply { this.details = details }
    fun setCancellable(cancellable: Boolean) = apply { this.cancellable = cancellable }
    /** Turns per second of the spinner. */
    fun setAnimationSpeed(speed: Int) = apply { this.speed = speed.coerceAtLeast(1) }
    fun setDimAmount(dim: Float) = apply { this.dim = dim }

    fun show(): KProgressHUD {
        if (isShowing) return this
        val ctx = context!!
        val bar = ProgressBar(ctx)
        val box = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 40, 48, 40)
            background = GradientDrawable().apply { setColor(0xCC000000.toInt()); cornerRadius = 24f }
            addView(bar)
            for (text in listOf(label, details)) if (!text.isNullOrEmpty()) addView(TextView(ctx).apply {
                this.text = text
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            })
        }
        spin = ObjectAnimator.ofFloat(bar, View.ROTATION, 0f, 360f).apply {
            duration = 1000L / speed
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
        dialog = Dialog(ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(box)
            setCancelable(cancellable)
            setOnDismissListener { spin?.cancel() }
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setDimAmount(dim)
            show()
        }
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    companion object {
        @JvmStatic
        fun create(context: Context?) = KProgressHUD(context)
    }
}

// Stand-in for Anko Commons (org.jetbrains.anko): no registry here serves it. Only the three
// Context helpers the app calls, written from its call sites.
package org.jetbrains.anko

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** Opens a chooser to send [text] as plain text; false when nothing can receive it. */
fun Context.share(text: String, subject: String = ""): Boolean = try {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
    startActivity(fromHere(Intent.createChooser(send, null)))
    true
} catch (e: ActivityNotFoundException) {
    false
}

/** Dials [number] at once (needs CALL_PHONE: a denial throws SecurityException, which the callers catch). */
fun Context.makeCall(number: String): Boolean = try {
    startActivity(fromHere(Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))))
    true
} catch (e: ActivityNotFoundException) {
    false
}

private fun Context.fromHere(intent: Intent): Intent =
    if (this is Activity) intent else intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

package com.zenlerix.checkin

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.telecom.TelecomManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.robolectric.RuntimeEnvironment

import androidx.core.content.FileProvider

import backend.Backend

import com.google.gson.Gson
import com.zenlerix.Apis.HomeApis
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.OtpModel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.util.Calendar

/**
 * The backend stand-in, started once per test JVM and reset to its seed for each test. FileProvider
 * keeps the folders it first saw, while each test has folders of its own, so those are dropped too.
 */
fun freshBackend() {
    Backend.start()
    Backend.reset()
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

/** Runs the main looper until cond holds: network replies arrive on it from other threads. */
fun waitFor(what: String, timeoutMs: Long = 20000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

fun context(): Context = RuntimeEnvironment.getApplication()

fun prefs() = PreferenceManager(context())

/** Logs in through the app's own two login calls and saves the credentials as the OTP screen does. */
fun signIn(mobile: String = "9876543210"): OtpModel {
    var reply: String? = null
    HomeApis(HashMap(), hashMapOf("mobile" to mobile)).execute(HomeApis.LOGINOTP, object : NetworkInterface {
        override fun callback(result: String) { reply = result }
    })
    waitFor("an OTP") { reply != null }
    reply = null
    HomeApis(HashMap(), hashMapOf("mobile" to mobile, "otp" to Backend.otpFor(mobile)!!))
        .execute(HomeApis.OTPVERIFICATION, object : NetworkInterface {
            override fun callback(result: String) { reply = result }
        })
    waitFor("a login") { reply != null }
    val model = Gson().fromJson(reply, OtpModel::class.java)
    assertTrue("login refused: $reply", model.status == 1)
    prefs().saveLoginCredentials(reply!!)
    return model
}

/** Marks the user as checked in just now, so the screens' check-in gate stays closed. */
fun checkedInNow() {
    prefs().saveCheckInData((Calendar.getInstance().timeInMillis / 60000).toString())
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** Every text shown under view, joined by newlines, for assertions on what a screen shows. */
fun shownText(view: View): String = when (view) {
    is TextView -> view.text.toString()
    is ViewGroup -> (0 until view.childCount).joinToString("\n") { shownText(view.getChildAt(it)) }
    else -> ""
}

/** One backend call through the app's HomeApis, signed in with token; returns the raw reply. */
fun api(type: Int, params: Map<String, String>, token: String = ""): String {
    var reply: String? = null
    HomeApis(hashMapOf("Authorization" to "Token $token"), HashMap(params)).execute(type, object : NetworkInterface {
        override fun callback(result: String) { reply = result }
    })
    waitFor("reply to $type") { reply != null }
    return reply!!
}

/** Lays out a RecyclerView tall enough for every row and returns the row views in order. */
fun rows(rv: androidx.recyclerview.widget.RecyclerView): List<View> {
    shadowOf(Looper.getMainLooper()).idle()
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 40000)
    return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
}

/**
 * While this app is the default dialer and [dialer] was the one before it, backing out of [screen]
 * asks (request 22) to hand the role back, and the screen closes once [dialer] holds it again.
 */
fun assertHandsDialerBack(screen: Activity, dialer: String = "com.android.dialer") {
    screen.onBackPressed()
    val ask = shadowOf(screen).nextStartedActivityForResult
    assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, ask.intent.action)
    assertEquals(dialer, ask.intent.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME))
    assertEquals(22, ask.requestCode)
    assertFalse(screen.isFinishing)

    shadowOf(context().getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(dialer)
    shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null)
    assertTrue(screen.isFinishing)
}

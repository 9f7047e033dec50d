package com.zenlerix.checkin

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.telecom.TelecomManager
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import org.robolectric.RuntimeEnvironment

import androidx.core.content.FileProvider

import backend.Backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenlerix.Apis.HomeApis
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.OtpModel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

import java.io.File
import java.time.Duration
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

/** The backend stand-in serves its seed as edit leaves it, until the "backend.seed" property is cleared. */
fun serveSeed(edit: (JsonObject) -> Unit) {
    val seed = JsonParser.parseString(File("stubs/backend/seed.json").readText()).asJsonObject
    edit(seed)
    System.setProperty("backend.seed", File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }.path)
    Backend.reset()
}

/** Runs the main looper until cond holds: network replies arrive on it from other threads. */
fun waitFor(what: String, timeoutMs: Long = 20000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

fun context(): Context = RuntimeEnvironment.getApplication()

fun prefs() = PreferenceManager(context())

/** Logs in through the app's own two login calls and saves the credentials as the OTP screen does. */
fun signIn(mobile: String = "9876543210"): OtpModel {
    api(HomeApis.LOGINOTP, mapOf("mobile" to mobile))
    val reply = api(HomeApis.OTPVERIFICATION, mapOf("mobile" to mobile, "otp" to Backend.otpFor(mobile)!!))
    val model = Gson().fromJson(reply, OtpModel::class.java)
    assertTrue("login refused: $reply", model.status == 1)
    prefs().saveLoginCredentials(reply)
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

/** One backend call through the app's HomeApis, signed in with token when there is one; returns the raw reply. */
fun api(type: Int, params: Map<String, String> = emptyMap(), token: String? = null): String {
    var reply: String? = null
    HomeApis(token?.let { hashMapOf("Authorization" to "Token $it") } ?: HashMap(), HashMap(params)).execute(type, object : NetworkInterface {
        override fun callback(result: String) { reply = result }
    })
    waitFor("reply to $type") { reply != null }
    return reply!!
}

/** Runs the main looper's due tasks, after moving its clock on by ms. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun goOffline() = shadowOf(context().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

/** The next screen activity starts (a cls when given), waited for, past its permission requests. */
fun started(activity: Activity, cls: Class<*>? = null): Intent {
    var intent: Intent? = null
    waitFor("a started ${cls?.simpleName ?: "screen"}") {
        intent = shadowOf(activity).nextStartedActivity
        intent.let { it != null && it.action != "android.content.pm.action.REQUEST_PERMISSIONS" && (cls == null || it.component?.className == cls.name) }
    }
    return intent!!
}

/** Picks title from the framework PopupMenu that a tap on field opens. */
fun pickFromMenu(field: View, title: String) {
    field.performClick()
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
}

/** Picks title from the AppCompat PopupMenu that a tap on field opens. */
fun pickFromAppCompatMenu(field: View, title: String) {
    field.performClick()
    idle()
    fun list(v: View): ListView? = v as? ListView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
    val lv = list(shadowOf(context() as Application).latestPopupWindow.contentView)!!
    val pos = (0 until lv.adapter.count).first { (lv.adapter.getItem(it) as MenuItem).title == title }
    lv.performItemClick(null, pos, lv.adapter.getItemId(pos))
    idle()
}

/** Lays out a RecyclerView tall enough for every row and returns the row views in order. */
fun rows(rv: androidx.recyclerview.widget.RecyclerView): List<View> {
    idle()
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 40000)
    return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
}

/** Takes the request (22) screen made to hand the default-dialer role back to dialer. */
fun askedToHandDialerBack(screen: Activity, dialer: String = "com.android.dialer"): Intent {
    val ask = shadowOf(screen).nextStartedActivityForResult
    assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, ask.intent.action)
    assertEquals(dialer, ask.intent.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME))
    assertEquals(22, ask.requestCode)
    return ask.intent
}

/**
 * While this app is the default dialer and [dialer] was the one before it, backing out of [screen]
 * asks (request 22) to hand the role back, and the screen closes once [dialer] holds it again.
 */
fun assertHandsDialerBack(screen: Activity, dialer: String = "com.android.dialer") {
    screen.onBackPressed()
    val ask = askedToHandDialerBack(screen, dialer)
    assertFalse(screen.isFinishing)

    shadowOf(context().getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(dialer)
    shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null)
    assertTrue(screen.isFinishing)
}

/**
 * [screen] has just asked (request 7) for the call log and calling. Refused, it points to the
 * settings; refused while Android may still ask, it explains why, and OK asks again.
 */
fun assertAsksForCallPermissions(screen: Activity) {
    val perms = arrayOf(Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE)
    val denied = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)
    val asked = shadowOf(screen).lastRequestedPermission
    assertEquals(perms.toList(), asked.requestedPermissions.toList())
    assertEquals(7, asked.requestCode)

    screen.onRequestPermissionsResult(7, perms, denied)
    assertEquals("Go to settings and enable permissions", lastToast())

    val packages = shadowOf(context().packageManager)
    packages.setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true)
    try {
        screen.onRequestPermissionsResult(7, perms, denied)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNotSame(asked, shadowOf(screen).lastRequestedPermission)
    } finally {
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false)
    }
}

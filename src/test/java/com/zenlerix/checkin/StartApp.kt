package com.zenlerix.checkin

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import backend.Backend

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start command of the README (`mvn -B -q test -Dtest=StartApp`), left out of the test run:
 * starts the backend stand-in, launches the manifest's launcher activity and prints its views.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        Backend.start()
        val launch = context().packageManager.getLaunchIntentForPackage(context().packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        println("== ${screen.simpleName} ==")
        print(activity.window.decorView, "")
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id == View.NO_ID) null else try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { null }
        val text = (view as? TextView)?.text?.toString()
        if (id != null || !text.isNullOrEmpty()) {
            println("$indent${view.javaClass.simpleName}" + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}

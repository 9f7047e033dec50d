/*
 * Checks the intro pager of three pages: Next advances and becomes Login on the last page, and
 * leaving the intro starts LoginActivity and finishes MainScreen. A second MainScreen built in the
 * same test starts login at once, so finishing the intro is remembered.
 */
package com.zenlerix.checkin

import android.widget.Button

import androidx.viewpager.widget.ViewPager

import com.zenlerix.checkin.Activity.LoginActivity
import com.zenlerix.checkin.Activity.MainScreen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun introPagesThroughToLoginAndIsSkippedNextTime() {
        val activity = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(3, pager.adapter!!.count)
        val next = activity.findViewById<Button>(R.id.next)
        // Two presses move from page 0 to page 2, the last of three.
        next.performClick()
        next.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals("Login", next.text.toString())
        next.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)

        // No press here; setup alone starts login.
        val second = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }

    @Test
    fun skipOpensLogin() {
        val activity = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        // Skip opens login from the first page without paging through.
        activity.findViewById<Button>(R.id.skip).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

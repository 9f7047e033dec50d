/*
 * Robolectric tests of DashboardActivity. openDashboard reaches it as a user does, through the
 * home drawer's Dashboard item. checkNumber drives the visits-today dialog: it types a mobile and
 * presses Check, then returns null if the field shows an error, otherwise the intent the dashboard
 * started. AddLeadTest uses both helpers. The tests cover the counters, attendance between two
 * dates, the number check, the leaderboard card and how offline steps close the progress dialog.
 */
package com.zenlerix.checkin

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import com.google.android.material.navigation.NavigationView
import com.zenlerix.Model.TableTemple
import com.zenlerix.checkin.Activity.DashboardActivity
import com.zenlerix.checkin.Activity.LeaderboardActivity
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.StaticData

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Home, then the drawer's Dashboard, as a user opens it. */
internal fun openDashboard(): DashboardActivity {
    // Choosing the drawer item starts DashboardActivity, and that exact intent is then built into
    // the activity returned.
    val home = openHome()
    home.v<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.navDashboard, 0)
    val intent = started(home)
    assertEquals(DashboardActivity::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
}

/** The "visits today" number check; what it starts once the server answers, or null when the number is refused. */
internal fun checkNumber(dash: DashboardActivity, mobile: String): Intent? {
    dash.click(R.id.cvVisitsToday)
    // The field is kept so its error can still be read after Check is pressed.
    val field = ShadowDialog.getLatestDialog().v<EditText>(R.id.etNumber)
    field.setText(mobile)
    ShadowDialog.getLatestDialog().click(R.id.btnCheck)
    // An error on the field means the dialog rejected the number and nothing was started.
    if (field.error != null) return null
    return started(dash)
}

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    @Before
    fun setUp() = freshBackend()

    @Test
    fun countersShowTheCentresLeadNumbers() {
        val dash = openDashboard()
        // Waits until the last counter leaves 0, which shows the numbers have arrived.
        waitFor("the counters") { dash.txt(R.id.tvConversion) != "0" }
        idle(5000)   // they count up for 4 s
        // Follow-ups 4, appointments 0, visits 0, registrations 1, conversions 3.
        assertEquals(listOf("4", "0", "0", "1", "3"),
            listOf(R.id.tvFollowUps, R.id.tvAppointments, R.id.tvVisits, R.id.tvRegistration, R.id.tvConversion).map { dash.txt(it) })
    }

    @Test
    fun attendanceBetweenTwoDates() {
        val dash = openDashboard()
        // Both dates are required. From is checked first, then To.
        dash.click(R.id.tvGetAtt)
        assertEquals("Please Select a 'From' date", dash.v<EditText>(R.id.etAttFrom).error.toString())
        pickDate(dash.v(R.id.etAttFrom), day(-2))
        dash.click(R.id.tvGetAtt)
        assertEquals("Please Select a 'To' date", dash.v<EditText>(R.id.etAttTo).error.toString())
        pickDate(dash.v(R.id.etAttTo), day(0))
        dash.click(R.id.tvGetAtt)
        val table = dash.v<TableLayout>(R.id.tlAtt)
        // One row per day from two days ago through today, so 3 rows.
        waitFor("the attendance") { table.childCount == 3 }
        // The two colours resolved from resources, compared with each hours cell's background.
        val (green, red) = listOf(R.color.btnGreen, R.color.colorRed).map { dash.resources.getColor(it) }
        val shown = (0 until 3).map { i ->
            val row = table.getChildAt(i) as TableRow
            val hours = row.getChildAt(1) as TextView
            listOf(shownText(row.getChildAt(0)).trim(), hours.text.trim(), (hours.background as ColorDrawable).color)
        }
        // 2.25 hrs and 0 hrs are red, and 5.0 hrs is green.
        assertEquals(listOf(listOf(day(-2), "2.25 hrs", red), listOf(day(-1), "5.0 hrs", green), listOf(day(0), "0 hrs", red)), shown)
    }

    @Test
    fun visitsTodayChecksTheNumber() {
        val dash = openDashboard()
        // 5001000003 is rejected by the dialog itself, so checkNumber returns null.
        assertEquals(null, checkNumber(dash, "5001000003"))

        // An unknown number shows No lead found, yet still opens a blank form without the
        // checkExists extra.
        val blank = checkNumber(dash, "9811111111")!!
        assertEquals("No lead found for 9811111111", lastToast())
        assertEquals(false, openForm(blank).intent.hasExtra("checkExists"))

        // A known number opens the form filled from that lead, including today minus 1 for the
        // follow-up and today minus 3 for the created date.
        val form = openForm(checkNumber(dash, "9001000003")!!)
        assertEquals(listOf("Mahesh Agarwal", "9001000003", "Tonk Road, Jaipur", day(-1), "Hot", "Wants Premium details",
            "Male", "31", "5'10\"", "Non Manglik", day(-3)),
            listOf(R.id.etTempleName, R.id.etPhone, R.id.etCity, R.id.etFollowDate, R.id.etInterestLevel, R.id.etComment,
                R.id.etGender, R.id.etAge, R.id.etHeight, R.id.etManglik, R.id.etCreatedAt).map { form.txt(it) })
        // The caste spinner selects Agarwal by value.
        assertEquals("Agarwal", form.caste.selectedItem)
        assertEquals("Civil Lines Centre", (form.temple.selectedItem as TableTemple).name)
    }

    @Test
    fun leaderboardCardOpensTheLeaderboard() {
        val dash = openDashboard()
        dash.click(R.id.cvLeader)
        assertEquals(LeaderboardActivity::class.java.name, started(dash).component!!.className)
    }

    @Test
    fun offlineStepsCloseTheProgressDialog() {
        signIn()
        checkedInNow()
        goOffline()
        // Built offline, the dashboard's latest dialog is a CustomProgressDialog, and it is
        // already closed after setup.
        val dash = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val busy = ShadowDialog.getLatestDialog()
        assertEquals(listOf(true, false), listOf(busy is CustomProgressDialog, busy.isShowing))
        pickDate(dash.v(R.id.etAttFrom), day(-2))
        pickDate(dash.v(R.id.etAttTo), day(0))
        // Asking for attendance offline keeps the progress dialog closed.
        dash.click(R.id.tvGetAtt)
        assertEquals(false, busy.isShowing)
        dash.click(R.id.cvVisitsToday)
        ShadowDialog.getLatestDialog().v<EditText>(R.id.etNumber).setText("9001000003")
        ShadowDialog.getLatestDialog().click(R.id.btnCheck)
        // The number check offline shows the connectivity message and also leaves the dialog
        // closed.
        assertEquals(listOf(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, false), listOf(lastToast(), busy.isShowing))
    }
}

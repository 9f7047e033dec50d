/*
 * Tests the leads tab of the home screen under Robolectric against a test backend that is reset
 * before each test, checking row names, counters, toasts and dialogs after each user action. The
 * top-level helpers sign in, build a home activity whose pending list has arrived, reach views by
 * id and pick dates through the real DatePickerDialog. Replies come asynchronously, so checks that
 * follow a request poll with waitFor instead of asserting once. Several tests then go offline and
 * build a second home activity, whose rows can only come from the stored copy, to show what a
 * change left in storage.
 */
package com.zenlerix.checkin

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenlerix.Apis.HomeApis
import com.zenlerix.checkin.Activity.BottomNavigationActivity
import com.zenlerix.checkin.Fragments.LeadsFragment
import com.zenlerix.checkin.Helper.StaticData

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.LocalDate

/** Signs in, keeps the check-in dialog away, grants what the screens ask for and opens home with its leads. */
internal fun openHome(mobile: String = "9876543210"): BottomNavigationActivity {
    // The mobile picks the account; tests pass the second number to get the account for which the
    // assigned-lead buttons are hidden and whose pending list holds a single lead.
    signIn(mobile)
    checkedInNow()
    // Granted on the Application shadow before the activity exists, so permission checks made
    // during setup already pass.
    shadowOf(context() as Application).grantPermissions(Manifest.permission.CALL_PHONE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
    // setup() runs create, start, resume and visible, so the wait below polls a fully resumed
    // screen.
    val home = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
    // the list the server sent, not the kept copy shown while it comes
    waitFor("the leads list") { home.findViewById<View?>(R.id.pbLeads)?.visibility == View.GONE && (home.findViewById<RecyclerView?>(R.id.rvLeads)?.adapter?.itemCount ?: 0) > 0 }
    return home
}

/**
 * Today plus n days in ISO year-month-day form, so day(-1) is yesterday and day(2) the day after
 * tomorrow; tests compare it with dates the screens print.
 */
internal fun day(n: Long) = LocalDate.now().plusDays(n).toString()
/**
 * The view type comes from what the caller expects and is not checked here, so a wrong type fails
 * where the view is first used.
 */
internal fun <T : View> Activity.v(id: Int): T = findViewById(id)
internal fun <T : View> Dialog.v(id: Int): T = findViewById(id)
internal fun Activity.txt(id: Int) = v<TextView>(id).text.toString()
internal fun Activity.click(id: Int) = v<View>(id).performClick()
internal fun Dialog.click(id: Int) = v<View>(id).performClick()
/**
 * setText fires any TextWatchers as typing would, but sends no key events.
 */
internal fun Activity.type(id: Int, text: String) = v<TextView>(id).setText(text)

/** Picks a date as a user does: a tap on the field opens its picker. */
internal fun pickDate(field: EditText, date: String) {
    // The tap must open the picker, because the next line takes whichever dialog was shown last.
    field.performClick()
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    // DatePicker months are zero-based, hence monthValue - 1: a date in March goes in as month 2.
    LocalDate.parse(date).let { picker.updateDate(it.year, it.monthValue - 1, it.dayOfMonth) }
    // The positive button hands the chosen date to the listener that opened the picker, which is
    // what fills the field.
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Posted work is run so the field holds the date before the caller reads it or presses Save.
    idle()
}

@RunWith(RobolectricTestRunner::class)
class LeadsTest {

    /**
     * Each test starts from the same seeded data, since rejections and follow-ups made in one test
     * would otherwise change the lists another expects.
     */
    @Before
    fun setUp() = freshBackend()

    /**
     * Names come from the rows currently bound in rvLeads, in list order; each carries a 1-based
     * position prefix, which is why the expected lists renumber after a lead leaves.
     */
    private fun names(home: Activity) = rows(home.v(R.id.rvLeads)).map { it.findViewById<TextView>(R.id.tvTempleLeadName).text.toString() }
    /**
     * The expected names double as the wait's label, so a timeout says what was awaited; passing
     * no names waits for an empty list.
     */
    private fun waitForNames(home: Activity, vararg names: String) = waitFor("${names.toList()}") { names(home) == names.toList() }
    /**
     * Always acts on the first row and throws if the list has no rows.
     */
    private fun tapRow(home: Activity, button: Int) = rows(home.v(R.id.rvLeads))[0].findViewById<View>(button).performClick()

    /**
     * The four pending leads as first served; pendingLeft is that list after its first lead
     * leaves, renumbered from 1.
     */
    private val pending = listOf("1. Lata Joshi", "2. Mahesh Agarwal", "3. Nisha Goyal", "4. Suresh Kumar")
    private val pendingLeft = listOf("1. Mahesh Agarwal", "2. Nisha Goyal", "3. Suresh Kumar")

    @Test
    fun pendingLeadsAreShownAndKeptForOffline() {
        val home = openHome()
        assertEquals(pending, names(home))
        assertEquals("Pending Leads(4)", home.txt(R.id.btnPendingLeads))

        // Going offline before the second activity makes its request fail, as the connectivity
        // toast shows, so the same four rows must come from storage.
        goOffline()
        val again = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
        assertEquals(pending, names(again))
        assertEquals(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, lastToast())
    }

    @Test
    fun rejectedLeadLeavesTheListsAndTheOfflineCopy() {
        val home = openHome()
        tapRow(home, R.id.tvRejectLead)
        // The rejection replies asynchronously; its success toast marks it done before the list is
        // read.
        waitFor("the rejection") { lastToast() == "Lead Removed Successfully" }
        assertEquals(pendingLeft, names(home))
        assertEquals("Pending Leads(3)", home.txt(R.id.btnPendingLeads))
        home.click(R.id.btnAllLeads)
        // All Leads held seven rows before the rejection, so six without the rejected lead shows
        // it left that list too.
        waitFor("all leads but Lata Joshi") { names(home).size == 6 && names(home).none { it.endsWith("Lata Joshi") } }

        // The offline home shows that the stored pending copy and its count were updated by the
        // rejection, not only the rows on screen.
        goOffline()
        val again = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
        assertEquals(pendingLeft, names(again))
        assertEquals("Pending Leads(3)", again.txt(R.id.btnPendingLeads))
    }

    @Test
    fun allLeadsAndTheFiveFilters() {
        val home = openHome()
        home.click(R.id.btnAllLeads)
        waitForNames(home, "1. Harish Soni", "2. Deepak Chawla", "3. Geeta Rawat", "4. Mahesh Agarwal", "5. Nisha Goyal", "6. Suresh Kumar", "7. Lata Joshi")
        // Clicks a filter's search icon and waits for exactly the given rows; with none given it
        // waits for an empty list.
        fun search(icon: Int, vararg found: String) = home.click(icon).also { waitForNames(home, *found) }
        // Fields are not cleared between searches, so each later search runs with the earlier
        // fields still filled in.
        home.type(R.id.etFilterName, "lA")
        search(R.id.ivFilterName, "1. Lata Joshi")
        home.type(R.id.etFilterTempleName, "model")
        search(R.id.ivFilterTemple, "1. Deepak Chawla")
        // The follow-up filter gets a date three days ahead, and the created-at filter below one
        // day back.
        pickDate(home.v(R.id.etFilterFollowUp), day(3))
        search(R.id.ivFilterFollowUp, "1. Geeta Rawat")
        pickDate(home.v(R.id.etFilterCreatedAt), day(-1))
        search(R.id.ivFilterCreatedAt, "1. Deepak Chawla")
        home.type(R.id.etFilterMobile, "0005")
        search(R.id.ivFilterMobile, "1. Harish Soni")
        // A name that matches no lead empties the list and shows a toast, rather than keeping the
        // previous rows.
        home.type(R.id.etFilterName, "Zed")
        search(R.id.ivFilterName)
        assertEquals("No name found", lastToast())
    }

    @Test
    fun assignedByMeAndToMeAndHiddenForAdmins() {
        val home = openHome()
        // Each of these buttons replaces the list with that view's single lead.
        home.click(R.id.btnAssignedByMe)
        waitForNames(home, "1. Deepak Chawla")
        home.click(R.id.btnAssignedToMe)
        waitForNames(home, "1. Nisha Goyal")

        // A second sign-in with the other mobile in the same test; for that account both assigned
        // buttons are GONE.
        val admin = openHome("9123456780")
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.btnAssignedByMe, R.id.btnAssignedToMe).map { admin.v<View>(it).visibility })
    }

    @Test
    fun commentsExpandNewestFirstAndCollapse() {
        // The first row of the pending list; its comment block starts hidden.
        val row = rows(openHome().v(R.id.rvLeads))[0]
        val comments = row.findViewById<View>(R.id.llComment)
        assertEquals(View.GONE, comments.visibility)
        row.findViewById<View>(R.id.tvCommentSection).performClick()
        assertEquals(View.VISIBLE, comments.visibility)
        // Comments come one per line, newest first, each behind the same marker, joined with
        // newlines.
        assertEquals("\u27a1\ufe0e Not Picked\n\u27a1\ufe0e Call in the evening", shownText(comments))
        // A second tap on the same header hides the block again.
        row.findViewById<View>(R.id.tvCommentSection).performClick()
        assertEquals(View.GONE, comments.visibility)
    }

    @Test
    fun callOpensTheDialerWithTheLeadsNumber() {
        val home = openHome()
        tapRow(home, R.id.btnCallLead)
        val dial = started(home)
        // ACTION_DIAL opens the dialer with the number filled in and places no call; the tel: URI
        // holds the first pending lead's mobile.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9001000002", dial.data.toString())
    }

    @Test
    fun nextFollowUpMovesTheLeadOutOfPending() {
        tapRow(openHome(), R.id.btnAddNext)
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog shows the lead's current follow-up, two days before today in the seeded data.
        assertEquals(day(-2), dialog.v<TextView>(R.id.tvFollowDate).text.toString())
        // Despite its id, this tap does not close the dialog; it writes the fixed comment that the
        // next line checks.
        dialog.click(R.id.cancelBtn)
        assertEquals("Not Picked", dialog.v<EditText>(R.id.etDialogComment).text.toString())
        // With no next follow-up date, Save is refused with a toast and the dialog stays usable.
        dialog.click(R.id.btnSave)
        assertEquals("Fill All Details", lastToast())
        pickDate(dialog.v(R.id.etDialogFollowUp), day(2))
        dialog.click(R.id.btnSave)
        // Once a date is picked, Save closes the dialog.
        assertEquals(false, dialog.isShowing)

        // A new home loads again from the server, so it shows the lists as they are after the
        // save.
        val after = openHome()
        waitFor("pending without Lata Joshi") { names(after) == pendingLeft }
        after.click(R.id.btnAllLeads)
        // In All Leads the moved lead is the seventh row and shows the new date under its
        // follow-up label.
        waitFor("Lata Joshi due in two days") { rows(after.v(R.id.rvLeads)).any { shownText(it).startsWith("7. Lata Joshi\nFollow-up: \n${day(2)}") } }
    }

    @Test
    fun movingTheLastPendingLeadEmptiesThePendingList() {
        // This account has a single pending lead, so moving it leaves none.
        tapRow(openHome("9123456780"), R.id.btnAddNext)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.click(R.id.cancelBtn)
        pickDate(dialog.v(R.id.etDialogFollowUp), day(2))
        dialog.click(R.id.btnSave)

        // Built directly rather than with openHome, whose wait needs at least one row and would
        // never end here.
        val after = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
        waitFor("no pending leads") { after.findViewById<View?>(R.id.pbLeads)?.visibility == View.GONE && names(after).isEmpty() }
        // The counter drops to 0 instead of keeping the old count.
        assertEquals("Pending Leads(0)", after.txt(R.id.btnPendingLeads))
    }

    @Test
    fun appointmentIsSetAndTheLeadLeavesPending() {
        val home = openHome()
        tapRow(home, R.id.btnAddNext)
        val dialog = ShadowDialog.getLatestDialog()
        // Switching to appointment makes the interest level required, as the refused save below
        // shows.
        dialog.click(R.id.tvAppoint)
        dialog.v<EditText>(R.id.etDialogComment).setText("Coming on Sunday")
        pickDate(dialog.v(R.id.etDialogFollowUp), day(4))
        dialog.click(R.id.btnSave)
        assertEquals("Fill All Details", lastToast())   // no interest level yet
        dialog.v<EditText>(R.id.etInterestLevel).setText("Hot")   // what its popup menu writes
        dialog.click(R.id.btnSave)
        // The success toast names the date that was picked.
        waitFor("the appointment") { lastToast() == "Appointment set for ${day(4)}" }
        // The open home updates without being rebuilt.
        assertEquals(pendingLeft, names(home))
        assertEquals("Pending Leads(3)", home.txt(R.id.btnPendingLeads))
    }

    @Test
    fun aLeadWithABlankScoreStillGetsItsRow() {
        // Signs in first; the stored list is then replaced so the offline home reads only this one
        // lead.
        openHome()
        // One lead whose online score is blank while its offline score is 2.
        prefs().savePendingLeads("101pendingleads", """{"status":"1","pending_leads":[{"name":"Kavita Rao","mobile":"9001000099","online_score":"","offline_score":"2"}]}""")
        goOffline()
        val home = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
        val row = rows(home.v(R.id.rvLeads))[0]
        // The row is still built, showing 2.0 for an offline score of 2 beside the blank online
        // one.
        assertEquals("2.0", row.findViewById<TextView>(R.id.tvOverallScore).text.toString())
        // The call button still uses this row's own mobile.
        row.findViewById<View>(R.id.btnCallLead).performClick()
        assertEquals("tel:9001000099", started(home).data.toString())
    }

    @Test
    fun rejectingAnAssignedLeadLeavesThePendingLeads() {
        val home = openHome()
        home.click(R.id.btnAssignedByMe)
        waitForNames(home, "1. Deepak Chawla")
        // The rejected lead is one this user assigned, not a pending one.
        tapRow(home, R.id.tvRejectLead)
        waitFor("the rejection") { lastToast() == "Lead Removed Successfully" }
        // So the pending count stays at 4.
        assertEquals("Pending Leads(4)", home.txt(R.id.btnPendingLeads))

        goOffline()
        // And the stored pending copy keeps all four.
        assertEquals(pending, names(Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()))
    }

    @Test
    fun leavingBeforeTheListsArrive() {
        val home = openHome()
        // Both requests go out without waiting, then the back press finishes the activity before
        // their replies arrive.
        home.click(R.id.btnAllLeads)
        home.click(R.id.btnAssignedToMe)
        home.onBackPressed()
        // a later request of the same kind, whose reply comes after theirs
        api(HomeApis.ASSIGNED, mapOf("type" to "1"), LeadsFragment.credit)
        // The test passes only if no reply landing on the finishing screen throws.
        assertEquals(true, home.isFinishing)
    }
}

package com.zenlerix.checkin

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenlerix.checkin.Activity.BottomNavigationActivity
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
    signIn(mobile)
    checkedInNow()
    shadowOf(context() as Application).grantPermissions(Manifest.permission.CALL_PHONE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
    val home = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
    waitFor("the leads list") { (home.findViewById<RecyclerView?>(R.id.rvLeads)?.adapter?.itemCount ?: 0) > 0 }
    return home
}

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

internal fun goOffline() = shadowOf(context().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

internal fun day(n: Long) = LocalDate.now().plusDays(n).toString()

internal fun <T : View> Activity.v(id: Int): T = findViewById(id)
internal fun <T : View> Dialog.v(id: Int): T = findViewById(id)

/** The rows a list shows, laid out on a tall page so that every row is there. */
internal fun rows(list: RecyclerView): List<View> {
    idle()
    list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40000, MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 40000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** Picks a date as a user does: the field's first tap sets its picker up, the second opens it. */
internal fun pickDate(field: EditText, date: String) {
    field.performClick()
    field.performClick()
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    val d = LocalDate.parse(date)
    picker.updateDate(d.year, d.monthValue - 1, d.dayOfMonth)
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

internal fun started(activity: Activity): Intent? {
    idle()
    return shadowOf(activity).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
class LeadsTest {

    @Before
    fun setUp() = freshBackend()

    private fun names(home: Activity) = rows(home.v(R.id.rvLeads)).map { it.findViewById<TextView>(R.id.tvTempleLeadName).text.toString() }

    private fun waitForNames(home: Activity, vararg expected: String) =
        waitFor("the list ${expected.toList()}") { names(home) == expected.map { it } }

    private val pending = arrayOf("1. Lata Joshi", "2. Mahesh Agarwal", "3. Nisha Goyal", "4. Suresh Kumar")

    @Test
    fun pendingLeadsAreShownAndKeptForOffline() {
        val home = openHome()
        waitForNames(home, *pending)
        assertEquals("Pending Leads(4)", home.v<Button>(R.id.btnPendingLeads).text.toString())

        goOffline()
        val again = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
        idle()
        assertEquals(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, lastToast())
        assertEquals(pending.toList(), names(again))
    }

    @Test
    fun rejectedLeadLeavesTheListsAndTheOfflineCopy() {
        val home = openHome()
        rows(home.v(R.id.rvLeads))[0].findViewById<Button>(R.id.tvRejectLead).performClick()
        waitFor("the rejection") { lastToast() == "Lead Removed Successfully" }
        assertEquals(listOf("1. Mahesh Agarwal", "2. Nisha Goyal", "3. Suresh Kumar"), names(home))
        assertEquals("Pending Leads(3)", home.v<Button>(R.id.btnPendingLeads).text.toString())
        home.v<Button>(R.id.btnAllLeads).performClick()
        waitFor("all leads") { names(home).size == 6 }
        assertEquals(false, names(home).any { it.endsWith("Lata Joshi") })

        goOffline()
        val again = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
        assertEquals(listOf("1. Mahesh Agarwal", "2. Nisha Goyal", "3. Suresh Kumar"), names(again))
        assertEquals("Pending Leads(3)", again.v<Button>(R.id.btnPendingLeads).text.toString())
    }

    @Test
    fun allLeadsAndTheFiveFilters() {
        val home = openHome()
        home.v<Button>(R.id.btnAllLeads).performClick()
        waitForNames(home, "1. Harish Soni", "2. Deepak Chawla", "3. Geeta Rawat", "4. Mahesh Agarwal",
            "5. Nisha Goyal", "6. Suresh Kumar", "7. Lata Joshi")

        home.v<ImageView>(R.id.ivFilterName).performClick()   // an empty field searches nothing
        home.v<EditText>(R.id.etFilterName).setText("lA")
        home.v<ImageView>(R.id.ivFilterName).performClick()
        waitForNames(home, "1. Lata Joshi")
        home.v<EditText>(R.id.etFilterTempleName).setText("ma")
        home.v<ImageView>(R.id.ivFilterTemple).performClick()
        waitForNames(home, "1. Mahesh Agarwal")
        pickDate(home.v(R.id.etFilterFollowUp), day(3))
        home.v<ImageView>(R.id.ivFilterFollowUp).performClick()
        waitForNames(home, "1. Geeta Rawat")
        pickDate(home.v(R.id.etFilterCreatedAt), day(-1))
        home.v<ImageView>(R.id.ivFilterCreatedAt).performClick()
        waitForNames(home, "1. Deepak Chawla")
        home.v<EditText>(R.id.etFilterMobile).setText("0005")
        home.v<ImageView>(R.id.ivFilterMobile).performClick()
        waitForNames(home, "1. Harish Soni")
        home.v<EditText>(R.id.etFilterName).setText("Zed")
        home.v<ImageView>(R.id.ivFilterName).performClick()
        waitForNames(home)
        assertEquals("No name found", lastToast())
    }

    @Test
    fun assignedByMeAndToMeAndHiddenForAdmins() {
        val home = openHome()
        home.v<Button>(R.id.btnAssignedByMe).performClick()
        waitForNames(home, "1. Deepak Chawla")
        home.v<Button>(R.id.btnAssignedToMe).performClick()
        waitForNames(home, "1. Nisha Goyal")

        val admin = openHome("9123456780")
        assertEquals(View.GONE, admin.v<Button>(R.id.btnAssignedByMe).visibility)
        assertEquals(View.GONE, admin.v<Button>(R.id.btnAssignedToMe).visibility)
    }

    @Test
    fun commentsExpandNewestFirstAndCollapse() {
        val row = rows(openHome().v(R.id.rvLeads))[0]
        val comments = row.findViewById<LinearLayout>(R.id.llComment)
        assertEquals(View.GONE, comments.visibility)
        row.findViewById<TextView>(R.id.tvCommentSection).performClick()
        assertEquals(View.VISIBLE, comments.visibility)
        assertEquals("\u27a1\ufe0e Not Picked\n\u27a1\ufe0e Call in the evening", shownText(comments))
        row.findViewById<TextView>(R.id.tvCommentSection).performClick()
        assertEquals(View.GONE, comments.visibility)
    }

    @Test
    fun callOpensTheDialerWithTheLeadsNumber() {
        val home = openHome()
        rows(home.v(R.id.rvLeads))[0].findViewById<Button>(R.id.btnCallLead).performClick()
        val dial = started(home)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9001000002", dial.data.toString())
    }

    @Test
    fun nextFollowUpMovesTheLeadOutOfPending() {
        val home = openHome()
        rows(home.v(R.id.rvLeads))[0].findViewById<Button>(R.id.btnAddNext).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(day(-2), dialog.v<TextView>(R.id.tvFollowDate).text.toString())
        dialog.v<Button>(R.id.cancelBtn).performClick()
        assertEquals("Not Picked", dialog.v<EditText>(R.id.etDialogComment).text.toString())
        dialog.v<Button>(R.id.btnSave).performClick()
        assertEquals("Fill All Details", lastToast())
        pickDate(dialog.v(R.id.etDialogFollowUp), day(2))
        dialog.v<Button>(R.id.btnSave).performClick()
        assertEquals(false, dialog.isShowing)

        val after = openHome()
        waitForNames(after, "1. Mahesh Agarwal", "2. Nisha Goyal", "3. Suresh Kumar")
        after.v<Button>(R.id.btnAllLeads).performClick()
        waitFor("all leads") { names(after).size == 7 }
        val lata = rows(after.v(R.id.rvLeads))[6]
        assertEquals(day(2), lata.findViewById<TextView>(R.id.tvDateFollow).text.toString())
        assertEquals(3, lata.findViewById<LinearLayout>(R.id.llComment).childCount)
    }

    @Test
    fun appointmentIsSetAndTheLeadLeavesPending() {
        val home = openHome()
        rows(home.v(R.id.rvLeads))[0].findViewById<Button>(R.id.btnAddNext).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.v<Button>(R.id.tvAppoint).performClick()
        dialog.v<EditText>(R.id.etDialogComment).setText("Coming on Sunday")
        pickDate(dialog.v(R.id.etDialogFollowUp), day(4))
        dialog.v<Button>(R.id.btnSave).performClick()
        assertEquals("Fill All Details", lastToast())   // no interest level yet
        dialog.v<EditText>(R.id.etInterestLevel).setText("Hot")   // what its popup menu writes
        dialog.v<Button>(R.id.btnSave).performClick()
        waitFor("the appointment") { lastToast() == "Appointment set for ${day(4)}" }
        assertEquals(listOf("1. Mahesh Agarwal", "2. Nisha Goyal", "3. Suresh Kumar"), names(home))
        assertEquals("Pending Leads(3)", home.v<Button>(R.id.btnPendingLeads).text.toString())
    }
}

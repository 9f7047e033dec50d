package com.zenlerix.checkin

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.gson.Gson
import com.zenlerix.Model.ApiMarkVisited
import com.zenlerix.Model.TableTemple
import com.zenlerix.checkin.Activity.AddLeadsActivity
import com.zenlerix.checkin.Activity.BottomNavigationActivity
import com.zenlerix.checkin.Activity.DashboardActivity
import com.zenlerix.checkin.Activity.ReceiptActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

internal val AddLeadsActivity.caste get() = v<Spinner>(R.id.etCaste)
internal val AddLeadsActivity.temple get() = v<Spinner>(R.id.etAssignTo)
internal fun AddLeadsActivity.field(id: Int) = v<TextView>(id)

/** Opens the lead form with intent and waits for its castes and temples. */
internal fun openForm(intent: Intent): AddLeadsActivity {
    assertEquals(AddLeadsActivity::class.java.name, intent.component!!.className)
    val form = Robolectric.buildActivity(AddLeadsActivity::class.java, intent).setup().get()
    waitFor("castes and temples") { (form.caste.adapter?.count ?: 0) > 0 && (form.temple.adapter?.count ?: 0) > 0 }
    idle()
    return form
}

/** Fills the rest of a new lead's form: follow-up tomorrow, an interest level (as its popup does) and a comment. */
internal fun completeForm(form: AddLeadsActivity, name: String) {
    form.field(R.id.etTempleName).text = name
    pickDate(form.v(R.id.etFollowDate), day(1))
    form.field(R.id.etInterestLevel).text = "Warm"
    form.field(R.id.etComment).text = "Met at the fair"
}

@RunWith(RobolectricTestRunner::class)
class AddLeadTest {

    @Before
    fun setUp() = freshBackend()

    /** Types a place into the Places stand-in that the city field opens, and brings it back. */
    private fun pickCity(form: AddLeadsActivity, place: String) {
        form.field(R.id.etCity).performClick()
        val request = shadowOf(form).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(AutocompleteActivity::class.java, request.intent).setup().get()
        val box = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (box.getChildAt(0) as EditText).setText(place)
        (box.getChildAt(1) as Button).performClick()
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun addLeadLoadsItsListsValidatesAndSaves() {
        val home = openHome()
        home.v<Button>(R.id.btnAddLead).performClick()
        val form = openForm(started(home)!!)
        assertEquals(8, form.caste.adapter.count)
        assertEquals("Civil Lines Centre", (form.temple.selectedItem as TableTemple).name)
        assertEquals(day(0), form.field(R.id.etCreatedAt).text.toString())

        form.v<Button>(R.id.btnSave).performClick()
        assertEquals("Enter Temple Name", form.v<EditText>(R.id.etTempleName).error.toString())
        completeForm(form, "Kavita Rao")
        form.field(R.id.etPhone).text = "900100009"
        form.v<Button>(R.id.btnSave).performClick()
        assertEquals("Enter Valid Mobile Number", form.v<EditText>(R.id.etPhone).error.toString())
        form.field(R.id.etPhone).text = "9001000099"
        pickCity(form, "Malviya Nagar, Jaipur")
        assertEquals("Malviya Nagar, Jaipur", form.field(R.id.etCity).text.toString())
        form.caste.setSelection(2)
        form.temple.setSelection(2)
        idle()
        form.v<Button>(R.id.btnSave).performClick()
        waitFor("the new lead") { lastToast() == "Lead Added Successfully" }
        assertEquals(BottomNavigationActivity::class.java.name, started(form)!!.component!!.className)
        form.v<Button>(R.id.btnSave).performClick()
        waitFor("the refusal") { lastToast() == "A lead with this mobile already exists" }

        val after = openHome()
        after.v<Button>(R.id.btnAssignedByMe).performClick()
        waitFor("the lead given to Lake View") { rows(after.v(R.id.rvLeads)).any { shownText(it).contains("Kavita Rao") } }
    }

    @Test
    fun editedLeadIsMarkedVisitedAndThePaymentQuestionLeadsOn() {
        val dash = openDashboard()
        val form = openForm(checkNumber(dash, "9001000003")!!)
        form.field(R.id.etComment).text = "Came with his parents"
        form.v<Button>(R.id.btnSave).performClick()
        waitFor("the payment question") { lastToast() == "Marked Visited" }
        val pay = ShadowDialog.getLatestDialog()
        pay.v<Button>(R.id.btnYes).performClick()
        val receipt = started(form)!!
        assertEquals(ReceiptActivity::class.java.name, receipt.component!!.className)
        val visited = Gson().fromJson(receipt.getStringExtra("markVisited"), ApiMarkVisited::class.java)
        assertTrue(visited.identity_number.isNotEmpty() && visited.template.contains("Mahesh Agarwal"))
        assertEquals(false, pay.isShowing)

        form.v<Button>(R.id.btnSave).performClick()
        waitFor("the question again") { ShadowDialog.getLatestDialog().let { it !== pay && it.isShowing && it.findViewById<View?>(R.id.btnNo) != null } }
        ShadowDialog.getLatestDialog().v<Button>(R.id.btnNo).performClick()
        val back = started(form)!!
        assertEquals(DashboardActivity::class.java.name, back.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, back.flags)

        val again = openForm(checkNumber(dash, "9001000003")!!)
        assertEquals("Came with his parents", again.field(R.id.etComment).text.toString())
    }
}

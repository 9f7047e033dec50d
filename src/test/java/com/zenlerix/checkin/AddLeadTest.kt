/*
 * Robolectric tests of the lead form, AddLeadsActivity, opened from home, from the dashboard's
 * number check and directly. openForm and completeForm are shared with DashboardTest. openForm
 * checks that the intent targets the form, builds it and waits until both spinners have items;
 * completeForm fills the fields a save needs. The tests cover loading and validation, saving and
 * the duplicate-mobile refusal, the extra fields, editing an existing lead through the payment
 * question, the popup pickers and the offline save. Each test starts by calling freshBackend.
 */
package com.zenlerix.checkin

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner

import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.gson.Gson
import com.zenlerix.Model.ApiMarkVisited
import com.zenlerix.Model.TableTemple
import com.zenlerix.checkin.Activity.AddLeadsActivity
import com.zenlerix.checkin.Activity.BottomNavigationActivity
import com.zenlerix.checkin.Activity.DashboardActivity
import com.zenlerix.checkin.Activity.ReceiptActivity
import com.zenlerix.checkin.Helper.StaticData

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The caste and assigned-temple spinners, read here and in DashboardTest.
 */
internal val AddLeadsActivity.caste get() = v<Spinner>(R.id.etCaste)
internal val AddLeadsActivity.temple get() = v<Spinner>(R.id.etAssignTo)

/** Opens the lead form with intent and waits for its castes and temples. */
internal fun openForm(intent: Intent): AddLeadsActivity {
    // Fails at once if the intent would start another screen, instead of building the form from an
    // intent meant elsewhere.
    assertEquals(AddLeadsActivity::class.java.name, intent.component!!.className)
    val form = Robolectric.buildActivity(AddLeadsActivity::class.java, intent).setup().get()
    // Both lists arrive asynchronously. An adapter that is still null counts as empty.
    waitFor("castes and temples") { (form.caste.adapter?.count ?: 0) > 0 && (form.temple.adapter?.count ?: 0) > 0 }
    idle()
    return form
}

/** Fills a new lead's name, a follow-up tomorrow, an interest level (as its popup does) and a comment. */
internal fun completeForm(form: AddLeadsActivity, name: String) {
    form.type(R.id.etTempleName, name)
    // day(1) is tomorrow's date, used for the follow-up.
    pickDate(form.v(R.id.etFollowDate), day(1))
    form.type(R.id.etInterestLevel, "Warm")
    form.type(R.id.etComment, "Met at the fair")
}

@RunWith(RobolectricTestRunner::class)
class AddLeadTest {

    @Before
    fun setUp() = freshBackend()

    /** Types a place into the Places stand-in that the city field opens, and brings it back. */
    private fun pickCity(form: AddLeadsActivity, place: String) {
        form.click(R.id.etCity)
        val request = shadowOf(form).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(AutocompleteActivity::class.java, request.intent).setup().get()
        // The picker's views are reached by position. The first child of its content holds the
        // query box at index 0 and the button that returns the choice at index 1.
        val box = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (box.getChildAt(0) as EditText).setText(place)
        box.getChildAt(1).performClick()
        // Delivers the picker's result code and intent to the form, as if the picker had finished.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun addLeadLoadsItsListsValidatesAndSaves() {
        val home = openHome()
        home.click(R.id.btnAddLead)
        val form = openForm(started(home))
        // As loaded, there are 8 castes, and Civil Lines Centre is the selected temple.
        assertEquals(8, form.caste.adapter.count)
        assertEquals("Civil Lines Centre", (form.temple.selectedItem as TableTemple).name)
        // A new lead's created date shows today.
        assertEquals(day(0), form.txt(R.id.etCreatedAt))

        // Saving an empty form stops at the temple-name check, and the field shows its error.
        form.click(R.id.btnSave)
        assertEquals("Enter Temple Name", form.v<EditText>(R.id.etTempleName).error.toString())
        completeForm(form, "Kavita Rao")
        form.type(R.id.etPhone, "9001000099")
        pickCity(form, "Malviya Nagar, Jaipur")
        assertEquals("Malviya Nagar, Jaipur", form.txt(R.id.etCity))
        // Picks position 2 in both spinners. The temple at that position is the one the final
        // check looks for in the Assigned By Me list.
        form.caste.setSelection(2)
        form.temple.setSelection(2)
        idle()
        form.click(R.id.btnSave)
        // A successful save shows this toast and starts BottomNavigationActivity.
        waitFor("the new lead") { lastToast() == "Lead Added Successfully" }
        assertEquals(BottomNavigationActivity::class.java.name, started(form).component!!.className)
        // Saving the same form again sends the same mobile, which the server refuses.
        form.click(R.id.btnSave)
        waitFor("the refusal") { lastToast() == "A lead with this mobile already exists" }

        // A fresh home screen's Assigned By Me list must include the new lead.
        val after = openHome()
        after.click(R.id.btnAssignedByMe)
        waitFor("the lead given to Lake View") { rows(after.v(R.id.rvLeads)).any { shownText(it).contains("Kavita Rao") } }
    }

    @Test
    fun addMoreGivesANewLeadItsExtraFields() {
        val home = openHome()
        home.click(R.id.btnAddLead)
        val form = openForm(started(home)!!)
        // The extra fields start hidden. Tapping Add More hides the link and shows the fields.
        assertEquals(View.GONE, form.v<View>(R.id.llAddMore).visibility)
        form.click(R.id.tvAddMore)
        assertEquals(View.GONE, form.v<View>(R.id.tvAddMore).visibility)
        assertEquals(View.VISIBLE, form.v<View>(R.id.llAddMore).visibility)
        completeForm(form, "Kavita Rao")
        form.type(R.id.etPhone, "9001000099")
        form.type(R.id.etAge, "29")
        form.click(R.id.btnSave)
        waitFor("the new lead") { lastToast() == "Lead Added Successfully" }
        // The age was stored: the dashboard's number check for the same mobile opens a form
        // prefilled with 29.
        assertEquals("29", openForm(checkNumber(openDashboard(), "9001000099")!!).txt(R.id.etAge))
    }

    @Test
    fun editedLeadIsMarkedVisitedAndThePaymentQuestionLeadsOn() {
        val dash = openDashboard()
        // A mobile that already has a lead, so the form opens with that lead filled in.
        val form = openForm(checkNumber(dash, "9001000003")!!)
        form.type(R.id.etComment, "Came with his parents")
        // Saving an existing lead marks it visited and then asks whether a payment follows.
        form.click(R.id.btnSave)
        waitFor("the payment question") { lastToast() == "Marked Visited" }
        val pay = ShadowDialog.getLatestDialog()
        // Yes starts ReceiptActivity with the visit's response as JSON in markVisited and closes
        // the dialog.
        pay.click(R.id.btnYes)
        val receipt = started(form)
        assertEquals(ReceiptActivity::class.java.name, receipt.component!!.className)
        val visited = Gson().fromJson(receipt.getStringExtra("markVisited"), ApiMarkVisited::class.java)
        assertTrue(visited.identity_number.isNotEmpty() && visited.template.contains("Mahesh Agarwal"))
        assertEquals(false, pay.isShowing)

        form.click(R.id.btnSave)
        // The wait requires a new dialog with a No button, not the one dismissed earlier.
        waitFor("the question again") { ShadowDialog.getLatestDialog().let { it !== pay && it.isShowing && it.findViewById<View?>(R.id.btnNo) != null } }
        ShadowDialog.getLatestDialog().click(R.id.btnNo)
        val back = started(form)
        // No returns to the dashboard in a new task that clears the old one.
        assertEquals(DashboardActivity::class.java.name, back.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, back.flags)

        // Reopening the same lead shows that the edited comment was saved.
        assertEquals("Came with his parents", openForm(checkNumber(dash, "9001000003")!!).txt(R.id.etComment))
    }

    @Test
    fun pickersFillTheirFieldsAndNoCasteBarHidesTheCaste() {
        signIn()
        val form = openForm(Intent(context(), AddLeadsActivity::class.java))
        // Each popup field paired with the menu title to pick in it.
        val picks = mapOf(R.id.etInterestLevel to "Hot", R.id.etGender to "Female", R.id.etManglik to "Manglik and Anshik Manglik", R.id.etHeight to "5'2\"")
        for ((field, title) in picks) pickFromAppCompatMenu(form.v(field), title)
        // mapOf keeps insertion order, so the values line up with the fields read from the keys.
        assertEquals(picks.values.toList(), picks.keys.map { form.txt(it) })

        // Checking the no-caste-bar box hides the caste spinner, and unchecking it shows the
        // spinner again.
        form.click(R.id.cbCasteNoBar)
        assertEquals(View.GONE, form.caste.visibility)
        form.click(R.id.cbCasteNoBar)
        assertEquals(View.VISIBLE, form.caste.visibility)
    }

    @Test
    fun offlineSaveAndOpenCloseTheProgressDialog() {
        signIn()
        val form = openForm(Intent(context(), AddLeadsActivity::class.java))
        completeForm(form, "Kavita Rao")
        form.type(R.id.etPhone, "9001000099")
        // Offline, a save shows the connectivity message and leaves no progress dialog showing.
        goOffline()
        form.click(R.id.btnSave)
        assertEquals(listOf(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, false), listOf(lastToast(), ShadowDialog.getLatestDialog().isShowing))
        // A second form, set up while still offline, must not leave its progress dialog open
        // either.
        Robolectric.buildActivity(AddLeadsActivity::class.java).setup()
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
    }
}

/*
 * Drives the fresh-leads screen under Robolectric, either through the home drawer via openFresh or
 * by building it directly while offline so it lists its stored copy. numbers and tap index the
 * recycler's rows in adapter order. Each check is on the phone text, the toast, or the intent the
 * screen started.
 */
package com.zenlerix.checkin

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView
import com.zenlerix.Model.TableTemple
import com.zenlerix.checkin.Activity.FreshLeads
import com.zenlerix.checkin.Helper.StaticData

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FreshLeadsTest {

    @Before
    fun setUp() = freshBackend()

    /** Home, then the drawer's "Contact Numbers", until its numbers are shown. */
    private fun openFresh(mobile: String = "9876543210"): FreshLeads {
        val home = openHome(mobile)
        // performIdentifierAction fires the drawer item's handler without opening the drawer, so
        // the result is read from the started intent.
        home.v<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.navFreshLeads, 0)
        val intent = started(home)
        assertEquals(FreshLeads::class.java.name, intent.component!!.className)
        // Robolectric does not launch started intents, so the intent is fed back into
        // buildActivity, whose setup runs the screen up to resumed.
        val fresh = Robolectric.buildActivity(FreshLeads::class.java, intent).setup().get()
        // The numbers load asynchronously, so this wait keeps callers from reading an empty or
        // missing adapter.
        waitFor("the numbers") { (fresh.v<RecyclerView>(R.id.blank_lead_recycler).adapter?.itemCount ?: 0) > 0 }
        return fresh
    }

    private fun numbers(fresh: FreshLeads) = rows(fresh.v(R.id.blank_lead_recycler)).map { it.findViewById<TextView>(R.id.blank_lead_phone).text.toString() }
    private fun tap(fresh: FreshLeads, row: Int, button: Int) = rows(fresh.v(R.id.blank_lead_recycler))[row].findViewById<View>(button).performClick()

    @Test
    fun numbersAreListedInTenDigits() {
        assertEquals(listOf("9001100001", "9829011022", "9001100003"), numbers(openFresh()))
    }

    @Test
    fun cancelledNumberLeavesTheListAndTheOfflineCopy() {
        val fresh = openFresh()
        tap(fresh, 0, R.id.btn_cancel)
        waitFor("the cancel") { lastToast() == "Fresh lead deleted" }
        // Cancelling row 0 drops only that number, and the other two keep their order.
        assertEquals(listOf("9829011022", "9001100003"), numbers(fresh))

        goOffline()
        // Built with no network, the screen shows the connectivity toast yet still lists the two
        // remaining numbers, so the cancel also reached the copy kept for offline use.
        val again = Robolectric.buildActivity(FreshLeads::class.java).setup().get()
        assertEquals(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, lastToast())
        assertEquals(listOf("9829011022", "9001100003"), numbers(again))
    }

    @Test
    fun convertedNumberBecomesALeadOfTheUsersCentre() {
        // Another mobile yields a different list, whose first number, 9001100004, must then
        // prefill the lead form.
        val fresh = openFresh("9123456780")
        tap(fresh, 0, R.id.btn_convert_lead)
        val form = openForm(started(fresh))
        assertEquals(listOf("9001100004", "${day(0)} 09:00:00"), listOf(R.id.etPhone, R.id.etCreatedAt).map { form.txt(it) })
        // The temple spinner must already point at the user's centre.
        assertEquals("Model Town Centre", (form.temple.selectedItem as TableTemple).name)
        completeForm(form, "Ritu Arora")
        form.click(R.id.btnSave)
        waitFor("the new lead") { lastToast() == "Lead Added Successfully" }
    }

    @Test
    fun callDialsTheNumberInTenDigits() {
        val fresh = openFresh()
        tap(fresh, 1, R.id.btn_call)
        val call = started(fresh)
        assertEquals(Intent.ACTION_CALL, call.action)
        // started is read after each tap, so each row's call intent is checked on its own.
        assertEquals("tel:9829011022", call.data.toString())
        tap(fresh, 2, R.id.btn_call)
        assertEquals("tel:9001100003", started(fresh).data.toString())
    }

    @Test
    fun callDialsTheMobileOfANumberThatAlsoHasAUserPhone() {
        signIn()
        checkedInNow()
        // The stored lead has both mobile and a prefixed user_phone, and the call must use mobile.
        prefs().saveDataList("101freshleads", """{"freshLeads":[{"id":"9","assign_to":"101","mobile":"9001100009","user_phone":"+91-9829011099"}]}""")
        // Going offline before building makes the screen list this stored lead.
        goOffline()
        val fresh = Robolectric.buildActivity(FreshLeads::class.java).setup().get()
        tap(fresh, 0, R.id.btn_call)
        assertEquals("tel:9001100009", started(fresh).data.toString())
    }
}

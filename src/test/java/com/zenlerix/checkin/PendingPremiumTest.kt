/*
 * Robolectric tests for the pending premium profiles screen and for the screen listing what was
 * sent to one pending profile. Each test runs against a backend reset before it, with a fresh
 * sign-in token. Each test builds the activity, waits for the asynchronous reply to reach the
 * views, and compares it with what the API returns directly. Several tests then go offline and
 * reopen the screen to check that the same content comes back from the kept copy. The last three
 * tests loop over both screens, because both share the call permission, default dialer and
 * check-in behaviour.
 */
package com.zenlerix.checkin

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.telecom.TelecomManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Model.ApiPending
import com.zenlerix.checkin.Activity.PendingPremiumActivity
import com.zenlerix.checkin.Activity.UpdateProfileStatusActivity
import com.zenlerix.checkin.Helper.StaticData

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class PendingPremiumTest {
    /**
     * Session token from setUp, passed to the direct API calls so they act on the same account as
     * the screens.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        // The backend is reset before signing in, so the token belongs to the fresh data.
        freshBackend()
        token = signIn().token
    }

    private fun title(a: Activity) = a.findViewById<TextView>(R.id.tbTitle).text.toString()

    private fun names(rows: List<View>) = rows.map { it.findViewById<TextView>(R.id.tvName).text.toString() }

    /**
     * Builds the intent the pending screen would send for one profile, with an empty image, so
     * sent-list tests can open the second screen without going through the first.
     */
    private fun sentTo(id: String, name: String = "Arjun Mehta") = Intent(context(), UpdateProfileStatusActivity::class.java)
        .putExtra("pendingProfileId", id).putExtra("pendingProfileName", name).putExtra("pendingProfileImage", "")

    /**
     * Starts the sent-list screen and waits until its RecyclerView has an adapter, which marks the
     * list reply as bound; returns the screen with its shown rows.
     */
    private fun sentList(intent: Intent): Pair<UpdateProfileStatusActivity, List<View>> {
        val a = Robolectric.buildActivity(UpdateProfileStatusActivity::class.java, intent).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvUpdate)
        waitFor("the profiles sent") { rv.adapter != null }
        return a to rows(rv)
    }

    /**
     * Reads a profile's sent list straight from the API, so a test can check what the server
     * stored; the !! fails the test when the reply has no profiles.
     */
    private fun sent(id: String) = Gson().fromJson(api(HomeApis.GET_TO_UPDATE_PENDING_PROFILES_LIST, mapOf("user_id" to id), token), ApiPending::class.java).profiles!!

    @Test
    fun pendingListWithItsTotalCountAndFromTheCache() {
        val reply = Gson().fromJson(api(HomeApis.GET_PENDING_PERSONALIZED, emptyMap(), token), ApiPending::class.java)
        // profiles_count holds one count string per profile, and the title must show their sum:
        // counts "3" and "2" give "Pending Premium Profiles( 5 )".
        val total = reply.profiles_count.sumOf { it.toInt() }
        assertTrue(total > 0)
        val a = Robolectric.buildActivity(PendingPremiumActivity::class.java).setup().get()
        waitFor("the pending list") { title(a) == "Pending Premium Profiles( $total )" }
        val shown = rows(a.findViewById(R.id.rvPending))
        assertEquals(listOf("Arjun Mehta", "Priya Agarwal"), names(shown))
        assertEquals(reply.profiles!!.map { it.name }, names(shown))
        assertEquals(reply.profiles_count, shown.map { it.findViewById<TextView>(R.id.tvCount).text.toString() })

        // Offline, the reopened screen gets no reply, so its title and rows must already be there
        // after setup, taken from the list kept by the first run.
        goOffline()
        val again = Robolectric.buildActivity(PendingPremiumActivity::class.java).setup().get()
        assertEquals("Pending Premium Profiles( $total )", title(again))
        assertEquals(names(shown), names(rows(again.findViewById(R.id.rvPending))))
    }

    @Test
    fun aPendingRowOpensWhatWasSentToThatProfileWhichDialsAndShowsAgainFromItsCache() {
        val a = Robolectric.buildActivity(PendingPremiumActivity::class.java).setup().get()
        // The title shows only the bare heading until the list arrives, so any other title means
        // the rows are bound.
        waitFor("the pending list") { title(a) != "Pending Premium Profiles" }
        val first = rows(a.findViewById(R.id.rvPending))[0]
        assertEquals(View.GONE, first.findViewById<View>(R.id.btnSharePdf).visibility)
        first.performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(UpdateProfileStatusActivity::class.java.name, intent.component!!.className)
        // The started intent must carry the row's id, name and image, and also the session token
        // under "Token".
        assertEquals(listOf("1", "Arjun Mehta", "client1.png", token),
            listOf("pendingProfileId", "pendingProfileName", "pendingProfileImage", "Token").map { intent.getStringExtra(it) })
        val (sentScreen, sentRows) = sentList(intent)
        assertEquals(listOf("Sneha Jain", "Isha Bansal"), names(sentRows))
        sentRows[0].findViewById<Button>(R.id.btnCall).performClick()
        val dial = started(sentScreen)
        // ACTION_DIAL opens the dialer with the row's number filled in rather than placing the
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9829011005", dial.data.toString())

        goOffline()
        // The same intent reopened offline shows the list kept for that profile.
        assertEquals(listOf("Sneha Jain", "Isha Bansal"), names(sentList(intent).second))
    }

    @Test
    fun aReopenedSentListIsFetchedAgainAlsoAfterAKeptReplyWithoutProfiles() {
        assertEquals(listOf("Sneha Jain", "Isha Bansal"), names(sentList(sentTo("1")).second))
        // Shares a further profile to profile 1 through the API, so the server's sent list grows
        // to three while the kept copy still holds two.
        api(HomeApis.SHARE_PDF, mapOf("first" to "6", "second" to "1"), token)
        val rv = sentList(sentTo("1")).first.findViewById<RecyclerView>(R.id.rvUpdate)
        // The reopened screen may first show the two kept rows, so the test waits for the count to
        // reach three from the refetch.
        waitFor("the fresh list") { rv.adapter!!.itemCount == 3 }
        assertEquals(listOf("Sneha Jain", "Isha Bansal", "Neha Sharma"), names(rows(rv)))

        // Overwrites the kept reply for profile 1, stored under its id followed by
        // "updatepremium", with one whose profiles are null; the screen must still fetch and show
        // the three rows.
        prefs().saveDataList("1updatepremium", """{"profiles":null}""")
        val again = sentList(sentTo("1")).first
        waitFor("the fetched list") { again.findViewById<RecyclerView>(R.id.rvUpdate).adapter!!.itemCount == 3 }
    }

    @Test
    fun updateARowsStatus() {
        val (_, rows) = sentList(sentTo("1"))
        rows[0].findViewById<Button>(R.id.btnUpdateStatus).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // save() presses save and returns the latest toast, which names the first field still
        // missing.
        fun save(): String? { dialog.findViewById<Button>(R.id.btnSaveStatus).performClick(); return lastToast() }
        // Opens the date picker behind a field and confirms a date; DatePickerDialog months are
        // zero-based, so month 0 becomes "-01-" in the field.
        fun pick(id: Int, y: Int, m: Int, d: Int) {
            dialog.findViewById<View>(id).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            picker.updateDate(y, m, d)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // Chooses a status by calling the popup menu's click listener with the menu item of that
        // id.
        fun status(item: Int) {
            dialog.findViewById<View>(R.id.etStatus).performClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
        }
        // With nothing filled in, the status is checked first.
        assertEquals("Select Status", save())
        status(R.id.tvPending)
        // A plain pending status hides the meeting date field; the meeting option chosen next
        // brings it back and makes it required.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tiMeetingDate).visibility)
        status(R.id.tvPosAndMeeting)
        assertEquals("Positive & Meeting", dialog.findViewById<EditText>(R.id.etStatus).text.toString())
        // The remaining checks come in a fixed order: next update date, then meeting date, then
        // comment.
        assertEquals("Select Next Update Date", save())
        pick(R.id.etNextDate, 2030, 0, 5)
        assertEquals("2030-01-05", dialog.findViewById<EditText>(R.id.etNextDate).text.toString())
        assertEquals("Select Next Meeting Date", save())
        pick(R.id.etMeetingDate, 2030, 0, 9)
        assertEquals("Enter A comment", save())
        dialog.findViewById<EditText>(R.id.etComment).setText("Families meet at the centre")
        save()
        // The dialog closes only once the server confirms the update.
        waitFor("the update") { lastToast() == "Status Updated!!" }
        assertFalse(dialog.isShowing)
        val comments = sent("1").first { it.name == "Sneha Jain" }.comments
        // The server keeps the comment, the meeting date and the status code as the first object
        // of a JSON array string.
        assertTrue(comments, comments.startsWith("[{\"comment\":\"Families meet at the centre\",\"meeting_date\":\"2030-01-09\",\"status\":\"3\"}"))

        goOffline()
        rows[1].findViewById<Button>(R.id.btnUpdateStatus).performClick()
        val second = ShadowDialog.getLatestDialog()
        // The second row's dialog starts with an empty status, so nothing carries over from the
        // first row.
        assertEquals("", second.findViewById<EditText>(R.id.etStatus).text.toString())
        second.findViewById<View>(R.id.etStatus).performClick()
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(R.id.tvPositive)) }
        second.findViewById<EditText>(R.id.etNextDate).setText("2030-02-01")
        second.findViewById<EditText>(R.id.etComment).setText("Call back")
        second.findViewById<Button>(R.id.btnSaveStatus).performClick()
        // Offline, save shows the connectivity message and the dialog stays open; only cancel
        // closes it.
        assertEquals(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, lastToast())
        assertTrue(second.isShowing)
        second.findViewById<Button>(R.id.btnCancelStatus).performClick()
        assertFalse(second.isShowing)
    }

    private val screens = listOf(PendingPremiumActivity::class.java, UpdateProfileStatusActivity::class.java)

    /**
     * Every screen gets pendingProfileId "1", so the sent-list screen has an id to load.
     */
    private fun open(cls: Class<out AppCompatActivity>) = Robolectric.buildActivity(cls, Intent(context(), cls).putExtra("pendingProfileId", "1")).setup()

    @Test
    fun bothScreensAskForCallPermissionsAndExplainOrPointToSettingsWhenRefused() {
        for (cls in screens) assertAsksForCallPermissions(open(cls).get())
    }

    @Test
    fun whileTheDefaultDialerBothScreensHandTheRoleBackBeforeLeaving() {
        val telecom = shadowOf(context().getSystemService(TelecomManager::class.java))
        for (cls in screens) {
            // Makes this app the default dialer with no previous dialer package kept.
            telecom.setDefaultDialerPackage(context().packageName)
            prefs().saveDefaultCallPackage(null)
            val a = open(cls).get()
            // Drains the intents started during setup, so the checks after back see only what back
            // starts.
            while (shadowOf(a).nextStartedActivity != null) Unit
            // With no dialer kept to hand the role to, or the offer refused, back still leaves.
            a.onBackPressed()
            assertTrue(a.isFinishing)
            assertNull(shadowOf(a).nextStartedActivity)

            // With a dialer package kept, back first offers to hand the role back, and a cancelled
            // offer still lets the screen finish.
            prefs().saveDefaultCallPackage("com.android.dialer")
            val refused = open(cls).get()
            refused.onBackPressed()
            shadowOf(refused).receiveResult(askedToHandDialerBack(refused), Activity.RESULT_CANCELED, null)
            assertTrue(refused.isFinishing)

            assertHandsDialerBack(open(cls).get())

            // Destroying a screen while it is the default dialer must also start the
            // change-default-dialer request.
            telecom.setDefaultDialerPackage(context().packageName)
            open(cls).also { it.get().let { s -> while (shadowOf(s).nextStartedActivity != null) Unit } }.pause().stop().destroy().get().let {
                assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, shadowOf(it).nextStartedActivity.action)
            }
        }
    }

    @Test
    fun bothScreensAskForACheckInOnlyWithStoragePermissionWhenNotCheckedInOrStale() {
        // Clears the recorded dialogs, opens the screen and returns the text of the last check-in
        // dialog shown, or null when none appeared.
        fun gate(cls: Class<out AppCompatActivity>): String? {
            ShadowDialog.reset()
            open(cls)
            return ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.tvCheckInStatus) }.lastOrNull()?.text?.toString()
        }
        for (cls in screens) {
            // Without the storage permission no check-in prompt appears at all.
            assertNull(gate(cls))
            shadowOf(context() as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            assertEquals("Check In to Continue using the app", gate(cls))
            // A check-in stamped 16 minutes ago, in minutes since the epoch, counts as stale and
            // gets the checked-out message.
            prefs().saveCheckInData((System.currentTimeMillis() / 60000 - 16).toString())
            assertEquals("You Have been checked out,Please Check In to continue using the app", gate(cls))
            checkedInNow()
            assertNull(gate(cls))
            shadowOf(context() as Application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Revokes the permission and removes the check-in key, so the next screen in the loop
            // starts from the same state.
            context().getSharedPreferences("Temple Expansion", 0).edit().remove("checkIn").commit()
        }
    }
}

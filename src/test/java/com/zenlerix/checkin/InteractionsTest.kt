/*
 * Exercises the client interactions screen and what its rows lead to: the tabbed profile lists and
 * paging, dialing and call recordings, PDF download and sharing, comments and status updates, and
 * dialer-role checks before a call. It also covers the in-call service and call screen. Tests open
 * the screen with open(), which sets the extras the client list sends. They reach a tab's list
 * with tab() and single rows with row(), which scrolls first because only bound rows have views.
 * dialog() always reads the latest dialog Robolectric recorded. Calls are simulated with telecom
 * Call objects built by reflection around a recording proxy.
 */
package com.zenlerix.checkin

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.Phone
import android.telecom.TelecomManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.android.internal.telecom.IInCallAdapter
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.zenlerix.Adapter.ChatResponseAdapter
import com.zenlerix.Adapter.PdfCallback
import com.zenlerix.Adapter.UpdateStatusCallback
import com.zenlerix.Adapter.ViewPagerAdapter
import com.zenlerix.Helper.OngoingCall
import com.zenlerix.Model.ApiChatResponse
import com.zenlerix.Services.CallService
import com.zenlerix.checkin.Activity.CallActivity
import com.zenlerix.checkin.Activity.ChatProfilesActivity
import com.zenlerix.checkin.Activity.ClientProfileActivity
import com.zenlerix.checkin.Activity.RecordingActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

import java.io.File
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class InteractionsTest {

    @Before
    fun setUp() {
        freshBackend()
        signIn()
        // Every test here starts signed in and checked in.
        checkedInNow()
    }

    /** The interactions screen of a client, opened with the extras the client list's Interaction button sends. */
    private fun open(client: String = "1", name: String = "Arjun Mehta", personalized: Boolean = true): ChatProfilesActivity {
        // The four count extras appear in brackets on tab titles, so contacted "7" becomes
        // "Contacted (7)". is_personalized decides whether a PENDING tab exists.
        val intent = Intent(context(), ChatProfilesActivity::class.java).putExtra("clientId", client).putExtra("clientName", name)
            .putExtra("clientImage", "").putExtra("clientPhone", "9829011001").putExtra("is_personalized", personalized)
            .putExtra("contacted", "7").putExtra("shortlist", "2").putExtra("shorted", "2").putExtra("rejected", "1")
        return Robolectric.buildActivity(ChatProfilesActivity::class.java, intent).setup().get()
    }

    /** Shows tab i and waits until its list holds count rows. */
    private fun tab(activity: ChatProfilesActivity, i: Int, count: Int): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.vpChat)
        pager.currentItem = i
        // The fragment comes from the pager adapter's getItem, and its view may not be ready right
        // after the page changes, hence the wait before view!!.
        val fragment = (pager.adapter as ViewPagerAdapter).getItem(i)
        waitFor("$count rows in tab $i") { fragment.view?.findViewById<RecyclerView>(R.id.recycler_bot_yes)?.adapter?.itemCount == count }
        return fragment.view!!.findViewById(R.id.recycler_bot_yes)
    }

    /** Row i, scrolled into view. */
    private fun row(list: RecyclerView, i: Int): View {
        list.scrollToPosition(i)
        // RecyclerView binds holders only near the viewport, so this waits until the scrolled-to
        // position has one.
        waitFor("row $i") { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Each name is read through row(), so reading names scrolls down the whole list, and the
     * paging test relies on that scroll.
     */
    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.tvName).text.toString() }

    /**
     * An id of 0 clicks the row's own view instead of a child.
     */
    private fun click(list: RecyclerView, i: Int, id: Int) = row(list, i).let { if (id == 0) it else it.findViewById<View>(id) }.performClick()

    /** Picks a date in the picker a tap on the field opens. */
    private fun pick(field: EditText, year: Int, month: Int, day: Int) {
        field.performClick()
        (dialog() as DatePickerDialog).apply { updateDate(year, month, day); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        waitFor("the date") { field.text.isNotEmpty() }
    }

    /**
     * This may be a progress dialog rather than one a test opened earlier.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun message() = dialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun eachTabListsItsProfilesWithItsCountAndPagesOnScroll() {
        val screen = open()
        val tabs = screen.findViewById<TabLayout>(R.id.tlChat)
        // PENDING and OTHERS carry no count, and OTHERS keeps a trailing space.
        assertEquals(listOf("Contacted (7)", "PENDING", "I LIKED (2)", "LIKED ME (2)", "OTHERS ", "REJECTED (1)"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // The first page holds five rows. Reading them scrolls to the last, after which the list
        // grows to seven.
        val contacted = tab(screen, 0, 5)
        assertEquals(listOf("Priya Agarwal", "Sneha Jain", "Neha Sharma", "Kavya Maheshwari", "Ananya Kapoor"), names(contacted).take(5))
        waitFor("the second page") { contacted.adapter!!.itemCount == 7 }
        assertEquals(listOf("Ritu Sindhi", "Isha Bansal"), names(contacted).drop(5))

        assertEquals(listOf("Sneha Jain", "Isha Bansal"), names(tab(screen, 1, 2)))
        assertEquals(listOf("Sneha Jain", "Ananya Kapoor"), names(tab(screen, 2, 2)))
        assertEquals(listOf("Priya Agarwal", "Riya Oswal"), names(tab(screen, 3, 2)))
        val others = tab(screen, 4, 2)
        assertEquals(listOf("Riya Oswal", "Tanvi Mittal"), names(others))
        // Rows in the others tab hide their action buttons.
        assertEquals(View.GONE, others.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.llActions).visibility)
        assertEquals(listOf("Pooja Bhatt"), names(tab(screen, 5, 1)))

        // A client without a personalized plan has no PENDING tab; offline, a tab only says so.
        goOffline()
        val plain = open("2", "Karan Malhotra", false)
        assertEquals(5, plain.findViewById<TabLayout>(R.id.tlChat).tabCount)
        assertEquals("We couldn't find an active internet connection. Please try again.", lastToast())
    }

    @Test
    fun dialAFamilyNumberAndOpenItsRecordings() {
        val screen = open()
        val contacted = tab(screen, 0, 5)
        click(contacted, 0, R.id.btnDial)
        val dial = started(screen)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial button uses ACTION_DIAL, which opens the dialer with the row's number rather
        // than calling.
        assertEquals("tel:9829011004", dial.data.toString())

        click(contacted, 0, R.id.btnRecord)
        val open = started(screen)
        assertEquals(RecordingActivity::class.java.name, open.component!!.className)
        // The recordings screen receives the bare ten digits as numb.
        assertEquals("9829011004", open.getStringExtra("numb"))

        val dir = File(Environment.getExternalStorageDirectory(), "Call").apply { mkdirs() }
        // Only this first file is expected in the list. The second carries another number, and the
        // third is a text note even though it contains the bare digits.
        val mine = File(dir, "Call_+91 98290-11004_20240101.mp3").apply { writeText("audio") }
        File(dir, "Call_+91 98290-11005_20240101.mp3").writeText("audio")
        File(dir, "notes 9829011004.txt").writeText("text")
        // ShadowMediaPlayer must have media info registered for a data source before it can
        // prepare it; 60000 is the duration in milliseconds it reports.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.fromFile(mine)), ShadowMediaPlayer.MediaInfo(60000, 0))
        val recordings = Robolectric.buildActivity(RecordingActivity::class.java, open).setup().get()
        val list = recordings.findViewById<ListView>(R.id.lvRecordings)
        assertEquals(listOf("▶ ${mine.name}"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // Each click toggles the item's prefix between ▶ and ■, so a second click restores the
        // first label.
        shadowOf(list).performItemClick(0)
        assertEquals("■ ${mine.name}", list.adapter.getItem(0))
        shadowOf(list).performItemClick(0)
        assertEquals("▶ ${mine.name}", list.adapter.getItem(0))

        // A number with no matching files leaves the list empty and shows the no-recordings text.
        val none = Robolectric.buildActivity(RecordingActivity::class.java, Intent(context(), RecordingActivity::class.java).putExtra("numb", "9000000000")).setup().get()
        assertEquals(0, none.findViewById<ListView>(R.id.lvRecordings).adapter.count)
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.tvNoRecordings).visibility)
    }

    @Test
    fun downloadAProfilePdfAndShareIt() {
        val screen = open()
        click(tab(screen, 0, 5), 0, R.id.btnPdf)
        val chooser = started(screen)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent, which is read back from EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
        // The URI is encoded, so the space in "Sample Crew" appears as %20. The file is named
        // after profile id 4, the same id the popup test finds for row 0.
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("Sample%20Crew/4.pdf"))
        val pdf = File(Environment.getExternalStorageDirectory(), "Sample Crew/4.pdf")
        // The saved file must be a PDF, starting with %PDF, that contains the profile's name.
        assertTrue(pdf.readText().startsWith("%PDF") && pdf.readText().contains("Priya Agarwal"))
        assertEquals("Download Complete", lastToast())
    }

    @Test
    fun shareAProfileWithTheClientBothWays() {
        val screen = open()
        val contacted = tab(screen, 0, 5)
        click(contacted, 2, R.id.btnSharePdf)
        // The share dialog offers both directions: btnOne sends the client's PDF to the row's
        // profile, and btnTwo sends the row's profile to the client.
        assertEquals("Arjun Mehta PDF to Neha Sharma", dialog().findViewById<Button>(R.id.btnOne).text.toString())
        dialog().findViewById<Button>(R.id.btnOne).performClick()
        waitFor("the share") { lastToast() == "Profile Shared Successfully" }
        click(contacted, 2, R.id.btnSharePdf)
        assertEquals("Neha Sharma PDF to Arjun Mehta", dialog().findViewById<Button>(R.id.btnTwo).text.toString())
        dialog().findViewById<Button>(R.id.btnTwo).performClick()
        // The second share is only checked by its dialog closing, not by a toast.
        waitFor("the dialog to close") { !dialog().isShowing }

        // Neha's profile now waits for Arjun, and Arjun's for Neha.
        assertEquals(listOf("Sneha Jain", "Isha Bansal", "Neha Sharma"), names(tab(open(), 1, 3)))
        assertEquals(listOf("Arjun Mehta"), names(tab(open("6", "Neha Sharma"), 1, 1)))
    }

    @Test
    fun commentsOfAProfileShowAStatusUpdate() {
        val contacted = tab(open(), 0, 5)
        click(contacted, 1, R.id.btnComments)
        // A comment shows as "status: text" in the message dialog, and a row without comments says
        // so.
        assertEquals("Pending: Families spoke on the phone", message())
        click(contacted, 0, R.id.btnComments)
        assertEquals("No comments yet", message())

        click(contacted, 0, R.id.btnUpdateStatus)
        val status = dialog()
        val save = status.findViewById<Button>(R.id.btnSaveStatus)
        // Save checks fields in a fixed order and toasts the first one missing: status, next date,
        // meeting date, then comment.
        save.performClick()
        assertEquals("Select Status", lastToast())

        status.findViewById<EditText>(R.id.etStatus).performClick()
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The menu item is chosen by invoking the popup's listener through its shadow.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.tvPosAndMeeting))
        assertEquals("Positive & Meeting", status.findViewById<EditText>(R.id.etStatus).text.toString())
        // Choosing "Positive & Meeting" reveals the meeting date field, which then becomes
        // required.
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.tiMeetingDate).visibility)
        pick(status.findViewById(R.id.etNextDate), 2030, 0, 15)
        assertEquals("2030-01-15", status.findViewById<EditText>(R.id.etNextDate).text.toString())
        save.performClick()
        assertEquals("Select Next Meeting Date", lastToast())
        pick(status.findViewById(R.id.etMeetingDate), 2030, 0, 20)
        save.performClick()
        assertEquals("Enter A comment", lastToast())
        status.findViewById<EditText>(R.id.etComment).setText("Both families agreed to meet")
        save.performClick()
        waitFor("the update") { lastToast() == "Status Updated!!" }
        // A successful update closes the status dialog.
        assertFalse(status.isShowing)

        click(tab(open(), 0, 5), 0, R.id.btnComments)
        // Once the list is reopened, the comment carries the chosen status, the text and the
        // meeting date in brackets.
        assertEquals("Positive & Meeting: Both families agreed to meet (meeting 2030-01-20)", message())
    }

    @Test
    fun callTakesTheDialerRoleOrOffersToRemoveTruecallerFirst() {
        val screen = open()
        val contacted = tab(screen, 0, 5)
        val telecom = shadowOf(context().getSystemService(TelecomManager::class.java))
        shadowOf(context().packageManager).installPackage(PackageInfo().apply { packageName = "com.truecaller" })
        // With that package installed, a call first starts an uninstall request for it instead of
        // dialing.
        click(contacted, 0, R.id.btnCall)
        val delete = started(screen)
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals("package:com.truecaller", delete.data.toString())

        shadowOf(context().packageManager).deletePackage("com.truecaller")
        telecom.setDefaultDialerPackage("com.android.dialer")
        prefs().saveDefaultCallPackage("com.android.dialer")
        click(contacted, 0, R.id.btnCall)
        val role = started(screen)
        // With another dialer as default, the call asks for the app to become the default dialer.
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, role.action)
        assertEquals(context().packageName, role.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME))

        telecom.setDefaultDialerPackage(context().packageName)
        click(contacted, 0, R.id.btnCall)
        val call = started(screen)
        assertEquals(Intent.ACTION_CALL, call.action)
        // Once the app is default, the call is placed directly and the number is kept in the
        // "calls" preferences under "numberr".
        assertEquals("tel:9829011004", call.data.toString())
        assertEquals("9829011004", context().getSharedPreferences("calls", 0).getString("numberr", null))
    }

    @Test
    fun tappingARowShowsItsPopupOnlyWhenOnline() {
        val screen = open()
        val contacted = tab(screen, 0, 5)
        click(contacted, 0, 0)
        val popup = dialog() as AlertDialog
        assertTrue(shownText(popup.window!!.decorView).contains("Priya Agarwal"))
        // The popup's positive button opens the client profile screen.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val profile = started(screen)
        assertEquals(ClientProfileActivity::class.java.name, profile.component!!.className)
        // The row's data travels as Gson JSON in showChatDetails, and row 0's profile has id 4.
        assertEquals(4, Gson().fromJson(profile.getStringExtra("showChatDetails"), ApiChatResponse::class.java).profile!!.id)

        goOffline()
        click(contacted, 1, 0)
        assertEquals("Check your internet connection", lastToast())
        // Offline, a tap shows the toast and opens no new dialog, so the latest dialog is still
        // the earlier popup.
        assertSame(popup, dialog())
    }

    @Test
    fun asksForCallPermissionsAndExplainsWhenRefused() = assertAsksForCallPermissions(open())

    @Test
    fun leavingTheScreenHandsTheDefaultDialerBack() {
        val telecom = shadowOf(context().getSystemService(TelecomManager::class.java))
        telecom.setDefaultDialerPackage(context().packageName)
        prefs().saveDefaultCallPackage("com.android.dialer")
        // Here the app is default and another package is saved, so leaving must ask to return the
        // role.
        assertHandsDialerBack(open())
    }

    /** A ringing telecom call from 9829011004, whose requests to the system are noted in sent. */
    private fun ringing(id: String, sent: MutableList<String> = ArrayList()): Call {
        // A dynamic proxy implements the in-call adapter interface; each method the call invokes
        // is appended to sent by name and returns null.
        val adapter = Proxy.newProxyInstance(IInCallAdapter::class.java.classLoader, arrayOf(IInCallAdapter::class.java)) { _, m, _ -> sent += m.name; null } as IInCallAdapter
        // Call has no public constructor, so it is built by reflection in the ringing state, with
        // a null Phone and the proxy wrapped in an InCallAdapter.
        val call = ReflectionHelpers.callConstructor(Call::class.java, ClassParameter.from(Phone::class.java, null),
            ClassParameter.from(String::class.java, id), ClassParameter.from(InCallAdapter::class.java, InCallAdapter(adapter)),
            ClassParameter.from(Int::class.javaPrimitiveType, Call.STATE_RINGING), ClassParameter.from(String::class.java, context().packageName),
            ClassParameter.from(Int::class.javaPrimitiveType, 34))
        val details = Shadow.newInstanceOf(Call.Details::class.java)
        // Call.Details is also created without its constructor, and its handle field is set so the
        // call's number reads 9829011004.
        ReflectionHelpers.setField(details, "mHandle", Uri.parse("tel:9829011004"))
        shadowOf(call).setDetails(details)
        return call
    }

    @Test
    fun callServiceHandsAnAddedCallToCallActivityWhichAnswersAndEndsIt() {
        val sent = ArrayList<String>()
        val call = ringing("call-1", sent)

        val service = Robolectric.setupService(CallService::class.java)
        service.onCallAdded(call)
        assertSame(call, OngoingCall.call)
        // The service starts the screen from a non-activity context, so the intent is read from
        // the application's queue and must carry FLAG_ACTIVITY_NEW_TASK.
        val shown = shadowOf(context() as android.app.Application).nextStartedActivity
        assertEquals(CallActivity::class.java.name, shown.component!!.className)
        assertTrue(shown.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        val screen = Robolectric.buildActivity(CallActivity::class.java, shown).setup().get()
        // The call screen shows the number, the state and both buttons, in that order.
        assertEquals("9829011004\nIncoming call\nAnswer\nEnd", shownText(screen.findViewById(android.R.id.content)))
        screen.findViewById<Button>(R.id.btnAnswer).performClick()
        shadowOf(call).triggerStateChanged(Call.STATE_ACTIVE)
        assertEquals("Connected", screen.findViewById<TextView>(R.id.tvCallState).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnAnswer).visibility)
        screen.findViewById<Button>(R.id.btnEndCall).performClick()
        // The proxy saw exactly one answer and then one disconnect.
        assertEquals(listOf("answerCall", "disconnectCall"), sent)
        shadowOf(call).triggerStateChanged(Call.STATE_DISCONNECTED)
        // A disconnected state finishes the screen, and removing the call clears OngoingCall.call.
        assertTrue(screen.isFinishing)
        service.onCallRemoved(call)
        assertNull(OngoingCall.call)

        // Asked to dial while it is the default dialer, the screen offers to call the number.
        val dial = Robolectric.buildActivity(CallActivity::class.java, Intent(Intent.ACTION_DIAL, Uri.parse("tel:9829011005"))).setup().get()
        // For a dial request, the answer button calls the dialed number and finishes the screen.
        dial.findViewById<Button>(R.id.btnAnswer).performClick()
        assertEquals("tel:9829011005", shadowOf(dial).nextStartedActivity.data.toString())
        assertTrue(dial.isFinishing)
    }

    @Test
    fun removingOneCallKeepsTheOtherStillLive() {
        val service = Robolectric.setupService(CallService::class.java)
        val first = ringing("call-1")
        val second = ringing("call-2")
        service.onCallAdded(first)
        service.onCallAdded(second)
        // Removing one of two calls keeps the other as current, and only removing the last clears
        // it.
        service.onCallRemoved(first)
        assertSame(second, OngoingCall.call)
        service.onCallRemoved(second)
        assertNull(OngoingCall.call)
    }

    @Test
    fun backLeavesWhenNoDialerIsKeptOrHandingItBackIsRefused() {
        shadowOf(context().getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(context().packageName)
        prefs().saveDefaultCallPackage(null)
        val screen = open()
        // With no saved dialer there is nothing to hand back, so back finishes at once.
        screen.onBackPressed()
        assertTrue(screen.isFinishing)

        prefs().saveDefaultCallPackage("com.android.dialer")
        val again = open()
        again.onBackPressed()
        // With a saved dialer, back asks to hand the role back, and a refusal still finishes the
        // screen.
        shadowOf(again).receiveResult(askedToHandDialerBack(again), Activity.RESULT_CANCELED, null)
        assertTrue(again.isFinishing)
    }

    @Test
    fun aShareThatCannotBeSentClosesItsProgressDialog() {
        val contacted = tab(open(), 0, 5)
        click(contacted, 2, R.id.btnSharePdf)
        val share = dialog()
        goOffline()
        // Offline, the share toasts the connectivity error and closes the progress dialog, while
        // the share dialog stays open.
        share.findViewById<Button>(R.id.btnOne).performClick()
        assertEquals("We couldn't find an active internet connection. Please try again.", lastToast())
        assertFalse(dialog().isShowing)
        assertTrue(share.isShowing)
    }

    /** Row 0 of the contacted tab, whose steps show the adapter's progress dialog. */
    private fun firstRow(): Pair<RecyclerView, ChatResponseAdapter.Holder> =
        tab(open(), 0, 5).let { it to it.findViewHolderForAdapterPosition(0) as ChatResponseAdapter.Holder }

    /** A reply without a url, or a download that fails, closes the progress dialog. */
    @Test
    fun aPdfThatCannotBeHadClosesItsProgressDialog() {
        val (_, holder) = firstRow()
        // The adapter's own progress dialog is shown by hand before each callback so that its
        // closing can be checked.
        val progress = holder.adapter.customProgressDialog!!
        for (reply in listOf("", """{"status":0,"message":"No profiles found for this selection","url":""}""")) {
            progress.show()
            // Both an empty reply and a status-0 reply with no url must close it.
            PdfCallback(holder).callback(reply)
            assertFalse(dialog().isShowing)
        }
        holder.downLoadImage("Download pdf", "4.pdf", "https://partner.leadsapp.example/files/gone.pdf", context().cacheDir.path)
        // The progress dialog shows while the download runs, and the failing download ends with
        // the error toast and the dialog closed.
        assertTrue(dialog().isShowing)
        waitFor("the failed download") { lastToast() == "Something went wrong" }
        assertFalse(dialog().isShowing)
    }

    @Test
    fun aStatusUpdateTheServerRefusesClosesItsProgressDialog() {
        val (contacted, holder) = firstRow()
        val progress = holder.adapter.customProgressDialog!!
        click(contacted, 0, R.id.btnUpdateStatus)
        val status = dialog()
        for (reply in listOf("", """{"status":0,"message":"Profile not found"}""")) {
            progress.show()
            // Each refused reply closes the progress dialog. The server's message is toasted, and
            // the status dialog stays open for another try.
            UpdateStatusCallback(holder).callback(reply)
            assertFalse(dialog().isShowing)
        }
        assertEquals("Profile not found", lastToast())
        assertTrue(status.isShowing)
    }
}

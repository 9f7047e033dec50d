/*
 * Robolectric tests of the client list, MyClientActivity, a client's profile, and the screens the
 * list opens: filter, chats, dialer, conference call and pending premium. setUp resets the
 * backend, signs in, keeps the token for direct api calls, calls checkedInNow, and grants storage
 * and call permissions. myClients builds the list and waits until the pending count shows an
 * expected value. tab selects one tab and reads the rows of the fragment the pager keeps for it.
 * row looks up a client by name in the PAID and PREMIUM tabs. newClient registers a premium client
 * straight through the api.
 */
package com.zenlerix.checkin

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView


import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.TableFilter
import com.zenlerix.checkin.Activity.ChatProfilesActivity
import com.zenlerix.checkin.Activity.ClientProfileActivity
import com.zenlerix.checkin.Activity.ConferenceCallActivity
import com.zenlerix.checkin.Activity.FilterActivity
import com.zenlerix.checkin.Activity.MyClientActivity
import com.zenlerix.checkin.Activity.PendingPremiumActivity
import com.zenlerix.checkin.Helper.StaticData

import org.jitsi.meet.sdk.JitsiMeetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf



@RunWith(RobolectricTestRunner::class)
class ClientsTest {
    /**
     * Set from signIn in setUp and used by newClient. The photo test replaces it after serving an
     * edited seed.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        freshBackend()
        token = signIn().token
        checkedInNow()
        shadowOf(context() as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE)
    }

    /**
     * count is the pending count expected once the list has loaded. It is 2 for the plain data and
     * one more for each newClient call, as the tests below show.
     */
    private fun myClients(count: String = "2"): MyClientActivity {
        val a = Robolectric.buildActivity(MyClientActivity::class.java).setup().get()
        waitFor("the clients") { a.findViewById<TextView>(R.id.tvPendingCount).text.toString() == count }
        return a
    }

    private fun tab(a: MyClientActivity, i: Int): List<View> {
        a.findViewById<TabLayout>(R.id.response_type_tab_layout).getTabAt(i)!!.select()
        idle()
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this
        // finds the fragment for tab i.
        val page = a.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager_assisted_match}:$i")!!
        return rows(page.view!!.findViewById<RecyclerView>(R.id.recycler_bot_yes))
    }

    private fun names(rows: List<View>) = rows.map { it.findViewById<TextView>(R.id.tvName).text.toString() }

    /**
     * Tab 1, Expired, is not searched.
     */
    private fun row(a: MyClientActivity, name: String) = (tab(a, 0) + tab(a, 2)).first { shownText(it).contains(name) }

    /** A premium client just registered: no birth date, height or photo yet. */
    private fun newClient(name: String, mobile: String = "9800000001") = api(HomeApis.ADD_NEW_CUSTOMER, mapOf("name" to name,
        "mobNum" to mobile, "temple_id" to "101", "amount_collected" to "15000", "select_plan" to "Basic"), token)

    @Test
    fun clientsListInPaidAndPremiumTabsWithPendingCountAndFromCacheOffline() {
        // One new premium client, so the pending count rises from 2 to 3.
        newClient("Dev Kumar")
        val a = myClients("3")
        val tabs = a.findViewById<TabLayout>(R.id.response_type_tab_layout)
        assertEquals(listOf("PAID", "Expired", "PREMIUM"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val paid = listOf("Karan Malhotra", "Rohit Saxena", "Sneha Jain", "Neha Sharma", "Kavya Maheshwari")
        assertEquals(paid, names(tab(a, 0)))
        // The first paid row shows height, education, city, marital status with manglik, and
        // income with job, one per line.
        assertTrue(shownText(tab(a, 0)[0]).contains("5'8\"\nB.Tech\nJaipur\nNever Married, Manglik\n9 LPA, Government Job"))
        // The new client paid 15000, so it is listed under PREMIUM.
        assertEquals(listOf("Arjun Mehta", "Priya Agarwal", "Dev Kumar"), names(tab(a, 2)))

        // Offline, a new screen shows the same count and rows read from the cached answer, and
        // toasts the connectivity message.
        goOffline()
        val again = Robolectric.buildActivity(MyClientActivity::class.java).setup().get()
        assertEquals("3", again.findViewById<TextView>(R.id.tvPendingCount).text.toString())
        assertEquals(paid, names(tab(again, 0)))
        assertEquals(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, lastToast())
    }

    @Test
    fun theTabsShowTheirClientsAgainWhenTheScreenIsRecreated() {
        val c = Robolectric.buildActivity(MyClientActivity::class.java).setup()
        waitFor("the clients") { c.get().findViewById<TextView>(R.id.tvPendingCount).text.toString() == "2" }
        val paid = names(tab(c.get(), 0))
        // recreate rebuilds the activity and its pager fragments. The PAID tab must then list the
        // same names again.
        c.recreate()
        assertEquals(paid, names(tab(c.get(), 0)))
    }

    @Test
    fun aRecycledRowShowsNoAgeHeightOrPhotoOfTheClientBefore() {
        // photos no other test has loaded, so they are still on their way when their rows are bound again
        try {
            // Every profile whose photo is a string gets that name prefixed with late-.
            serveSeed { seed -> for (p in seed.getAsJsonArray("profiles").map { it.asJsonObject }.filter { it["photo"]?.isJsonPrimitive == true }) p.addProperty("photo", "late-" + p["photo"].asString) }
            token = signIn().token
            newClient("Dev Kumar")
            newClient("Asha Rao", "9800000002")
            // Two new clients, so the pending count is 4.
            val a = myClients("4")
            a.findViewById<TabLayout>(R.id.response_type_tab_layout).getTabAt(2)!!.select()
            idle()
            val rv = a.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager_assisted_match}:2")!!.view!!.findViewById<RecyclerView>(R.id.recycler_bot_yes)
            rv.setItemViewCacheSize(0)  // as in a long list: a row scrolled away is soon bound to another client
            val shown = (0 until 4).map { i ->  // one row at a time
                rv.scrollToPosition(i)
                // A height of 1 px fits a single row. Each scroll binds row i into the view of the
                // row scrolled away.
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY))
                rv.layout(0, 0, 1080, 1)
                // Pairs each row's view with its name, age and height text, joined by |.
                rv.findViewHolderForAdapterPosition(i)!!.itemView.let { v -> v to listOf(R.id.tvName, R.id.tvAge, R.id.tvHeight).joinToString("|") { v.findViewById<TextView>(it).text } }
            }
            rv.suppressLayout(true)  // the rows stay as they are bound while photos load
            // Rows 2 and 3 are Dev Kumar and Asha Rao, who have no photo, shown in views that
            // earlier held other clients.
            val photos = shown.drop(2).map { it.first.findViewById<ImageView>(R.id.ivProfilePhoto) }
            fun placeholders() = photos.map { p -> p.drawable?.let { shadowOf(it).createdFromResId } }
            // Waits up to 3000 ms for either image to change from the placeholder. runCatching
            // swallows the timeout, and the timeout is the outcome expected here.
            runCatching { waitFor("a photo of an earlier client", 3000) { placeholders() != listOf(R.drawable.profile, R.drawable.profile) } }
            // The new clients show empty age and height, and both keep the profile placeholder.
            assertEquals(listOf("Dev Kumar||", "Asha Rao||", R.drawable.profile, R.drawable.profile), shown.drop(2).map { it.second } + placeholders())
        } finally {
            // Clears the backend.seed property whether or not the assertions pass.
            System.clearProperty("backend.seed")
        }
    }

    @Test
    fun aRefusalShowsTheMessageAndPremiumIsInvisibleOrOverTenThousandOrAPremiumPlan() {
        freshBackend()  // the signed-in token is no longer known
        // The screen shows the server's Unauthorized toast and lists no rows.
        val refused = Robolectric.buildActivity(MyClientActivity::class.java).setup().get()
        waitFor("the refusal") { lastToast() == "Unauthorized" }
        assertEquals(0, tab(refused, 0).size)

        // kv overrides the defaults, because + on maps keeps the right side's value for a repeated
        // key.
        fun client(name: String, vararg kv: Pair<String, String>) = mapOf("name" to name, "is_invisible" to "0", "contacted_count" to "0") + kv
        // A worked split by amount and flags. Hidden is invisible, so it goes to PREMIUM even at
        // 0. Exactly, with 10000 and Basic, stays PAID. Over, with 10001, goes to PREMIUM. Plan,
        // with 500 and a plan named Premium 6, also goes to PREMIUM.
        val cached = mapOf("status" to 1, "premium_leads_count" to "7", "leads" to listOf(
            client("Hidden", "is_invisible" to "1", "amount_collected" to "0"),
            client("Exactly", "amount_collected" to "10000", "plan_name" to "Basic"),
            client("Over", "amount_collected" to "10001"),
            client("Plan", "amount_collected" to "500", "plan_name" to "Premium 6")))
        // Saved under the key the offline screen reads back: the temple id 101 followed by
        // myclient.
        prefs().saveMyClients("101myclient", Gson().toJson(cached))
        goOffline()
        val a = Robolectric.buildActivity(MyClientActivity::class.java).setup().get()
        assertEquals(listOf("Exactly"), names(tab(a, 0)))
        assertEquals(listOf("Hidden", "Over", "Plan"), names(tab(a, 2)))
        // The pending count comes from premium_leads_count (7), not from the number of rows.
        assertEquals("7", a.findViewById<TextView>(R.id.tvPendingCount).text.toString())
    }

    @Test
    fun tapAClientToSeeTheProfileWithItsSectionTabs() {
        val a = myClients()
        row(a, "Rohit Saxena").performClick()
        val intent = started(a)
        assertEquals(ClientProfileActivity::class.java.name, intent.component!!.className)
        val p = Robolectric.buildActivity(ClientProfileActivity::class.java, intent).setup().get()
        fun shown(id: Int) = p.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("Rohit Saxena", "5'6\"", "Talwandi", "Kota", "Kayastha", "75Kg", "Business/Self Employed", "Doctor"),
            listOf(R.id.user_full_name, R.id.user_height, R.id.user_current_city, R.id.user_birth_place, R.id.user_caste,
                R.id.user_weight, R.id.user_occupation, R.id.user_father_occupation).map(::shown))
        // A profile opened from the list shows the delete button.
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.btnDeleteClient).visibility)

        // There are two tab bars, one inside the content and one pinned. Selecting a tab in either
        // selects the same position in the other.
        val inContent = p.findViewById<TabLayout>(R.id.profile_tab_layout)
        val pinned = p.findViewById<TabLayout>(R.id.main_profile_tab_layout)
        inContent.getTabAt(1)!!.select()
        assertEquals(1, pinned.selectedTabPosition)
        pinned.getTabAt(2)!!.select()
        assertEquals(2, inContent.selectedTabPosition)
    }

    @Test
    fun aChatResponseShowsTheProfileWithoutTheMarriedButton() {
        // The first contacted profile from the api is passed, as JSON, in showChatDetails.
        val page = JsonParser.parseString(api(HomeApis.GET_CONTACTED_PROFILES, mapOf("user_id" to "1", "nextUrl" to "?page=1"), token)).asJsonObject
        val first = page.getAsJsonArray("data")[0].toString()
        val p = Robolectric.buildActivity(ClientProfileActivity::class.java,
            Intent(context(), ClientProfileActivity::class.java).putExtra("showChatDetails", first)).setup().get()
        fun shown(id: Int) = p.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("Priya Agarwal", "5'3\"", "08:15 AM", "Malviya Nagar", "Bansal", "Teacher", "Private Business"),
            listOf(R.id.user_full_name, R.id.user_height, R.id.user_birth_time, R.id.user_current_city, R.id.user_gotra,
                R.id.user_occupation, R.id.user_father_occupation).map(::shown))
        // Opened from a chat, the delete button is gone.
        assertEquals(View.GONE, p.findViewById<View>(R.id.btnDeleteClient).visibility)

        // A 24-hour birth_time of 12:30:00 must show as 12:30 PM, so noon counts as PM.
        val noon = JsonParser.parseString(first).asJsonObject.apply { getAsJsonObject("profile").addProperty("birth_time", "12:30:00") }
        val atNoon = Robolectric.buildActivity(ClientProfileActivity::class.java,
            Intent(context(), ClientProfileActivity::class.java).putExtra("showChatDetails", noon.toString())).setup().get()
        assertEquals("12:30 PM", atNoon.findViewById<TextView>(R.id.user_birth_time).text.toString())
    }

    @Test
    fun findMatchesOpensTheFilterFilledInFromTheClient() {
        newClient("Dev Kumar")
        val a = myClients("3")
        row(a, "Karan Malhotra").findViewById<Button>(R.id.btnFindMatches).performClick()
        val intent = started(a)
        assertEquals(FilterActivity::class.java.name, intent.component!!.className)
        val f = Gson().fromJson(intent.getStringExtra("filterClient"), TableFilter::class.java)
        val age = GlobalMethods.getAge("1992-11-02")  // the app's own age rule
        // Height 5'8" goes to height_feet and 68 goes to height, since 5 × 12 + 8 = 68. The 9
        // comes from the client's 9 LPA income.
        assertEquals(listOf("Male", age, "Manglik", "Never Married", "Non Vegetarian", "5'8\"", "68", "9", "Khatri"),
            listOf(f.gender, f.age, f.manglik, f.marital_status, f.food_choice, f.height_feet, f.height, f.income, f.caste))

        row(a, "Dev Kumar").findViewById<Button>(R.id.btnFindMatches).performClick()  // no birth date or height yet
        val blank = Gson().fromJson(started(a).getStringExtra("filterClient"), TableFilter::class.java)
        // With no birth date or height, age and both height fields are empty strings.
        assertEquals(listOf("", "", ""), listOf(blank.age, blank.height_feet, blank.height))
    }

    @Test
    fun interactionOpensTheClientsChatsPersonalizedForPremiumClients() {
        val a = myClients()
        row(a, "Karan Malhotra").findViewById<Button>(R.id.btnInteraction).performClick()
        val chats = started(a)
        assertEquals(ChatProfilesActivity::class.java.name, chats.component!!.className)
        // The chats screen gets every extra as a string: the id, name, an empty image, the phone,
        // then the contacted, shortlist, shorted and rejected counts.
        assertEquals(listOf("2", "Karan Malhotra", "", "9829011002", "2", "1", "1", "1"),
            listOf("clientId", "clientName", "clientImage", "clientPhone", "contacted", "shortlist", "shorted", "rejected").map { chats.getStringExtra(it) })
        // A PAID client's chats are not personalized. Arjun Mehta, from PREMIUM, gets true below.
        assertEquals(false, chats.getBooleanExtra("is_personalized", true))

        row(a, "Arjun Mehta").findViewById<Button>(R.id.btnInteraction).performClick()
        val premium = started(a)
        assertEquals("1", premium.getStringExtra("clientId"))
        assertEquals(true, premium.getBooleanExtra("is_personalized", false))
    }

    @Test
    fun dialAClient() {
        val a = myClients()
        row(a, "Sneha Jain").findViewById<Button>(R.id.btnCallMatches).performClick()
        val dial = started(a)
        // Opens the dialer with ACTION_DIAL rather than placing the call, using a tel: URI of the
        // client's number.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9829011005", dial.data.toString())
    }

    @Test
    fun conferenceCallJoinsARoomByCodeAndSharesItsLink() {
        val a = myClients()
        a.findViewById<View>(R.id.confrenceCall).performClick()
        val c = Robolectric.buildActivity(ConferenceCallActivity::class.java, started(a)).setup().get()
        // With no room code entered, the join button starts nothing.
        c.findViewById<Button>(R.id.confrenceBtn).performClick()
        assertNull(shadowOf(c).nextStartedActivity)

        c.findViewById<EditText>(R.id.roomcodeText).setText("team-42")
        c.findViewById<Button>(R.id.confrenceBtn).performClick()
        val meet = started(c)
        assertEquals(JitsiMeetActivity::class.java.name, meet.component!!.className)
        // The typed code is passed to the Jitsi screen as jitsi.room.
        assertEquals("team-42", meet.getStringExtra("jitsi.room"))

        c.findViewById<Button>(R.id.shareCodeBtn).performClick()
        val share = started(c)
        // Sharing targets WhatsApp with the meet.jit.si link for the same room.
        assertEquals(listOf(Intent.ACTION_SEND, "com.whatsapp", "https://meet.jit.si/team-42"),
            listOf(share.action, share.`package`, share.getStringExtra(Intent.EXTRA_TEXT)))
    }

    @Test
    fun aMeetLinkOpensTheConferenceScreenInThatRoom() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://meet.jit.si/board-room")).addCategory(Intent.CATEGORY_BROWSABLE)
        // Limiting the query to this app's package shows that ConferenceCallActivity is its only
        // handler for such links.
        val handlers = context().packageManager.queryIntentActivities(Intent(link).setPackage(context().packageName), 0)
        assertEquals(listOf(ConferenceCallActivity::class.java.name), handlers.map { it.activityInfo.name })
        val c = Robolectric.buildActivity(ConferenceCallActivity::class.java, link).setup().get()
        val meet = started(c)
        assertEquals(JitsiMeetActivity::class.java.name, meet.component!!.className)
        // The link's scheme and host become jitsi.server, and its path becomes jitsi.room.
        assertEquals(listOf("https://meet.jit.si", "board-room"), listOf(meet.getStringExtra("jitsi.server"), meet.getStringExtra("jitsi.room")))
    }

    @Test
    fun pendingOpensThePendingPremiumList() {
        val a = myClients()
        a.findViewById<View>(R.id.llPending).performClick()
        assertEquals(PendingPremiumActivity::class.java.name, started(a).component!!.className)
    }
}

/*
 * Exercises the match search: FilterActivity takes a client's details, its first Apply press
 * suggests preference ranges, and the next starts FindMatchActivity, or FindVipMatchActivity when
 * the JS profiles box is checked. Results screens are built from the Intent the filter started, or
 * from sample JSON in resultsOf, and tests then page through them, select rows, share them as a
 * PDF and open profiles. Rows are read through row(), which scrolls a position into view and waits
 * until its view exists and no dialog shows. Some tests change the served seed with serveSeed;
 * tearDown clears the backend.seed property and resets Backend after each test.
 */
package com.zenlerix.checkin

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import backend.Backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.TableFilter
import com.zenlerix.Model.TableMatchData
import com.zenlerix.checkin.Activity.ClientProfileActivity
import com.zenlerix.checkin.Activity.FilterActivity
import com.zenlerix.checkin.Activity.FindMatchActivity
import com.zenlerix.checkin.Activity.FindVipMatchActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.io.File

@RunWith(RobolectricTestRunner::class)
class MatchesTest {
    /**
     * The seven brides a non-JS searchBrides returns; tests sort before comparing, so order here
     * is free.
     */
    private val brides = listOf("Kavya Maheshwari", "Neha Sharma", "Ritu Sindhi", "Pooja Bhatt", "Ananya Kapoor", "Priya Agarwal", "Sneha Jain")
    /**
     * The three seeded JS brides.
     */
    private val jsBrides = listOf("Isha Bansal", "Riya Oswal", "Tanvi Mittal")

    /**
     * Order matters: the backend is reset before signing in, and checkedInNow keeps the screens
     * from asking for a check-in, which the last test shows they do without one.
     */
    @Before
    fun setUp() { freshBackend(); signIn(); checkedInNow() }

    @After
    fun tearDown() { System.clearProperty("backend.seed"); Backend.reset() }

    /**
     * The latest dialog stands in for the progress dialog; no dialog at all counts as not busy.
     */
    private fun busy() = ShadowDialog.getLatestDialog()?.isShowing == true

    private fun filter(client: TableFilter? = null): FilterActivity {
        val i = Intent(context(), FilterActivity::class.java)
        // The client's details travel as Gson JSON in the "filterClient" extra and prefill the
        // form.
        if (client != null) i.putExtra("filterClient", Gson().toJson(client))
        val a = Robolectric.buildActivity(FilterActivity::class.java, i).setup().get()
        // The private casteMapping list is read by reflection, so renaming that field breaks every
        // test that uses filter().
        val mapping = FilterActivity::class.java.getDeclaredField("casteMapping").apply { isAccessible = true }
        // Castes and their mapping load asynchronously; because the wait needs a non-empty
        // mapping, a screen served an empty one never passes it.
        waitFor("castes and their mapping") { !busy() && (mapping.get(a) as List<*>).isNotEmpty() }
        return a
    }

    /**
     * Opens the field's menu and picks the item with this title.
     */
    private fun pick(a: FilterActivity, field: Int, title: String) = pickFromMenu(a.findViewById(field), title)

    /**
     * Joins the fields' texts with | so a single assertEquals checks several fields in order.
     */
    private fun text(a: FilterActivity, vararg ids: Int) = ids.joinToString("|") { a.findViewById<TextView>(it).text.toString() }

    private fun pickCastes(a: FilterActivity, vararg castes: String) {
        a.findViewById<EditText>(R.id.etClientCaste).performClick()
        // Lets the caste dialog show before it is taken as the latest dialog.
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        // Each laid-out CheckBox row whose text is one of castes gets ticked.
        val list = dialog.findViewById<RecyclerView>(R.id.options)
        (0 until list.childCount).map { list.getChildAt(it) as CheckBox }.filter { it.text in castes }.forEach { it.performClick() }
        // Done writes the ticked castes into the field.
        dialog.findViewById<Button>(R.id.btnDone).performClick()
        idle()
    }

    /** A Jain male client who takes a bride of any age, height, income and (unless given) caste; returns the results screen's Intent. */
    private fun searchBrides(js: Boolean, vararg castes: String) = find(briefFor(js, *castes))

    /** The filter screen filled in for searchBrides, before Find Matches is pressed. */
    private fun briefFor(js: Boolean, vararg castes: String): FilterActivity {
        val a = filter()
        pick(a, R.id.etGender, "Male")
        for (f in listOf(R.id.etManglik, R.id.etMaritalStatus, R.id.etFoodChoice)) pick(a, f, "Doesn't Matter")
        // Even with no castes given, Jain is ticked; the no-bar box below is what opens the search
        // to any caste.
        pickCastes(a, *castes.ifEmpty { arrayOf("Jain") })
        a.findViewById<CheckBox>(R.id.cbCasteNoBar).isChecked = castes.isEmpty()
        a.findViewById<CheckBox>(R.id.jsprofilescb).isChecked = js
        a.findViewById<EditText>(R.id.etAge).setText("30")
        a.findViewById<EditText>(R.id.etIncome).setText("20")
        pick(a, R.id.etHeight, "5'10\"")
        // The first press checks the client step and shows the preference fields with suggested
        // ranges, which the lines below widen to ages 18 to 60, heights 4'5" to 6'11" and income
        // up to 100.
        a.findViewById<Button>(R.id.btnApplyFilter).performClick()
        a.findViewById<EditText>(R.id.etMinAge).setText("18")
        a.findViewById<EditText>(R.id.etMaxAge).setText("60")
        pick(a, R.id.etMinHeight, "4'5\"")
        pick(a, R.id.etMaxHeight, "6'11\"")
        a.findViewById<EditText>(R.id.etMaIncome).setText("100")
        return a
    }

    private fun find(a: FilterActivity): Intent {
        // On the preference step this press starts the results screen, whose Intent is returned.
        a.findViewById<Button>(R.id.btnApplyFilter).performClick()
        return started(a)
    }

    /**
     * Both results screens use the same list id.
     */
    private fun list(a: android.app.Activity) = a.findViewById<RecyclerView>(R.id.recyclerFindMatch)

    private fun row(list: RecyclerView, i: Int): View {
        // Scrolling only asks for a layout; the row's view exists after a later frame or page
        // load, which waitFor polls for.
        list.scrollToPosition(i)
        waitFor("row $i") { !busy() && list.layoutManager!!.findViewByPosition(i) != null }
        return list.layoutManager!!.findViewByPosition(i)!!
    }

    /**
     * Scrolls to each position in turn, because rows off screen have no views to read.
     */
    private fun names(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.tvName).text.toString() }

    /** Long-presses the rows, presses Share All and returns the shared file's name and the PDF's text. */
    private fun share(a: android.app.Activity, dir: String, vararg rows: Int): Pair<String, String> {
        // Long presses select the rows.
        rows.forEach { row(list(a), it).performLongClick() }
        a.findViewById<TextView>(R.id.tbShare).performClick()
        // The started Intent is a chooser; the send Intent it wraps is in EXTRA_INTENT.
        val send = started(a).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
        val name = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment!!
        // The file is read from the app's external files folder named by dir; ISO-8859-1 maps each
        // byte to one char, so the PDF's binary parts read without decode errors and its plain
        // text can be searched.
        return name to File(a.getExternalFilesDir(dir), name).readText(Charsets.ISO_8859_1)
    }

    /** Serves the seed as edit leaves it. */
    /** Serves the seed with four more JS brides (Khatri), so JS results run to a second page. */
    private fun moreJsBrides() = serveSeed { seed ->
        val profiles = seed.getAsJsonArray("profiles")
        // One seeded JS bride is copied four times.
        val bride = profiles.map { it.asJsonObject }.first { it["name"].asString == "Isha Bansal" }
        // Ids 91 to 94 with caste Khatri; seven JS brides then fill a first page of five and a
        // second page of two.
        for (n in 1..4) profiles.add(bride.deepCopy().apply { addProperty("id", "${90 + n}"); addProperty("name", "JS Bride $n"); addProperty("caste", "Khatri") })
    }

    /** A results screen of the given rows (JSON fields of profiles the server doesn't hold). */
    private fun resultsOf(screen: Class<out android.app.Activity>, vararg rows: String): android.app.Activity {
        // The VIP screen reads its rows from "profiles", the other screen from "findings".
        val key = if (screen == FindVipMatchActivity::class.java) "profiles" else "findings"
        // Each row gets an id from 901 and a name "Gone i" ahead of the caller's fields, so two
        // rows get ids 901 and 902.
        val data = rows.mapIndexed { i, r -> """{"id":"${901 + i}","name":"Gone $i",$r}""" }.joinToString(",")
        // A single page: current_page and last_page are both 1.
        val i = Intent(context(), screen).putExtra("sampleData", """{"$key":{"current_page":"1","last_page":"1","data":[$data]}}""")
        return Robolectric.buildActivity(screen, i.putExtra("shareData", "{}")).setup().get()
    }

    @Test
    fun handFilledFormSuggestsRangesAndFindsMatches() {
        val a = filter()
        val apply = a.findViewById<Button>(R.id.btnApplyFilter)
        pick(a, R.id.etGender, "Male")
        // With only gender chosen, Apply marks the first missing field and stays on the client
        // step.
        apply.performClick()
        assertEquals("Select Manglik Status", a.findViewById<EditText>(R.id.etManglik).error)
        assertEquals("Next", apply.text.toString())
        for (f in listOf(R.id.etManglik, R.id.etMaritalStatus, R.id.etFoodChoice)) pick(a, f, "Doesn't Matter")
        pickCastes(a, "Jain")
        // Ticking one caste fills in the castes mapped to it, three in all here.
        assertEquals("Agarwal,Maheshwari,Jain", text(a, R.id.etClientCaste))
        a.findViewById<EditText>(R.id.etAge).setText("32")
        a.findViewById<EditText>(R.id.etIncome).setText("20")
        pick(a, R.id.etHeight, "5'10\"")
        // For a male aged 32, earning 20 and 5'10", the suggestions are ages 26 to 30, heights
        // 5'3" to 5'8" and income 0 to 20.
        apply.performClick()
        assertEquals("Find Matches", apply.text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llPref).visibility)
        assertEquals("26|30|5'3\"|5'8\"|0|20", text(a, R.id.etMinAge, R.id.etMaxAge, R.id.etMinHeight, R.id.etMaxHeight, R.id.etMinIncome, R.id.etMaIncome))

        a.findViewById<EditText>(R.id.etMinAge).setText("20")
        a.findViewById<EditText>(R.id.etMaxAge).setText("40")
        pick(a, R.id.etMinHeight, "5'1\"")
        // Min age, max age and min height were overridden; the results screen is built from the
        // Intent find returned.
        val results = Robolectric.buildActivity(FindMatchActivity::class.java, find(a)).setup().get()
        assertEquals("Sample Matches", results.findViewById<TextView>(R.id.tbTitle).text.toString())
        // Sorted because only the set of matches is checked.
        assertEquals(listOf("Kavya Maheshwari", "Priya Agarwal", "Sneha Jain"), names(list(results)).sorted())
    }

    @Test
    fun clientDetailsFillTheFormAndAnEmptyResultShowsNoData() {
        // The age comes from the app's own getAge, so the expected text stays right as days pass.
        val age = GlobalMethods.getAge("1996-05-09")
        val a = filter(TableFilter().apply {
            gender = "Female"; this.age = age; manglik = "Non Manglik"; marital_status = "Never Married"; food_choice = "Vegetarian"
            height_feet = "5'3\""; height = "63"; income = "6"; caste = "Agarwal"
        })
        assertEquals("Female|$age|5'3\"|6|Non Manglik|Never Married|Vegetarian|Agarwal,Maheshwari,Jain",
            text(a, R.id.etGender, R.id.etAge, R.id.etHeight, R.id.etIncome, R.id.etManglik, R.id.etMaritalStatus, R.id.etFoodChoice, R.id.etClientCaste))
        a.findViewById<Button>(R.id.btnApplyFilter).performClick()
        // For this female client the suggestions sit above her: ages age+2 to age+6, heights 5'5"
        // to 5'11" from her 5'3", and income 10.0 to 16.0 from her 6.
        assertEquals("${age.toInt() + 2}|${age.toInt() + 6}|5'5\"|5'11\"|10.0|16.0",
            text(a, R.id.etMinAge, R.id.etMaxAge, R.id.etMinHeight, R.id.etMaxHeight, R.id.etMinIncome, R.id.etMaIncome))

        // the only groom of her castes earns more than 16 LPA
        val results = Robolectric.buildActivity(FindMatchActivity::class.java, find(a)).setup().get()
        // An empty result shows tvNoData and hides the list.
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.tvNoData).visibility)
        assertEquals(View.GONE, list(results).visibility)
    }

    @Test
    fun jsProfilesKeepTheChosenCastes() {
        // Adds four Khatri JS brides; choosing Agarwal and Jain must still return only the three
        // seeded ones.
        moreJsBrides()
        val results = Robolectric.buildActivity(FindVipMatchActivity::class.java, searchBrides(true, "Agarwal", "Jain")).setup().get()
        assertEquals(jsBrides, names(list(results)).sorted())
    }

    @Test
    fun scrollingLoadsTheNextPage() {
        val results = Robolectric.buildActivity(FindMatchActivity::class.java, searchBrides(false)).setup().get()
        // The first page holds five rows.
        assertEquals(5, list(results).adapter!!.itemCount)
        // Scrolling far past the end loads the next page.
        list(results).scrollBy(0, 5000)
        waitFor("page 2") { list(results).adapter!!.itemCount == 7 && !busy() }
        assertEquals(brides.sorted(), names(list(results)).sorted())
        list(results).scrollBy(0, 5000)
        // A further scroll brings no third page, so the count stays 7.
        waitFor("page 3") { !busy() }
        assertEquals(7, list(results).adapter!!.itemCount)

        // The seed is changed only before the JS search, whose seven results again split into five
        // and two.
        moreJsBrides()
        val js = Robolectric.buildActivity(FindVipMatchActivity::class.java, searchBrides(true)).setup().get()
        assertEquals(5, list(js).adapter!!.itemCount)
        list(js).scrollBy(0, 5000)
        waitFor("JS page 2") { list(js).adapter!!.itemCount == 7 && !busy() }
        assertEquals((jsBrides + (1..4).map { "JS Bride $it" }).sorted(), names(list(js)).sorted())
    }

    @Test
    fun selectedMatchesAreSharedAsOnePdf() {
        val results = Robolectric.buildActivity(FindMatchActivity::class.java, searchBrides(false)).setup().get()
        val first = row(list(results), 0).findViewById<TextView>(R.id.tvName).text.toString()
        row(list(results), 0).performLongClick()
        // One long press alone leaves the share button hidden.
        assertEquals(View.GONE, results.findViewById<View>(R.id.tbShare).visibility)
        row(list(results), 0).performLongClick()
        val (file, pdf) = share(results, "Hans Team", 0, 1)
        // The share label counts the selected rows, two here.
        assertEquals("Share All(2)", results.findViewById<TextView>(R.id.tbShare).text.toString())
        val second = row(list(results), 1).findViewById<TextView>(R.id.tvName).text.toString()
        // The file name is two numbers in brackets, one for each selected row.
        assertTrue(file, Regex("\\[\\d+, \\d+]\\.pdf").matches(file))
        // A PDF header and both shown names in its text.
        assertTrue(pdf.startsWith("%PDF") && first in pdf && second in pdf)
    }

    @Test
    fun jsShareCarriesOnlyTheCurrentSelection() {
        val results = Robolectric.buildActivity(FindVipMatchActivity::class.java, searchBrides(true)).setup().get()
        val name = { i: Int -> row(list(results), i).findViewById<TextView>(R.id.tvName).text.toString() }
        // A first share of rows 0 and 1; the next call long-presses rows 1 and 2, which unselects
        // row 1.
        share(results, "Acme Files", 0, 1)
        val (file, pdf) = share(results, "Acme Files", 1, 2)
        assertTrue(file, Regex("\\[\\d+, \\d+]\\.pdf").matches(file))
        // So the second PDF holds rows 0 and 2 only, the selection at that press.
        assertTrue(name(0) in pdf && name(2) in pdf)
        assertTrue(name(1) !in pdf)
    }

    @Test
    fun tappingAMatchOpensItsProfile() {
        for (screen in listOf(FindMatchActivity::class.java, FindVipMatchActivity::class.java)) {
            val results = Robolectric.buildActivity(screen, searchBrides(screen == FindVipMatchActivity::class.java)).setup().get()
            val shown = row(list(results), 0)
            shown.performClick()
            // The profile is started from the application context with FLAG_ACTIVITY_NEW_TASK, so
            // its Intent is read from the application's shadow, not the activity's.
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(ClientProfileActivity::class.java.name, started.component!!.className)
            assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
            // The match travels as Gson JSON in the "showDetails" extra.
            val profile = Gson().fromJson(started.getStringExtra("showDetails"), TableMatchData::class.java)
            assertEquals(shown.findViewById<TextView>(R.id.tvName).text.toString(), profile.name)
        }
    }

    @Test
    fun sampleTemplateIsShared() {
        val a = filter()
        a.findViewById<View>(R.id.shareSample).performClick()
        // The chooser wraps a text/plain send holding the client details template.
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("CLIENT DETAILS") && "Name :" in text && "Income in LPA :" in text)
    }

    @Test
    fun castesStayChosenWithoutAMapping() {
        // Serves the seed with an empty caste_mapping.
        serveSeed { it.add("caste_mapping", JsonArray()) }
        // Built directly because filter() waits for a non-empty mapping, which never comes here.
        val a = Robolectric.buildActivity(FilterActivity::class.java).setup().get()
        waitFor("castes") { !busy() }
        pickCastes(a, "Jain")
        // With no mapping the field keeps just the ticked caste.
        assertEquals("Jain", text(a, R.id.etClientCaste))

        val client = TableFilter().apply { gender = "Female"; age = "28"; height = "63"; height_feet = "5'3\""; caste = "Agarwal" }
        val c = Robolectric.buildActivity(FilterActivity::class.java, Intent(context(), FilterActivity::class.java).putExtra("filterClient", Gson().toJson(client))).setup().get()
        waitFor("the client's details") { !busy() && text(c, R.id.etGender) == "Female" }
        // A client's caste also stays as given.
        assertEquals("Agarwal", text(c, R.id.etClientCaste))
    }

    @Test
    fun filterOfflineEndsItsProgress() {
        val a = briefFor(false)
        goOffline()
        // Each offline press, plain and JS, and an offline launch must leave no progress dialog
        // showing.
        a.findViewById<Button>(R.id.btnApplyFilter).performClick()
        assertFalse(busy())
        a.findViewById<CheckBox>(R.id.jsprofilescb).isChecked = true
        a.findViewById<Button>(R.id.btnApplyFilter).performClick()
        assertFalse(busy())
        Robolectric.buildActivity(FilterActivity::class.java).setup()
        assertFalse(busy())
    }

    @Test
    fun resultsOfflineEndTheirProgress() {
        moreJsBrides()
        val screens = listOf(Robolectric.buildActivity(FindMatchActivity::class.java, searchBrides(false)).setup().get(),
            Robolectric.buildActivity(FindVipMatchActivity::class.java, searchBrides(true)).setup().get())
        // Rows are selected while online; going offline afterwards makes the share and the
        // next-page load fail.
        for (a in screens) { row(list(a), 0).performLongClick(); row(list(a), 1).performLongClick() }
        goOffline()
        for (a in screens) {
            a.findViewById<TextView>(R.id.tbShare).performClick()
            assertFalse(busy())
            list(a).scrollBy(0, 5000)
            assertFalse(busy())
        }
    }

    @Test
    fun aShareWithNoPdfEndsItsProgress() {
        for (screen in listOf(FindMatchActivity::class.java, FindVipMatchActivity::class.java)) {
            // A birth date, a height and a carousel JSON string with one empty entry; with ids
            // from 901 these are rows the server doesn't hold.
            val full = """"birth_date":"1996-05-09","height":"63","carousel":"{\"1\":\"\"}""""
            val a = resultsOf(screen, full, full)
            row(list(a), 0).performLongClick(); row(list(a), 1).performLongClick()
            a.findViewById<TextView>(R.id.tbShare).performClick()
            // The progress shows on the press and must close when the reply carries no PDF.
            assertTrue(busy())
            waitFor("the empty PDF reply") { !busy() }
        }
    }

    @Test
    fun rowsMissingABirthDateHeightOrCarouselShowNA() {
        for (screen in listOf(FindMatchActivity::class.java, FindVipMatchActivity::class.java)) {
            // One row lacks a birth date and carousel, one lacks a height and has an empty
            // carousel object, and one has only a carousel that is a plain file name.
            val a = resultsOf(screen, """"birth_date":null,"height":"63","carousel":null""",
                """"birth_date":"1996-05-09","height":null,"carousel":"{}"""", """"carousel":"client1.png"""")
            // Each of the three shows NA as its age and height.
            assertEquals(listOf("NA", "NA", "NA"), rows(list(a)).take(3).map { it.findViewById<TextView>(R.id.tvAgeHeight).text.toString() })
        }
    }

    @Test
    fun screensAskForACheckInWhenNoneOrStale() {
        // Removes the saved check-in.
        context().getSharedPreferences("Temple Expansion", 0).edit().remove("checkIn").commit()
        // Every one of the three screens shows the check-in prompt at launch.
        for (screen in listOf(FilterActivity::class.java, FindMatchActivity::class.java, FindVipMatchActivity::class.java)) {
            Robolectric.buildActivity(screen).setup()
            assertEquals("Check In to Continue using the app", shownText(ShadowDialog.getLatestDialog().findViewById(R.id.tvCheckInStatus)))
        }
        // Minutes since the epoch less 16, making a check-in 16 minutes old.
        prefs().saveCheckInData((System.currentTimeMillis() / 60000 - 16).toString())
        Robolectric.buildActivity(FindMatchActivity::class.java).setup()
        // A check-in that old counts as ended.
        assertTrue(shownText(ShadowDialog.getLatestDialog().findViewById(R.id.tvCheckInStatus)).startsWith("You Have been checked out"))
    }
}

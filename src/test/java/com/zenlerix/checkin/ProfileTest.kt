/*
 * Robolectric tests for the profile screen, the points, plans and leaderboard screens and the
 * centre list adapter. setUp resets the backend, marks the user checked in and grants the storage
 * and camera permissions. Most profile tests first keep the profile fetched from the API and set
 * LeadsFragment.credit to the token, which is the state those screens read on start. Photo tests
 * hand the PNG back through the camera's output Uri or a picked content Uri and wait for the
 * upload toast. They then download the photo the server now serves and compare its bytes. Other
 * tests rebuild views, recreate screens or rebind recycled rows, to check that content is neither
 * lost nor duplicated.
 */
package com.zenlerix.checkin

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager


import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.zenlerix.Adapter.CentersAdapter
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Fragments.PlansFragment
import com.zenlerix.Model.ApiProfile
import com.zenlerix.Model.TableTemple
import com.zenlerix.checkin.Activity.BottomNavigationActivity
import com.zenlerix.checkin.Activity.LeaderboardActivity
import com.zenlerix.checkin.Activity.LoginActivity
import com.zenlerix.checkin.Activity.MyProfileFragment
import com.zenlerix.checkin.Activity.PlanActivity
import com.zenlerix.checkin.Activity.PointsActivity
import com.zenlerix.checkin.Fragments.LeadsFragment

import okhttp3.OkHttpClient
import okhttp3.Request

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /** A 4x4 red PNG: the photo a camera or the gallery hands back. */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGO4YGAARwzEcQD4QxMBrujpGwAAAABJRU5ErkJggg==")

    @Before
    fun setUp() {
        freshBackend()
        checkedInNow()
        shadowOf(context() as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    /** Signs in and keeps what the home screen keeps: the profile it fetched and the leads list's token. */
    private fun signedInHome(): String {
        val token = signIn().token
        // The reply is parsed into ApiProfile and serialised again, so the kept JSON has the
        // model's shape rather than the raw reply's.
        prefs().saveProfileData(Gson().toJson(Gson().fromJson(api(HomeApis.MYPROFILE, token = token), ApiProfile::class.java)))
        LeadsFragment.credit = token
        return token
    }

    private fun profileScreen(): MyProfileFragment =
        Robolectric.buildActivity(MyProfileFragment::class.java).setup().get().also { idle(300) }

    private fun withCard(): MyProfileFragment {
        val screen = profileScreen()
        // The card view turns visible only once a card exists, so its visibility shows that the
        // card reply arrived.
        waitFor("the ID card") { screen.findViewById<View>(R.id.ivIdCard).visibility == View.VISIBLE }
        return screen
    }

    /**
     * Shares go through a chooser; this fails unless the outer action is a chooser, then returns
     * the intent wrapped inside it.
     */
    private fun sent(chooser: Intent): Intent {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /** Lets replies that change nothing on screen arrive. */
    private fun settle() = repeat(50) { Thread.sleep(20); idle(20) }

    /**
     * Takes the text of each attached child only, so rows not laid out are not in the result.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { shownText(list.getChildAt(it)) }

    @Test
    fun profileShownFromTheSavedProfileWithItsTabs() {
        signedInHome()
        val screen = profileScreen()
        assertEquals("Ravi Sharma", screen.findViewById<TextView>(R.id.tvMmName).text)
        assertEquals("12 Station Road, Civil Lines, Jaipur", screen.findViewById<TextView>(R.id.tvAddress).text)
        assertEquals("Temple executive since 2019.", screen.findViewById<TextView>(R.id.tvAboutProfile).text)

        val pager = screen.findViewById<ViewPager>(R.id.vpPoints)
        // Page titles are read from the pager's adapter, not from tab views.
        assertEquals(listOf("Point Chart", "Ideal Salary"), (0..1).map { pager.adapter!!.getPageTitle(it).toString() })
        waitFor("the points") { shownText(pager).contains("Total: 465") }
        val tabs = shownText(pager)
        assertTrue(tabs, tabs.contains("Today: 15") && tabs.contains("This week: 55"))
        assertTrue(tabs, tabs.contains("Check in by: 10:00") && tabs.contains("Working hours: 9") && tabs.contains("Minimum cash in hand: 2000"))
    }

    @Test
    fun idCardIsShownAndShared() {
        signedInHome()
        val screen = withCard()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvAsStatus).visibility)
        waitFor("the card image") { idle(50); screen.findViewById<ImageView>(R.id.ivIdCard).drawable != null }   // Picasso hands results over in timed batches
        screen.findViewById<View>(R.id.shareIDCard).performClick()
        val share = sent(started(screen))
        assertEquals("Ravi Sharma's ID Card.", share.getStringExtra(Intent.EXTRA_TEXT))
        val stream = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream must come from the app's FileProvider authority, and bytes 1 to 3 of any PNG
        // file read "PNG", so this shows a real image was written behind the Uri.
        assertEquals("com.zenlerix.checkin.provider", stream.authority)
        assertEquals("PNG", String(context().contentResolver.openInputStream(stream)!!.use { it.readBytes() }, 1, 3))
    }

    @Test
    fun downloadTheIdCard() {
        signedInHome()
        val screen = withCard()
        screen.findViewById<View>(R.id.downloadIDCard).performClick()
        waitFor("the download") { lastToast() == "Download Complete" }
        // The file name is the card title followed by ".png", so the title's trailing dot gives
        // two dots before the extension.
        val saved = File(Environment.getExternalStorageDirectory(), "Example Team/Ravi Sharma's ID Card..png")
        assertEquals("PNG", String(saved.readBytes(), 1, 3))
    }

    @Test
    fun withoutACardDownloadAsksForAPhotoAndShareDoesNothing() {
        signedInHome()
        // An invalid credit makes the card request fail, so the screen has no card to share or
        // download.
        LeadsFragment.credit = "expired"
        val screen = profileScreen()
        settle()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ivIdCard).visibility)
        // Share with no card does nothing, while download shows the upload prompt; neither click
        // starts an activity.
        screen.findViewById<View>(R.id.shareIDCard).performClick()
        screen.findViewById<View>(R.id.downloadIDCard).performClick()
        assertEquals("Please upload your profile picture", lastToast())
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun shareTheWebsite() {
        signedInHome()
        val screen = profileScreen()
        screen.findViewById<View>(R.id.btnShareWebsite).performClick()
        val text = sent(started(screen)).getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("https://website.example"))
    }

    /** The profile's photo as the server serves it now. */
    private fun servedPhoto(token: String): ByteArray {
        // The photo path comes from a fresh profile fetch, and an empty path means no upload was
        // stored.
        val photo = Gson().fromJson(api(HomeApis.MYPROFILE, token = token), ApiProfile::class.java).profile!!.photo
        assertTrue("no photo kept", photo.isNotEmpty())
        // Downloads the served photo with a plain OkHttp call, outside the app, so the test
        // compares exactly what the server holds.
        return OkHttpClient().newCall(Request.Builder().url("https://media.example/representative/$photo").build()).execute().body()!!.bytes()
    }

    /**
     * Taps the profile picture, picks the camera or gallery option from the dialog and returns the
     * intent that option started.
     */
    private fun pickFrom(screen: MyProfileFragment, option: Int): Intent {
        screen.findViewById<View>(R.id.rlProfilePic).performClick()
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(option).performClick()
        return started(screen)
    }

    @Test
    fun profilePhotoFromTheCameraIsUploadedAndShown() {
        val token = signedInHome()
        addCamera()
        val screen = withCard()
        val capture = pickFrom(screen, R.id.llCamera)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val out = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The capture output is a Uri of the networking library's provider, and the test writes
        // the PNG into it as a camera app would.
        assertEquals("com.androidnetworking.provider", out.authority)
        context().contentResolver.openOutputStream(out)!!.use { it.write(png) }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null)
        waitFor("the upload") { lastToast() == "Picture Uploaded" }
        assertArrayEquals(png, servedPhoto(token))
    }

    private fun addCamera() {
        // Registers an activity that answers IMAGE_CAPTURE in the default category, so the capture
        // intent resolves on the shadow package manager.
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(context().packageManager).addActivityIfNotPresent(camera)
        shadowOf(context().packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @Test
    fun aCameraPhotoIsUploadedWhenTheScreenWasRecreatedMeanwhile() {
        val token = signedInHome()
        addCamera()
        val screen = Robolectric.buildActivity(MyProfileFragment::class.java).setup().also { idle(300) }
        val capture = pickFrom(screen.get(), R.id.llCamera)
        context().contentResolver.openOutputStream(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(png) }
        // The result reaches a new instance after recreation, delivered with request code 102. The
        // new instance must still know where the photo was written in order to upload it.
        screen.recreate()
        shadowOf(screen.get()).callOnActivityResult(102, Activity.RESULT_OK, null)
        waitFor("the upload") { lastToast() == "Picture Uploaded" }
        assertArrayEquals(png, servedPhoto(token))
    }

    @Test
    fun profilePhotoFromTheGalleryIsUploadedAndShown() {
        val token = signedInHome()
        val screen = profileScreen()
        val pick = pickFrom(screen, R.id.llGallery)
        assertEquals(Intent.ACTION_PICK, pick.action)
        // served by a provider with no file path behind it (no _data column), so it is copied
        val picked = FileProvider.getUriForFile(context(), "com.zenlerix.checkin.provider", File(context().cacheDir, "pick.png").apply { writeBytes(png) })
        // The picked Uri comes back as the result's data, as a gallery app returns it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        waitFor("the upload") { lastToast() == "Picture Uploaded" }
        assertArrayEquals(png, servedPhoto(token))
        // Waits until the profile picture view holds a decoded bitmap.
        waitFor("the new photo") { screen.findViewById<ImageView>(R.id.ivMmProfilePic).drawable is BitmapDrawable }

        openHome()  // keeps the new profile; the drawer header shows the kept one from the next start on
        // The kept profile gets the new photo path only after the home screen has stored the fresh
        // profile.
        waitFor("the new profile kept") { Gson().fromJson(prefs().profileData, ApiProfile::class.java).profile!!.photo.isNotEmpty() }
        val header = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
            .findViewById<NavigationView>(R.id.navigationView).getHeaderView(0).findViewById<ImageView>(R.id.ivHeader)
        // The header image is loaded asynchronously, so each poll first runs the main looper for a
        // while.
        waitFor("the photo in the drawer header") { idle(50); (header.drawable as? BitmapDrawable)?.bitmap?.width == 250 }
    }

    private fun confirmLogout(screen: MyProfileFragment) {
        // Logout asks first, and only the dialog's positive button goes ahead.
        screen.findViewById<View>(R.id.logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun logoutGoesBackToLogin() {
        signedInHome()
        val screen = profileScreen()
        confirmLogout(screen)
        val login = started(screen)
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // CLEAR_TOP must be set on the login intent.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        // the signed-in screens under it go: back from the login screen leaves the app
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK,
            login.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        // A successful logout clears the saved credentials.
        assertEquals(false, prefs().isSavedCredentials)
    }

    @Test
    fun aRefusedLogoutStaysSignedIn() {
        signedInHome()
        val screen = profileScreen()
        freshBackend()  // the server no longer knows the session
        confirmLogout(screen)
        settle()
        // A logout the server refuses starts no screen, keeps the credentials and closes the
        // progress dialog.
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(true, prefs().isSavedCredentials)
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun anOfflineLogoutClosesTheProgressDialog() {
        signedInHome()
        val screen = profileScreen()
        goOffline()
        confirmLogout(screen)
        idle()
        // Offline, the progress dialog still closes and the credentials stay.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
        assertEquals(true, prefs().isSavedCredentials)
    }

    @Test
    fun pointsScreenShowsTheTotalAndItsBreakdown() {
        signIn()
        // The total arrives as an extra and is shown unchanged, while today's and this week's
        // points are fetched separately.
        val intent = Intent(context(), PointsActivity::class.java).putExtra("points", "465 Points")
        val screen = Robolectric.buildActivity(PointsActivity::class.java, intent).setup().get()
        assertEquals("465 Points", screen.findViewById<TextView>(R.id.tvTotalPoints).text)
        waitFor("the breakdown") { screen.findViewById<TextView>(R.id.tvTodayPoints).text.isNotEmpty() }
        assertEquals("Today: 15", screen.findViewById<TextView>(R.id.tvTodayPoints).text)
        assertEquals("This week: 55", screen.findViewById<TextView>(R.id.tvWeekPoints).text)
    }

    @Test
    fun plansScreenShowsBothPlanTabsAndTheCentres() {
        val screen = Robolectric.buildActivity(PlanActivity::class.java).setup().get()
        val pager = screen.findViewById<ViewPager>(R.id.vpPlans)
        val centres = screen.findViewById<RecyclerView>(R.id.rvCentres)
        // Plans and centres load from separate replies, so the test waits for both adapters.
        waitFor("plans and centres") { pager.adapter != null && centres.adapter != null }
        idle(300)
        assertEquals(listOf("Online", "Personalized"), (0..1).map { pager.adapter!!.getPageTitle(it).toString() })
        val plans = shownText(pager)
        assertTrue(plans, plans.contains("LIMITED\n10\n Credit\n3 Months\n Validity\n\u20B95100") && plans.contains("KUNDLI"))
        assertTrue(plans, plans.contains("PREMIUM 6\n6 Months\n Validity") && plans.contains("DELUX NRI") && plans.contains("75000"))

        assertEquals(3, centres.adapter!!.itemCount)
        val first = rows(centres)[0]
        assertTrue(first, first.contains("Jaipur Help Desk") && first.contains("Sunita Rao") && first.contains("10 A.M and 5 P.M"))
        // The WhatsApp icon shares the centre's details through a chooser, starting with the
        // temple name.
        centres.getChildAt(0).findViewById<View>(R.id.ivWhatsapp).performClick()
        val text = sent(started(screen)).getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Temple Name: Jaipur Help Desk"))
    }

    @Test
    fun aPlansPageWhoseViewIsRebuiltOrRecreatedShowsItsPlansOnce() {
        val c = Robolectric.buildActivity(PlanActivity::class.java).setup()
        waitFor("the plans") { c.get().findViewById<ViewPager>(R.id.vpPlans).adapter != null }
        idle(300)
        val page = c.get().supportFragmentManager.fragments.filterIsInstance<PlansFragment>().first()
        // Detaching and reattaching the page rebuilds its view, and the rebuilt view must hold
        // three plan rows, not the first three plus a second copy.
        c.get().supportFragmentManager.beginTransaction().detach(page).commitNow()
        c.get().supportFragmentManager.beginTransaction().attach(page).commitNow()
        assertEquals(3, page.requireView().findViewById<LinearLayout>(R.id.llPlans).childCount)
        // The set of page texts must be unchanged after the activity is recreated.
        fun pages() = c.get().supportFragmentManager.fragments.filterIsInstance<PlansFragment>().map { shownText(it.requireView()) }.toSet()
        val shown = pages()
        c.recreate()
        assertEquals(shown, pages())
    }

    /** One centre row bound to each centre in turn, as a recycled row is. */
    private fun centreRow(vararg centres: TableTemple): View {
        val screen = Robolectric.buildActivity(PlanActivity::class.java).setup().get()
        val adapter = CentersAdapter(screen, arrayListOf(*centres))
        val row = adapter.onCreateViewHolder(FrameLayout(screen), 0)
        centres.indices.forEach { adapter.onBindViewHolder(row, it) }
        return row.itemView
    }

    private val fullCentre = TableTemple().apply { detailed_address = "2 MI Road"; morning = "10"; evening = "5" }

    @Test
    fun aRecycledCentreRowShowsTheAddressOfItsCentre() {
        // The first centre has no address; rebinding to the full centre must show the address
        // field again.
        val row = centreRow(TableTemple().apply { detailed_address = null }, fullCentre)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvDetailedAdd).visibility)
    }

    @Test
    fun aRecycledCentreRowKeepsNoHoursOfTheCentreBefore() {
        // The second centre has no evening hour, so the hours text must be empty rather than left
        // over from the first centre.
        val row = centreRow(fullCentre, TableTemple().apply { morning = "9"; evening = null })
        assertEquals("", row.findViewById<TextView>(R.id.tvVisitTime).text.toString())
    }

    private fun businessDone(): RecyclerView {
        val screen = Robolectric.buildActivity(LeaderboardActivity::class.java).setup().get()
        idle(300)
        // Returns the list on the pager's first page, the business-done board.
        return screen.findViewById<ViewPager>(R.id.vpLeader).getChildAt(0).findViewById(R.id.listLeader)
    }

    @Test
    fun leaderboardBusinessDoneRanksTheCentres() {
        val list = businessDone()
        waitFor("the board") { list.adapter != null }
        idle(300)
        // Each row reads rank, centre name and amount on separate lines; only the first two rows
        // are compared.
        assertEquals(listOf("#1\nCivil Lines Centre\n\u20B997500", "#2\nModel Town Centre\n\u20B946300"), rows(list).take(2))
    }

    @Test
    fun theLeaderboardComesBackAfterTheScreenIsRecreated() {
        // Recreates the activity straight after setup, then looks for any pager page whose list
        // got an adapter.
        val pager = Robolectric.buildActivity(LeaderboardActivity::class.java).setup().recreate().get().findViewById<ViewPager>(R.id.vpLeader)
        fun board() = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<RecyclerView>(R.id.listLeader) }.firstOrNull { it.adapter != null }
        waitFor("the board") { board() != null }
        idle(300)
        assertEquals("#1\nCivil Lines Centre\n\u20B997500", rows(board()!!).first())
    }

    @Test
    fun anEmptyLeaderboardSaysNoDataFound() {
        try {
            // Serves seed data with an empty profiles array, so the board reply carries no rows.
            serveSeed { it.add("profiles", JsonArray()) }
            val list = businessDone()
            waitFor("the reply") { lastToast() != null }
            assertEquals("No data found", lastToast())
            assertNull(list.adapter)
        } finally {
            // Clears the seed property even when an assertion fails, so later tests get the
            // default data.
            System.clearProperty("backend.seed")
        }
    }
}

/*
 * Robolectric tests that drive the receipt screen and the add-client steps against a backend reset
 * before each test, checking views, toasts, dialogs and the client record the backend then holds.
 * setUp resets the backend, signs in, records a check-in and grants storage and camera
 * permissions. The helpers build on each other: receipt opens ReceiptActivity from a mark-visited
 * reply, register fills and saves it and returns the AddClientActivity intent, addClient builds
 * that activity and can swap in a later step, and client reads back the lead whose identity number
 * the prefs hold. Network replies arrive off the main thread, so any check that depends on one
 * goes through waitFor, which keeps idling the main looper.
 */
package com.zenlerix.checkin

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView


import com.google.gson.Gson
import com.google.gson.JsonArray
import com.soltaNix.fragment.AddClientFamilyFragment
import com.soltaNix.fragment.AddClientPersonalFragment
import com.soltaNix.fragment.AddClientPreferenceFragment
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.zenlerix.Fragments.AddClientPhotoFragment
import com.zenlerix.Model.ApiLeads
import com.zenlerix.Model.ApiMarkVisited
import com.zenlerix.Model.Profile
import com.zenlerix.Model.TableMatchData
import com.zenlerix.checkin.Activity.AddClientActivity
import com.zenlerix.checkin.Activity.DashboardActivity
import com.zenlerix.checkin.Activity.ReceiptActivity
import com.zenlerix.checkin.Helper.StaticData

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowView

import java.io.File
import java.time.LocalDate

/** Robolectric's legacy graphics can't open an ImageView's image Uri (ImageDecoder on SDK 35): decode it here instead. */
@Implements(ImageView::class)
class UriImageViewShadow : ShadowView() {
    /**
     * The ImageView whose setImageURI this shadow takes over, so the decoded bitmap lands on the
     * real view.
     */
    @RealObject private lateinit var image: ImageView

    @Implementation
    protected fun setImageURI(uri: Uri?) {
        // A null uri sets a null bitmap and clears the image. A stream that cannot be opened fails
        // at !!. Bytes that BitmapFactory cannot decode also give a null bitmap.
        image.setImageBitmap(uri?.let { u -> image.context.contentResolver.openInputStream(u)!!.use { BitmapFactory.decodeStream(it) } })
    }
}

/**
 * The Config shadows list puts UriImageViewShadow in place for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UriImageViewShadow::class])
class SignUpTest {

    /**
     * Set in setUp by signIn. clients passes it so the lead list is read as the signed-in user.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        // The reset comes first so every test signs in against the seed. The check-in is then
        // saved to the prefs that signIn just wrote.
        freshBackend()
        token = signIn().token
        checkedInNow()
        // Granting these on the Application lets storage and camera paths run without permission
        // prompts.
        shadowOf(context() as android.app.Application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    // ---- helpers ----

    /** The mark-visited reply for a seeded lead, handed to the receipt as AddLeads does. */
    private fun visit() = api(31, mapOf("mobile" to "9001000001", "temple_id" to "101"))

    /**
     * The JSON goes in as the "markVisited" extra, and setup() runs the activity up to resumed so
     * its views are filled. The default argument calls visit() once per receipt, so each receipt
     * marks the lead visited again.
     */
    private fun receipt(json: String = visit()) = Robolectric.buildActivity(ReceiptActivity::class.java,
        Intent(context(), ReceiptActivity::class.java).putExtra("markVisited", json)).setup().get()

    /**
     * Lead list call 36, signed with the token and parsed into ApiLeads.
     */
    private fun clients(): List<TableMatchData> =
        Gson().fromJson(api(36, token = token), ApiLeads::class.java).leads

    /**
     * Throws NoSuchElementException when no lead has the identity number in prefs. A receipt
     * writes that number to prefs, as receiptIsPrefilledFromTheVisit checks.
     */
    private fun client() = clients().first { it.identity_number == prefs().getIdentityNumber() }

    /**
     * The Activity and View overloads let the same calls work on screens and on fragment or dialog
     * views. An id that is not found gives a null view and fails on use.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Idling after the click runs the work it posted, such as showing a dialog or swapping a
     * fragment, before the caller checks anything.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /**
     * The latest dialog is taken first. The looper is then idled so the work the dialog posted has
     * run before callers look inside it.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { idle() }

    /** The shown row of rv with text, scrolling down to it. */
    private fun rowWith(rv: RecyclerView, text: String): View {
        // Only attached children can be searched. Scrolling to each position in turn and idling
        // lays out rows further down, so a row such as "Caste 22" in a long list is found once it
        // comes into view.
        for (i in 0 until rv.adapter!!.itemCount) {
            rv.scrollToPosition(i)
            idle()
            (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { shownText(it) == text }?.let { return it }
        }
        // No matching row appeared at any scroll position. The match is exact against shownText,
        // which joins a row's texts with newlines.
        throw AssertionError("no row $text")
    }

    /** A finger tap on a RecyclerView row (RecyclerItemClickListenr reads touches, not clicks). */
    private fun tap(rv: RecyclerView, row: View) {
        // left and top are relative to the RecyclerView, so this is the row's centre in the
        // coordinates dispatchTouchEvent expects.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        // A DOWN and an UP 50 ms apart at the same point make a tap. performClick on the row would
        // not reach a listener that reads touches.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Picks title from the AppCompat PopupMenu the field id opens. */
    private fun pick(root: View, id: Int, title: String) {
        pickFromAppCompatMenu(root.findViewById(id), title)
        // Checks that the menu's listener wrote the chosen title into the field.
        assertEquals(title, root.text(id))
    }

    private fun pngFile(w: Int, h: Int): File {
        // The name depends only on the size, so two calls with the same size overwrite one file in
        // the cache folder.
        val f = File(context().cacheDir, "pick_${w}x$h.png")
        f.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }

    /**
     * The default email passes validation.
     * savingTheReceiptRegistersTheCustomerAndOpensTheClientSteps passes "" to trip the email
     * check.
     */
    private fun fill(a: Activity, email: String = "suresh@mail.example") {
        a.type(R.id.etName, "Suresh Kumar")
        a.type(R.id.etMobile, "9001000001")
        a.type(R.id.etWhatsMobile, "9001000011")
        a.type(R.id.etEmail, email)
    }

    /** Saves the receipt and returns the AddClientActivity intent it starts. */
    private fun save(a: Activity): Intent {
        a.findViewById<View>(R.id.btnSaveReceipt).performClick()
        // started waits past permission-request intents. It times out if the receipt never opens
        // AddClientActivity, for example when validation fails.
        return started(a, AddClientActivity::class.java)
    }

    /**
     * Fills and saves a fresh receipt for the seeded lead, paid in Cash, and returns the intent
     * that opens the client steps.
     */
    private fun register(): Intent {
        val a = receipt()
        fill(a)
        pickFromMenu(a.findViewById(R.id.etPaymentMethods), "Cash")
        return save(a)
    }

    private fun addClient(show: (() -> Fragment)? = null): AddClientActivity {
        // Building from the receipt's own intent gives the host the lead extras that saving the
        // receipt put there.
        val host = Robolectric.buildActivity(AddClientActivity::class.java, register()).setup().get()
        // commitNow swaps the step at once, so step() sees it right away. show runs only here,
        // after the host is built and before the fragment exists.
        if (show != null) host.supportFragmentManager.beginTransaction().replace(R.id.frame_add_client, show()).commitNow()
        return host
    }

    /**
     * Whatever fragment fills the step frame. It fails at !! if the frame is empty.
     */
    private fun AddClientActivity.step() = supportFragmentManager.findFragmentById(R.id.frame_add_client)!!

    /** Taps picker, lets the cropper stand-in pick image, and hands its result back to the host. */
    private fun crop(host: AddClientActivity, picker: Int, image: Uri): Intent? {
        host.step().requireView().click(picker)
        // The picker must start CropImageActivity for a result. That request is taken from the
        // host so it can be answered later.
        val req = shadowOf(host).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, req.intent.component!!.className)
        // Building the cropper from the same intent runs its own startup, which opens a
        // GET_CONTENT pick.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, req.intent).setup().get()
        val pick = shadowOf(cropper).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Answering that pick with the image makes the cropper produce its result and finish.
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        assertTrue(cropper.isFinishing)
        // The cropper's result code and intent go back to the host under the original request, so
        // the photo step's result handling runs.
        shadowOf(host).receiveResult(req.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        idle()
        return shadowOf(cropper).resultIntent
    }

    // ---- receipt ----

    @Test
    fun receiptIsPrefilledFromTheVisit() {
        // The reply's identity_number is the value the screen and the prefs must show.
        val json = visit()
        val idn = Gson().fromJson(json, ApiMarkVisited::class.java).identity_number
        val a = receipt(json)
        assertEquals(idn, a.text(R.id.etIdentity))
        assertTrue(a.text(R.id.etTemplate), a.text(R.id.etTemplate).startsWith("Dear Suresh Kumar,"))
        assertEquals(idn, prefs().getIdentityNumber())
    }

    @Test
    fun choosingAPlanFillsItsTemplateAmountCreditsAndAfterRokaCharge() {
        val a = receipt()
        a.findViewById<View>(R.id.etPlanOpted).performClick()
        var d = dialog()
        var rv = d.findViewById<RecyclerView>(R.id.recyclerPlans)
        assertEquals("Basic\nPremium\nPersonalized Premium", shownText(rv))
        tap(rv, rowWith(rv, "Premium"))
        waitFor("the plan") { a.text(R.id.etAmountCollected) == "21000" }
        // Picking a plan closes the plan dialog.
        assertTrue(!d.isShowing)
        assertEquals("Premium", a.text(R.id.etPlanOpted))
        assertTrue(a.text(R.id.etTemplate).startsWith("Welcome to Premium"))
        assertEquals("40", a.text(R.id.etCredits))
        // Premium has an after-roka charge of 51000, so its row is shown.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tlAfterRoka).visibility)
        assertEquals("51000", a.text(R.id.etAfterRoka))

        // a plan with no after-roka charge hides that row
        a.findViewById<View>(R.id.etPlanOpted).performClick()
        // The first dialog was dismissed, so a new one is fetched.
        d = dialog()
        rv = d.findViewById(R.id.recyclerPlans)
        tap(rv, rowWith(rv, "Basic"))
        waitFor("the basic plan") { a.text(R.id.etAmountCollected) == "5100" }
        assertEquals("10", a.text(R.id.etCredits))
        assertEquals(View.GONE, a.findViewById<View>(R.id.tlAfterRoka).visibility)
    }

    @Test
    fun withoutAVisitThePlanListIsEmptyAndOfflineAPlanPickLeavesNoProgressShowing() {
        val a = receipt()
        // Built with no markVisited extra, it still opens the plan dialog, but with no rows.
        val bare = Robolectric.buildActivity(ReceiptActivity::class.java).setup().get()
        bare.findViewById<View>(R.id.etPlanOpted).performClick()
        val empty = dialog()
        assertTrue(empty.isShowing)
        assertEquals("", shownText(empty.findViewById(R.id.recyclerPlans)))

        // Offline, a plan pick gives the connectivity toast, and the latest dialog, the progress
        // one, is already closed.
        goOffline()
        a.findViewById<View>(R.id.etPlanOpted).performClick()
        val rv = dialog().findViewById<RecyclerView>(R.id.recyclerPlans)
        tap(rv, rowWith(rv, "Premium"))
        assertEquals(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, lastToast())
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun paymentMethodUpgradeAndSampleImageFromCameraOrGallery() {
        val a = receipt()
        val sample = a.findViewById<View>(R.id.llSample)
        // Online shows the sample-image row and Cheque hides it. Online is chosen again so a
        // sample can be attached below.
        pickFromMenu(a.findViewById(R.id.etPaymentMethods), "Online")
        assertEquals("Online", a.text(R.id.etPaymentMethods))
        assertEquals(View.VISIBLE, sample.visibility)
        pickFromMenu(a.findViewById(R.id.etPaymentMethods), "Cheque")
        assertEquals(View.GONE, sample.visibility)
        pickFromMenu(a.findViewById(R.id.etPaymentMethods), "Online")

        // The upgrade box shows the comments field when ticked and hides it when unticked.
        val upgrade = a.findViewById<CheckBox>(R.id.cbUpgrade)
        upgrade.performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tlComments).visibility)
        upgrade.performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.tlComments).visibility)

        fill(a)

        // camera: the photo is written where the intent says
        shadowOf(a.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" } })
        // The resolve info registered just above means an activity answers the capture intent. The
        // sample tap then opens the camera-or-gallery dialog.
        a.findViewById<View>(R.id.tvSample).performClick()
        dialog().findViewById<View>(R.id.llCamera).performClick()
        val camera = shadowOf(a).nextStartedActivityForResult
        // The test expects request code 102 for the camera and 103 for the gallery.
        assertEquals(102, camera.requestCode)
        val out = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output uri's path starts with "/app_files/". Removing that prefix maps it to the
        // same name under getExternalFilesDir, where the bytes are written as if the camera had
        // saved them.
        File(a.getExternalFilesDir(null), out.path!!.removePrefix("/app_files/"))
            .writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 1, 2, 3))
        // The result carries no data, because the photo is read from the output file.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null)
        save(a)
        // The saved photo keeps the camera file's ".jpg" name.
        assertTrue(client().photo!!.endsWith(".jpg"))

        // gallery: the latest pick replaces the camera photo
        a.findViewById<View>(R.id.tvSample).performClick()
        dialog().findViewById<View>(R.id.llGallery).performClick()
        val gallery = shadowOf(a).nextStartedActivityForResult
        assertEquals(103, gallery.requestCode)
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        // The picked content uri is given a 20×20 PNG stream, so the resolver can read it.
        shadowOf(a.contentResolver).registerInputStream(picked, pngFile(20, 20).inputStream())
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))
        upgrade.performClick()
        a.type(R.id.etComments, "Second payment")
        // A second save on the same receipt also ends by starting AddClientActivity, and save
        // waits for that new start.
        save(a)
        val c = client()
        // The gallery PNG replaced the camera photo, and the ticked upgrade sent its comment.
        assertTrue(c.photo!!.endsWith(".png"))
        assertEquals("Second payment", c.upgrade_comment)
    }

    @Test
    fun savingTheReceiptRegistersTheCustomerAndOpensTheClientSteps() {
        val a = receipt()
        fill(a, email = "")
        pickFromMenu(a.findViewById(R.id.etPaymentMethods), "Cash")
        a.findViewById<View>(R.id.btnSaveReceipt).performClick()
        assertEquals("Enter Valid Email", a.findViewById<EditText>(R.id.etEmail).error.toString())
        // Idling before the check lets any posted start run, so the null result shows that nothing
        // was started.
        idle()
        assertNull(shadowOf(a).nextStartedActivity)

        // Capital letters, a hyphen and a two-part domain still pass the email check.
        a.type(R.id.etEmail, "suresh@Mail-2.example.in")
        val next = save(a)
        // The client steps receive the lead's name and phone and a true isLead flag.
        assertEquals(true, next.getBooleanExtra("isLead", false))
        assertEquals("Suresh Kumar", next.getStringExtra("lead_name"))
        assertEquals("9001000001", next.getStringExtra("lead_phone"))
        val c = client()
        assertEquals(a.text(R.id.etIdentity), c.identity_number)
        assertEquals("Suresh Kumar", c.name)
        assertEquals("9001000011", c.whatsapp)
    }

    // ---- add client ----

    @Test
    fun eachClientStepIsCheckedSavedAndTheNextOneShown() {
        val host = addClient()
        val family = host.step()
        assertTrue(family is AddClientFamilyFragment)
        val f = family.requireView()
        // Next with an empty caste sets a caste error and stays on the family step.
        f.click(R.id.btnNextFamily)
        assertEquals("Select Caste", f.findViewById<EditText>(R.id.etCaste).error.toString())
        // Castes load over the network, so the picker is opened only once allCaste is set.
        waitFor("castes") { (family as AddClientFamilyFragment).allCaste != null }
        f.click(R.id.etCaste)
        val options = dialog().findViewById<RecyclerView>(R.id.options)
        // Rows in this list respond to performClick, unlike the plan rows.
        rowWith(options, "Khatri").performClick()
        idle()
        assertEquals("Khatri", f.text(R.id.etCaste))
        f.type(R.id.etGotra, "Kapoor")
        f.type(R.id.etFatherStatus, "Live")
        f.type(R.id.etMotherStatus, "Live")
        f.type(R.id.etHometown, "Ajmer")
        f.click(R.id.btnNextFamily)
        // Saving family details is a network call, so the test waits for the personal step to
        // replace the family one.
        waitFor("the personal step") { host.step() is AddClientPersonalFragment }
        assertEquals("Family details saved", lastToast())
        assertEquals("Khatri", client().caste)
        assertEquals("Kapoor", client().gotra)

        val p = host.step().requireView()
        assertEquals("Suresh Kumar", p.text(R.id.etName))
        assertEquals("9001000001", p.text(R.id.etMobile))
        val young = LocalDate.now().minusYears(18).plusDays(10)  // ten days short of 18
        p.click(R.id.etBirthDate)
        (dialog() as DatePickerDialog).apply { updateDate(young.year, young.monthValue - 1, young.dayOfMonth); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()
        assertEquals("Age should be greater than or equal too 18!", lastToast())
        assertEquals("", p.text(R.id.etBirthDate))
        // DatePickerDialog months start at zero, so (1995, 4, 20) is 20 May and shows as
        // "1995-05-20".
        p.click(R.id.etBirthDate)
        (dialog() as DatePickerDialog).apply { updateDate(1995, 4, 20); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // updateTime(19, 5) sets 19:05 before confirming.
        p.click(R.id.etBirthTime)
        (dialog() as TimePickerDialog).apply { updateTime(19, 5); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        assertEquals("1995-05-20", p.text(R.id.etBirthDate))
        p.type(R.id.etBirthPlace, "Ajmer, Rajasthan")
        p.click(R.id.btnNextPersonal)
        // Next with no height sets its error and keeps the personal step.
        assertEquals("Select Height", p.findViewById<EditText>(R.id.etHeight).error.toString())
        assertTrue(host.step() is AddClientPersonalFragment)
        pick(p, R.id.etHeight, "5'8\"")
        pick(p, R.id.etManglik, "Non Manglik and Anshik Manglik")
        pick(p, R.id.etMaritalStatus, "Never Married")
        pick(p, R.id.etFoodChoice, "Vegetarian")
        pick(p, R.id.etCitizenship, "Indian")
        pick(p, R.id.etOccupation, "Government Job")
        p.type(R.id.etDegree, "B.Tech")
        p.type(R.id.etIncome, "9")
        p.click(R.id.btnNextPersonal)
        // The photo step follows directly, with no wait, so this move makes no network call.
        assertTrue(host.step() is AddClientPhotoFragment)

        // each slot is asked for in turn; something that is not an image fills none
        val v = host.step().requireView()
        v.click(R.id.btnNextClientPhoto)
        assertEquals("Select Image 1", lastToast())
        // Each Next checks slots in order and toasts the first empty one, so filling slot 1 moves
        // the prompt to "Select Image 2".
        crop(host, R.id.tvChoosePhoto, Uri.fromFile(pngFile(40, 30)))
        v.click(R.id.btnNextClientPhoto)
        assertEquals("Select Image 2", lastToast())
        crop(host, R.id.tvChoosePic1, Uri.fromFile(pngFile(40, 30)))
        ShadowBitmapFactory.setAllowInvalidImageData(false)  // as on a device: bytes that aren't an image decode to nothing
        // Bytes that do not decode give the upload error toast and fill no slot, so slot 3 is
        // still reported empty next.
        crop(host, R.id.ivAddPhoto2, Uri.fromFile(File(context().cacheDir, "junk.png").apply { writeText("not an image") }))
        assertEquals("Something went wrong with the upload.", lastToast())
        v.click(R.id.btnNextClientPhoto)
        assertEquals("Select Image 3", lastToast())
        crop(host, R.id.tvChoosePic2, Uri.fromFile(pngFile(30, 50)))
        v.click(R.id.btnNextClientPhoto)
        waitFor("the preference step") { host.step() is AddClientPreferenceFragment }
        assertEquals("Personal details saved", lastToast())
        val c = client()
        assertEquals("1995-05-20", c.birth_date)
        // 5'8" comes back as "68", which matches 5×12+8 inches.
        assertEquals("68", c.height)
        assertEquals("Government Job", c.occupation)
        assertEquals("9", c.monthly_income)
        assertTrue(c.photo!!.isNotEmpty())
        // carousel is a JSON object with one entry for each of the three slots.
        assertEquals(3, Gson().fromJson(c.carousel, Map::class.java).size)
        // The preference step shows the same identity number the client record holds.
        assertEquals(c.identity_number, host.step().requireView().text(R.id.etIdentity))
    }

    @Test
    fun thePhotoStepKeepsItsClientWhenRecreated() {
        val c = Robolectric.buildActivity(AddClientActivity::class.java, register()).setup()
        // Fails at !! if register did not store an identity number.
        val profile = Profile().apply { identityNumber = prefs().getIdentityNumber()!!; name = "Suresh Kumar"; birth_date = "1995-05-20" }
        c.get().supportFragmentManager.beginTransaction().replace(R.id.frame_add_client, AddClientPhotoFragment(profile)).commitNow()
        // Recreating destroys and rebuilds the activity. The host is fetched again, and the
        // restored photo step must still carry the profile's birth date to the backend.
        c.recreate()
        val host = c.get()
        assertTrue(host.step() is AddClientPhotoFragment)
        for (picker in listOf(R.id.tvChoosePhoto, R.id.tvChoosePic1, R.id.tvChoosePic2)) crop(host, picker, Uri.fromFile(pngFile(40, 30)))
        host.step().requireView().click(R.id.btnNextClientPhoto)
        waitFor("the preference step") { host.step() is AddClientPreferenceFragment }
        assertEquals("1995-05-20", client().birth_date)
    }

    // ---- preferences ----

    private fun fillPreferences(v: View) {
        // Fills every preference except about and caste, which the tests set or leave empty on
        // purpose.
        pick(v, R.id.etManglik, "Doesn't Matter")
        pick(v, R.id.etMaritalStatus, "Never Married")
        pick(v, R.id.etFoodChoice, "Vegetarian")
        pick(v, R.id.etOccupation, "Doesn't Matter")
        pick(v, R.id.etCitizenship, "Indian")
        v.type(R.id.etMinAge, "24")
        v.type(R.id.etMaxAge, "30")
        pick(v, R.id.etMinHeight, "5'")
        pick(v, R.id.etMaxHeight, "5'6\"")
        v.type(R.id.etMinIncome, "5")
        v.type(R.id.etMaIncome, "20")
    }

    /** Opens the caste dialog; null, closed again, while the castes are still loading. */
    private fun casteDialog(v: View): Dialog? {
        v.click(R.id.etCaste)
        val d = dialog()
        // An empty list means the castes have not loaded. Dismissing keeps dialogs from piling up
        // while waitFor retries.
        if (d.findViewById<RecyclerView>(R.id.options).adapter!!.itemCount == 0) { d.dismiss(); return null }
        return d
    }

    /** Ticks names in the caste dialog and presses Done; returns what the caste field shows ("" before the castes load). */
    private fun chooseCastes(v: View, vararg names: String): String {
        val d = casteDialog(v) ?: return ""
        val options = d.findViewById<RecyclerView>(R.id.options)
        // The default seed has eight castes. The test with a custom seed opens the dialog through
        // casteDialog rather than here.
        assertEquals(8, options.adapter!!.itemCount)
        for (n in names) rowWith(options, n).performClick()
        d.findViewById<View>(R.id.btnDone).performClick()
        idle()
        return v.text(R.id.etCaste)
    }

    private fun register(host: AddClientActivity): Intent {
        // Registering from the preference step opens the dashboard, and started waits for that.
        host.step().requireView().click(R.id.tvRegAsFree)
        return started(host, DashboardActivity::class.java)
    }

    @Test
    fun castesAndTheirMappingLoadAndThePreferencesAreRegistered() {
        val host = addClient { AddClientPreferenceFragment() }
        val v = host.step().requireView()
        // waitFor retries while chooseCastes returns "" during loading. Once the mapping has
        // loaded, ticking Jain fills in "Agarwal,Maheshwari,Jain".
        waitFor("the caste mapping") { chooseCastes(v, "Jain") == "Agarwal,Maheshwari,Jain" }
        assertEquals("Agarwal,Sindhi", chooseCastes(v, "Agarwal", "Sindhi"))
        fillPreferences(v)
        v.type(R.id.etAboutPreference, "Working, family minded")
        val dashboard = register(host)
        // The dashboard starts as a new task that clears the task below it, so the back button
        // cannot return to the steps.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, dashboard.flags)
        assertEquals("Preferences saved", lastToast())
        assertEquals("Agarwal,Sindhi", client().preferred_caste)
    }

    @Test
    fun aTickedCasteStaysTickedScrolledBackAndIsShownWithoutAMapping() {
        try {
            // The seed gets an empty caste mapping and 22 more castes, so the list is long enough
            // to scroll. Because serveSeed resets the backend, the test signs in again.
            serveSeed { seed ->
                seed.add("caste_mapping", JsonArray())
                for (n in 1..22) seed.getAsJsonArray("castes").add("Caste $n")
            }
            signIn()
            val v = addClient { AddClientPreferenceFragment() }.step().requireView()
            var d: Dialog? = null
            // d keeps the dialog from the attempt that found castes loaded.
            waitFor("the castes") { casteDialog(v).also { d = it } != null }
            val options = d!!.findViewById<RecyclerView>(R.id.options)
            rowWith(options, "Agarwal").performClick()
            rowWith(options, "Caste 22").performClick()
            // Agarwal's checkbox is read after scrolling down to "Caste 22" and back up, so its
            // row was laid out again.
            val ticked = rowWith(options, "Agarwal").findViewById<CheckBox>(R.id.caste_checkbox).isChecked
            d!!.findViewById<View>(R.id.btnDone).performClick()
            idle()
            // One assertion on both values reports both on failure. With no mapping, the field
            // shows just the ticked names.
            assertEquals(listOf(true, "Agarwal,Caste 22"), listOf(ticked, v.text(R.id.etCaste)))
        } finally {
            // Clearing the property returns later tests to the default seed when setUp resets the
            // backend.
            System.clearProperty("backend.seed")
        }
    }

    @Test
    fun offlineThePreferenceStepLeavesNoProgressShowing() {
        // goOffline runs inside show, so the receipt is saved online and only the preference step
        // runs offline.
        addClient { goOffline(); AddClientPreferenceFragment() }
        assertEquals("Connection Error", lastToast())
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun preferencesAskForAboutAndCasteUnlessNoCasteBarIsTicked() {
        val host = addClient { AddClientPreferenceFragment() }
        val v = host.step().requireView()
        // With the default mapping, ticking Sindhi gives "Khatri,Sindhi".
        waitFor("the caste mapping") { chooseCastes(v, "Sindhi") == "Khatri,Sindhi" }
        fillPreferences(v)
        // Register checks about first, then caste. Each failure sets a field error and starts
        // nothing.
        v.click(R.id.tvRegAsFree)
        assertEquals("Enter About", v.findViewById<EditText>(R.id.etAboutPreference).error.toString())
        v.type(R.id.etAboutPreference, "Anyone kind")
        v.type(R.id.etCaste, "")
        v.click(R.id.tvRegAsFree)
        assertEquals("Select Caste", v.findViewById<EditText>(R.id.etCaste).error.toString())
        assertNull(shadowOf(host).nextStartedActivity)

        // Ticking this box hides the caste field, and registering then stores "all" as the
        // preferred caste.
        v.findViewById<CheckBox>(R.id.cbCasteNoBar).performClick()
        assertEquals(View.GONE, v.findViewById<View>(R.id.tilCaste).visibility)
        register(host)
        assertEquals("all", client().preferred_caste)
    }
}

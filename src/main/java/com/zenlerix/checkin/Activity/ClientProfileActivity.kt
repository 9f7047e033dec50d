/*
 * Shows one client's profile screen, built from a JSON record passed in the launching intent: a
 * TableMatchData under showDetails or an ApiChatResponse under showChatDetails, parsed with Gson
 * and written field by field into the layout's text views, with the photo loaded by Glide. Two
 * TabLayouts work as a pair. One scrolls with the content, and a sticky copy appears once the
 * content tab bar scrolls out of view. Selecting a tab on either bar mirrors the choice on the
 * other and scrolls to the matching section, while a scroll listener picks the tab for the section
 * in view. On every resume, a stored check-in time is tested and a check-in dialog appears when it
 * is missing or more than 15 minutes old.
 */
package com.zenlerix.checkin.Activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.intentfilter.androidpermissions.PermissionManager
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.ApiChatResponse
import com.zenlerix.Model.TableMatchData
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

import java.io.File
import java.lang.reflect.Type
import java.util.Calendar

import org.jetbrains.anko.makeCall
import org.jetbrains.anko.toast

/**
 * The context field is set to this activity in onCreate and is dereferenced with !! by Glide, the
 * dialog and the check-in calls, so all of those must run after onCreate has assigned it.
 */
class ClientProfileActivity : AppCompatActivity() {
    var context: Context? = null
    var casteString = ""
    var profilePicUrl = ""
    var picUrl = ArrayList<String>()
    private var clientId: String = ""
    private var profilePic: File? = null
    private var toolbar: Toolbar? = null
    var subs_link: String? = null
    var phone_number: String = ""
    var whatsApp_number: String = ""
    /**
     * One Gson instance parses both intent extras and also serialises the parsed record for the
     * log line in each profile setter.
     */
    val gson = Gson()

    private var customProgressDialog: CustomProgressDialog? = null
    private var preferenceManager: PreferenceManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_profile)
        context = this@ClientProfileActivity
        preferenceManager = PreferenceManager(this@ClientProfileActivity)
        picUrl = arrayListOf("", "")
        // Must come after setContentView, because setTabListener looks up the tab layouts and the
        // scroll view by id and registers listeners on them.
        setTabListener()

        customProgressDialog = CustomProgressDialog(this@ClientProfileActivity)
        val toolbar = findViewById<Toolbar>(R.id.tbToolbar)
        setSupportActionBar(toolbar)
        // The !! holds here because setSupportActionBar has just installed the toolbar as the
        // action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val mTitle = findViewById<TextView>(R.id.tbTitle)
        mTitle.text = "Client Profile"

        // Asks for CALL_PHONE when the screen opens; neither callback changes anything on screen.
        val permissionManager = PermissionManager.getInstance(applicationContext)
        permissionManager.checkPermissions(
            setOf(Manifest.permission.CALL_PHONE),
            object : PermissionManager.PermissionRequestListener {
                override fun onPermissionGranted() {
                }

                override fun onPermissionDenied() {
                }
            })
        // The extra must be present, non-null and non-empty; otherwise this block is skipped and
        // the views keep their layout defaults.
        if (intent.hasExtra("showDetails")) {
            if (intent.getStringExtra("showDetails") != null && intent.getStringExtra("showDetails")!!
                    .isNotEmpty()
            ) {
                val result = gson.fromJson(
                    intent.getStringExtra("showDetails"),
                    TableMatchData::class.java
                )
                setClientProfile(result)
            }
        }

        // Checked independently of showDetails, so if both extras are present, the chat record is
        // written second and overwrites the fields set from the first.
        if (intent.hasExtra("showChatDetails")) {
            if (intent.getStringExtra("showChatDetails") != null && intent.getStringExtra("showChatDetails")!!
                    .isNotEmpty()
            ) {
                val type: Type = object : TypeToken<ApiChatResponse?>() {}.type
                val result = gson.fromJson<ApiChatResponse>(
                    intent.getStringExtra("showChatDetails"),
                    type
                )
                setChatClientProfile(result)
                // The delete card is hidden only for chat-sourced profiles.
                val btnDelete = findViewById<CardView>(R.id.btnDeleteClient)
                btnDelete.visibility = View.GONE
            }
        }
        // The click listener is attached in every case, including when the card has just been
        // hidden.
        val btnDelete = findViewById<CardView>(R.id.btnDeleteClient)
        btnDelete.setOnClickListener(View.OnClickListener {
            // Any failure while building or showing the dialog is printed and not rethrown, so the
            // click does nothing visible.
            try {
                val builder = AlertDialog.Builder(context!!)
                builder.setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        context!!.toast("Feature Coming Soon")
                        dialogInterface.dismiss()
                    }
                })
                builder.setNegativeButton("No", object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        context!!.toast("Feature Coming Soon")
                        dialogInterface.dismiss()
                    }
                }).setCancelable(true)
                    .setTitle("Client Married?")
                    .setMessage("Is the client already married?")
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * Registers three listeners. The content tab bar scrolls to a section and mirrors its
     * selection to the sticky bar. The sticky bar mirrors its selection back. A scroll listener
     * shows or hides the sticky bar and picks the tab for the current scroll position.
     */
    private fun setTabListener() {
        val tab = findViewById<TabLayout>(R.id.profile_tab_layout)
        val listener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(selectedTab: TabLayout.Tab) {
                // Positions 0, 1 and 2 map to the top of the tab bar, the personal details section
                // and the social section.
                when (selectedTab.position) {
                    0 -> {
                        val profileScroll = findViewById<ScrollView>(R.id.clientProfileScroll)
                        val tabLayout = findViewById<TabLayout>(R.id.profile_tab_layout)
                        // Scrolling to exactly the tab bar's top makes scrollY equal that top,
                        // which the scroll listener treats as the point to show the sticky bar.
                        profileScroll.smoothScrollTo(0, tabLayout.top)
                    }
                    1 -> {
                        val clientBasicScroll =
                            findViewById<ScrollView>(R.id.clientProfileScroll)
                        val personalDetail =
                            findViewById<LinearLayout>(R.id.personal_layout)

                        // Example: with the tab bar at top 300 and bottom 420, its height is 120,
                        // so a personal_layout bottom of 1200 gives a target of 1200 − 120 − 40 =
                        // 1040.
                        val height =
                            findViewById<TabLayout>(R.id.profile_tab_layout).bottom -
                                    findViewById<TabLayout>(R.id.profile_tab_layout).top
                        clientBasicScroll.smoothScrollTo(0, personalDetail.bottom - height - 40)
                    }
                    2 -> {
                        val clientSocialScroll =
                            findViewById<ScrollView>(R.id.clientProfileScroll)
                        val social_layout = findViewById<LinearLayout>(R.id.social_layout)
                        // Targets beyond the end of the content are clamped by ScrollView to its
                        // maximum scroll position.
                        clientSocialScroll.smoothScrollTo(0, social_layout.bottom)
                    }
                }
                // The sticky bar's own listener then selects the same index here. TabLayout
                // reports an already selected tab as reselected, not selected, so the two bars do
                // not bounce selections back and forth.
                findViewById<TabLayout>(R.id.main_profile_tab_layout).getTabAt(selectedTab.position)!!
                    .select()
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

        }
        // This listener is removed and re-added by the scroll listener below, so it only reacts to
        // selections that do not come from scrolling.
        tab.addOnTabSelectedListener(listener)
        val scrollView = findViewById<ScrollView>(R.id.clientProfileScroll)
        // Keeps the sticky tab bar and the selected tab in sync with the scroll position
        scrollView.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            // The content bar's listener is detached while this code selects tabs, so a selection
            // driven by scrolling does not start another smooth scroll. It is attached again on
            // every exit path.
            override fun onScrollChanged() {
                val tab = findViewById<TabLayout>(R.id.profile_tab_layout)
                tab.removeOnTabSelectedListener(listener)
                val scrollY = findViewById<ScrollView>(R.id.clientProfileScroll)!!
                    .scrollY
                // The sticky bar shows once the content has scrolled at least as far as the
                // content tab bar's top, and hides above that point.
                if (scrollY >= findViewById<TabLayout>(R.id.profile_tab_layout)!!.top) {
                    findViewById<TabLayout>(R.id.main_profile_tab_layout)!!
                        .visibility = View.VISIBLE
                } else if (scrollY < findViewById<TabLayout>(R.id.profile_tab_layout)!!.top) {
                    findViewById<TabLayout>(R.id.main_profile_tab_layout)!!
                        .visibility = View.GONE
                }
                val view =
                    findViewById<ScrollView>(R.id.clientProfileScroll)!!
                        .getChildAt(0)
                // The bottom of the content has been reached. Example: with a child 3000 tall, a
                // viewport of 1000 and a scrollY of 2000, 3000 <= 1000 + 2000, so the social tab
                // is chosen.
                if (view.bottom <= findViewById<ScrollView>(R.id.clientProfileScroll)!!
                        .height + scrollY
                ) {
                    findViewById<TabLayout>(R.id.main_profile_tab_layout).getTabAt(2)!!
                        .select()
                } else if (scrollY > findViewById<LinearLayout>(R.id.personal_layout).top +
                    findViewById<CardView>(R.id.contact_card_view).top
                ) {
                    // The threshold is the sum of personal_layout.top and contact_card_view.top; a
                    // scrollY past that selects the personal details tab.
                    findViewById<TabLayout>(R.id.main_profile_tab_layout).getTabAt(1)!!
                        .select()
                } else if (scrollY >= findViewById<LinearLayout>(R.id.personal_layout).top +
                    findViewById<CardView>(R.id.contact_card_view).top &&
                    scrollY < findViewById<TabLayout>(R.id.profile_tab_layout).top
                ) {
                    // In this band the selection is left unchanged; the listener is re-attached
                    // before the early return.
                    findViewById<TabLayout>(R.id.profile_tab_layout).addOnTabSelectedListener(listener)
                    return
                } else {
                    // Any remaining position, such as the top of the content, selects the first
                    // tab.
                    findViewById<TabLayout>(R.id.main_profile_tab_layout).getTabAt(0)!!
                        .select()
                }
                findViewById<TabLayout>(R.id.profile_tab_layout).addOnTabSelectedListener(listener)
            }
        })
        // Selecting on the sticky bar selects the same index on the content bar. When the content
        // bar's listener is attached, this triggers its scroll to that section.
        findViewById<TabLayout>(R.id.main_profile_tab_layout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    findViewById<TabLayout>(R.id.profile_tab_layout).getTabAt(tab.position)!!
                        .select()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
    }

    private fun whatsappClient() {
        try {
            // An empty number only shows a toast. Any exception from the WhatsApp helper becomes a
            // generic toast.
            if (whatsApp_number.isEmpty()) {
                toast("WhatsApp number not available.")
            } else {
                GlobalMethods.sendMessageOnWhatsApp(this@ClientProfileActivity, whatsApp_number)
            }
        } catch (e: Exception) {
            toast("Something went wrong.")
        }
    }

    private fun callClient() {
        try {
            // Same pattern for calls: an empty number shows a toast, and an exception from
            // makeCall shows a retry message.
            if (phone_number.isEmpty()) {
                toast("Mobile number not available")
            } else {
                makeCall(phone_number)
            }
        } catch (e: Exception) {
            toast("Can't call now, try again later")
        }
    }

    /**
     * Fills every profile view from a TableMatchData. The whole body sits in one try, so the first
     * exception stops filling, leaving the views already set and the rest at their defaults.
     */
    private fun setClientProfile(result: TableMatchData) {
        try {
            // Writes the whole record as JSON to standard output.
            println("client data:: " + gson.toJson(result))
            // The photo is requested only for a non-null, non-empty name. Otherwise the image view
            // keeps its layout default.
            if (result.photo != null && result.photo!!
                    .isNotEmpty()
            ) Glide.with(context!!)
                .load("https://media-bucket.example/uploads/" + result.photo)
                .into(findViewById<ImageView>(R.id.ivClientProfilePic))
            findViewById<TextView>(R.id.user_full_name).text = result.name
            findViewById<TextView>(R.id.user_name).text = result.name
            // A null birth_date or height throws at its !!; the outer catch then leaves every
            // later field in this method unset.
            findViewById<TextView>(R.id.user_age).text = GlobalMethods.getAge(result.birth_date!!)
            findViewById<TextView>(R.id.user_current_city).text = result.locality
            findViewById<TextView>(R.id.user_height).text =
                GlobalMethods.inchesToFeet(result.height!!.toInt())
            findViewById<TextView>(R.id.user_degree).text = result.degree
            findViewById<TextView>(R.id.user_caste).text = result.caste
            findViewById<TextView>(R.id.user_gotra).text = result.gotra
            findViewById<TextView>(R.id.user_manglik).text = result.manglik
            findViewById<TextView>(R.id.user_martial_status).text = result.marital_status
            findViewById<TextView>(R.id.user_occupation).text = result.occupation
            findViewById<TextView>(R.id.user_food_choice).text = result.food_choice
            findViewById<TextView>(R.id.user_dob).text = result.birth_date
            findViewById<TextView>(R.id.user_birth_time).text = result.birth_time
            try {
                val str: String = result.birth_place!!
                // Only the text before the first ", " is shown. For example, "Jaipur, Rajasthan"
                // shows "Jaipur", and a value with no such separator is shown whole.
                val indexOfComma = str.indexOf(", ")
                if (indexOfComma != -1) {
                    findViewById<TextView>(R.id.user_birth_place).setText(
                        str.substring(
                            0,
                            indexOfComma
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.user_birth_place).text =
                        result.birth_place.toString()
                }
            } catch (e: Exception) {
                // A null birth_place throws at the !! above and lands here, so the view shows NA.
                findViewById<TextView>(R.id.user_birth_place).text = "NA"
            }
            // Whatever weight holds is shown with Kg appended, with no space, so 60 shows as 60Kg.
            findViewById<TextView>(R.id.user_weight).text = "${result.weight}Kg"
            findViewById<TextView>(R.id.user_college).text = result.college
            findViewById<TextView>(R.id.user_father_occupation).text = result.father_occupation
            // Each parent field has its own try, so a failure in one shows NA in that view only
            // and the following fields are still set.
            try {
                findViewById<TextView>(R.id.user_mother_status).text = result.mother_status
            } catch (e: Exception) {
                findViewById<TextView>(R.id.user_mother_status).text = "NA"
            }
            try {
                findViewById<TextView>(R.id.user_mother_occupation).text = result.occupation_mother
            } catch (e: Exception) {
                findViewById<TextView>(R.id.user_mother_occupation).text = "NA"
            }
            try {
                findViewById<TextView>(R.id.user_father_status).text = result.father_status
            } catch (e: Exception) {
                findViewById<TextView>(R.id.user_father_status).text = "NA"
            }
        } catch (e: Exception) {
            // Errors are printed and not rethrown, so a bad record leaves a partly filled screen
            // instead of ending the activity.
            e.printStackTrace()
        }
    }

    /**
     * Same layout as setClientProfile, but personal fields come from profile and locality,
     * caste, gotra and parent details come from family.
     */
    private fun setChatClientProfile(result: ApiChatResponse) {
        try {
            println("client data:: " + gson.toJson(result))
            // A null profile throws at the first !! and the outer catch skips the whole fill. A
            // null family gets as far as the city field.
            if (result.profile!!.photo != null && result.profile!!.photo!!
                    .isNotEmpty()
            ) {
                Glide.with(context!!)
                    .load(
                        "https://media-bucket.example/uploads/" + result.profile!!
                            .photo
                    )
                    .into(findViewById<ImageView>(R.id.ivClientProfilePic))
            }
            findViewById<TextView>(R.id.user_full_name).text = result.profile!!.name
            findViewById<TextView>(R.id.user_name).text = result.profile!!.name
            findViewById<TextView>(R.id.user_age).text =
                GlobalMethods.getAge(result.profile!!.birth_date!!)
            // City, caste, gotra and the parent details come from family; everything else comes
            // from profile.
            findViewById<TextView>(R.id.user_current_city).text = result.family!!.locality
            findViewById<TextView>(R.id.user_height).text =
                GlobalMethods.inchesToFeet(result.profile!!.height!!.toInt())
            findViewById<TextView>(R.id.user_degree).text = result.profile!!.degree
            findViewById<TextView>(R.id.user_caste).text = result.family!!.caste
            findViewById<TextView>(R.id.user_gotra).text = result.family!!.gotra
            findViewById<TextView>(R.id.user_manglik).text = result.profile!!.manglik
            findViewById<TextView>(R.id.user_martial_status).text =
                result.profile!!.marital_status
            findViewById<TextView>(R.id.user_occupation).text = result.profile!!.occupation
            findViewById<TextView>(R.id.user_food_choice).text =
                result.profile!!.food_choice
            findViewById<TextView>(R.id.user_dob).text = result.profile!!.birth_date
            // Birth time comes from getBirthTime() on the profile rather than from a raw field.
            findViewById<TextView>(R.id.user_birth_time).text = result.profile!!.getBirthTime()
            try {
                // Same birth place rule as setClientProfile: text before the first ", ", the whole
                // string when there is none, or NA when it is null.
                val str: String = result.profile!!.birth_place!!
                val indexOfComma = str.indexOf(", ")
                if (indexOfComma != -1) {
                    findViewById<TextView>(R.id.user_birth_place).setText(
                        str.substring(
                            0,
                            indexOfComma
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.user_birth_place).text =
                        result.profile!!.birth_place.toString()
                }
            } catch (e: Exception) {
                findViewById<TextView>(R.id.user_birth_place).text = "NA"
            }
            findViewById<TextView>(R.id.user_weight).text = "${result.profile!!.weight}Kg"
            findViewById<TextView>(R.id.user_college).text = result.profile!!.college
            findViewById<TextView>(R.id.user_father_occupation).text =
                result.family!!.father_occupation
            try {
                findViewById<TextView>(R.id.user_mother_status).text =
                    result.family!!.mother_status
            } catch (e: Exception) {
                findViewById<TextView>(R.id.user_mother_status).text = "NA"
            }
            try {
                findViewById<TextView>(R.id.user_mother_occupation).text =
                    result.family!!.mother_occupation
            } catch (e: Exception) {
                findViewById<TextView>(R.id.user_mother_occupation).text = "NA"
            }
            try {
                findViewById<TextView>(R.id.user_father_status).text =
                    result.family!!.father_status
            } catch (e: Exception) {
                findViewById<TextView>(R.id.user_father_status).text = "NA"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Runs every time the screen returns to the foreground, so an expired check-in is caught even
     * if the activity was only paused.
     */
    override fun onResume() {
        super.onResume()
        if (preferenceManager!!.checkInData != null) {
            // Both values are treated as whole minutes since the epoch; the current time in
            // milliseconds is divided by 60000 to match.
            val currentMinutes = Calendar.getInstance().timeInMillis / 60000
            val diff = currentMinutes - preferenceManager!!.checkInData!!.toLong()
            // Example: a stored value of 28000000 and a current value of 28000020 give a diff of
            // 20, which is over 15, so the checked-out dialog appears. A diff of exactly 15 does
            // not trigger it.
            if (diff > 15) {
                GlobalMethods.showCheckInDialog(context!!, "You Have been checked out,Please Check In to continue using the app")
            }
        } else {
            // With no stored check-in at all, the user is asked to check in.
            GlobalMethods.showCheckInDialog(context!!, "Check In to Continue using the app")
        }
    }



}

/*
 * Shows the signed-in temple user's clients in three tabs (paid, expired, premium) and refreshes
 * them from the server. On create it reads the saved login, shows any cached response for that
 * temple at once, then calls getClients, whose callback empties the shared lists, caches the new
 * JSON and refills them. setProfilesInList sorts leads into the lists and then calls updateList,
 * which builds a new pager adapter from them, so the lists must be filled before updateList runs.
 * onResume separately checks how long ago the user checked in.
 */
package com.zenlerix.checkin.Activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.StrictMode
import android.provider.ContactsContract
import android.text.Html
import android.view.View.GONE
import android.view.View.VISIBLE

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.intentfilter.androidpermissions.PermissionManager
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Fragments.ClientTypeFragment
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Helper.GlobalMethodsJava
import com.zenlerix.Model.ApiLeads
import com.zenlerix.Model.TableMatchData
import com.zenlerix.checkin.Helper.AppConstants
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.R

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.my_client_layout.*
import org.jetbrains.anko.toast

class MyClientActivity : AppCompatActivity() {
    /**
     * Assigned to this in onCreate; any use before that throws because the property is lateinit.
     */
    private lateinit var context: Context
    var count: Float? = null
    private var preferenceManager: PreferenceManager? = null

    /**
     * Last server response parsed by callbackClients, kept for reading status, leads and message.
     */
    private var apiClients: ApiLeads? = null
    private var credentials: OtpModel? = null
    private var clientList = ArrayList<ContactsContract.Profile>()
    private var gson = Gson()
    /**
     * These lists are shared by the callback, setProfilesInList and setupViewPager, and the
     * fragments receive these same list objects rather than copies.
     */
    var paidList: ArrayList<TableMatchData>? = ArrayList<TableMatchData>()
    var premiumList: ArrayList<TableMatchData>? = ArrayList<TableMatchData>()
    var expiredList: ArrayList<TableMatchData>? = ArrayList<TableMatchData>()
    /**
     * Count lists handed to each ClientTypeFragment alongside its client list.
     */
    var countFreeProfile: ArrayList<Int>? = ArrayList<Int>()
    var countPaidProfile: ArrayList<Int>? = ArrayList<Int>()
    var countExpiredProfile: ArrayList<Int>? = ArrayList<Int>()
    var countSharedFreeCount: ArrayList<Int>? = ArrayList<Int>()
    var countSharedPaidCount: ArrayList<Int>? = ArrayList<Int>()
    var countSharedExpiredCount: ArrayList<Int>? = ArrayList<Int>()
    /**
     * Login token copied from the saved credentials and sent by getClients as the Authorization
     * header.
     */
    private var credit: String? = ""

    /**
     * Receives the raw JSON from the GET_ALL_PROFILES request that getClients starts.
     */
    private val callbackClients: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            // Empties the lists before refilling, because onCreate may already have filled them
            // from the cache; without this the server leads would be appended after the cached
            // ones and show twice.
            paidList!!.removeAll(paidList!!)
            premiumList!!.removeAll(premiumList!!)
            expiredList!!.removeAll(expiredList!!)
            try {
                item_progress_bar.visibility = GONE
                apiClients = Gson().fromJson(result, ApiLeads::class.java)
                // Gson returns null for an empty body, in which case nothing is cached and the
                // current lists stay empty.
                if (apiClients != null) {
                    // cache the raw response per temple for the next start
                    preferenceManager!!.saveMyClients(
                        "${credentials!!.user!!.temple_id}myclient",
                        result
                    )
                    // Status 1 means success; any other status only shows the server's message.
                    if (apiClients!!.status == 1) {
                        setProfilesInList(apiClients!!.leads!!)
                        tvPendingCount.text = apiClients!!.premium_leads_count
                    } else {
                        context.toast(apiClients!!.message!!)
                    }
                }
            } catch (e: Exception) {
                // Any parse or view error is printed and swallowed, leaving the lists as far as
                // they were filled.
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_client_layout)
        context = this
        preferenceManager = PreferenceManager(context)
        // The storage permission is requested with no-op listeners; its result is only read again
        // in onResume.
        PermissionManager.getInstance(context)
            .checkPermissions(
                setOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                object : PermissionManager.PermissionRequestListener {
                    override fun onPermissionGranted() {}
                    override fun onPermissionDenied() {}
                }
            )
        setSupportActionBar(toolbar_home)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar_home.setNavigationOnClickListener { onBackPressed() }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tbTitle!!.text = "My Clients"
        // An empty builder installs a VM policy with no checks enabled, replacing any set earlier.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        // Assumes login credentials were saved earlier; a missing value or user makes the !! below
        // throw.
        credentials = gson.fromJson(preferenceManager!!.loginCredentials, OtpModel::class.java)
        credit = credentials!!.token
        // show cached clients first, then refresh from the server
        if (preferenceManager!!.getMyClients("${credentials!!.user!!.temple_id}myclient") != null) {
            // The cache key is the temple id followed by "myclient", so temple 7 reads
            // "7myclient", the same key the callback writes.
            val leads = Gson().fromJson(
                preferenceManager!!.getMyClients("${credentials!!.user!!.temple_id}myclient"),
                ApiLeads::class.java
            )
            setProfilesInList(leads!!.leads!!)
            tvPendingCount.text = leads.premium_leads_count
        } else {
            try {
                // With no cache, the pager is still set up with the empty lists so the tabs appear
                // before the server answers.
                if (viewpager_assisted_match.visibility == VISIBLE) {
                    if (response_type_tab_layout.isVisible) {
                        setupViewPager(viewpager_assisted_match)
                        response_type_tab_layout.setupWithViewPager(viewpager_assisted_match)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Runs whether or not a cache was shown, so cached data is always replaced by fresh data
        // when online.
        getClients()
        confrenceCall.setOnClickListener {
            val intent = Intent(context, ConferenceCallActivity::class.java)
            startActivity(intent)
        }
        llPending.setOnClickListener {
            val intent = Intent(context, PendingPremiumActivity::class.java)
            startActivity(intent)
        }
    }

    private fun getClients() {
        try {
            // Offline, no request is made: a toast is shown and the progress bar is hidden.
            if (ConnectionDetector.isConnectingToInternet(context)) {
                val headers: MutableMap<String, String> = HashMap()
                // The token is sent with the "Token " prefix; no query parameters are added.
                headers["Authorization"] = "Token $credit"
                val params: MutableMap<String, String> = HashMap()
                val requestClient = HomeApis(
                    headers,
                    params
                )
                GlobalMethods.logData("Params", params.toString())
                requestClient.execute(
                    HomeApis.GET_ALL_PROFILES,
                    callbackClients
                )
            } else {
                context.toast(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE)
                item_progress_bar.visibility = GONE
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun setProfilesInList(list: ArrayList<TableMatchData>) {
        for (x in list) {
            // A lead with is_invisible 1 is premium; otherwise amount_collected above 10000 or a
            // plan name containing "Premium" makes it premium, and anything else is paid. For
            // example, amount "15000" goes to premium and "8000" with plan "Gold" goes to paid; no
            // lead is put in expiredList here.
            if (x.is_invisible != null && x.is_invisible!!.toInt() == 1)
                premiumList!!.add(x)
            else
                if ((x.amount_collected != null && Integer.parseInt(x.amount_collected) > 10000 || (x.plan_name != null && x.plan_name!!.contains(
                        "Premium"
                    )))
                )
                    premiumList!!.add(x)
                else
                    paidList!!.add(x)
        }
        // Rebuilds the tabs so they show the newly sorted lists.
        updateList()
    }

    fun share() {
        try {
            // Builds an HTML profile template with labels and empty values, using emoji from
            // GlobalMethods for the section headers.
            val link = "<p>" + GlobalMethods.getEmoji(1) + " " + getString(R.string.sample_header) +

                    "<font color=\"#DF405E\"> *Bright Unions* </font>" + "</p>" + "<p>" + GlobalMethods.getEmoji(
                1
            ) + " *" + getString(R.string.personal_detail) + "* <br>" +

                    getString(R.string.name) + ": " + "<br>" +
                    getString(R.string.gender) + ": " + "<br>" +
                    getString(R.string.height) + ": " + "<br>" +
                    getString(R.string.weight) + ": " + "<br>" +
                    getString(R.string.date_of_birth) + ": " + "<br>" +
                    getString(R.string.time_of_birth) + ":" + "<br> " +
                    getString(R.string.birth_place) + ": " + "<br>" +
                    getString(R.string.current_city) + ": " + "<br>" +
                    getString(R.string.caste) + ":" + "<br>" +
                    getString(R.string.age) + ":" + "<br>" +
                    getString(R.string.marital_status_client_profile) + ":" + "<br>" +
                    getString(R.string.manglik_client_profile) + ":" + "<br>" +
                    getString(R.string.occupation) + ":" + "<br> " +
                    getString(R.string.income_in_lacs) + ":" +
                    " <br> " + getString(R.string.degree) + ": " + "<br>" + "</p>" + "<p>" + GlobalMethods.getEmoji(
                AppConstants.familyCode
            ) + " *" + getString(R.string.preferences_detail) + "* <br>" +

                    getString(R.string.caste) + "<br>" +
                    getString(R.string.age_min) + ": " + "<br>" +
                    getString(R.string.age_max) + ": " + "<br>" +
                    getString(R.string.height_min) + ": " + "<br>" +
                    getString(R.string.height_max) + ": " + "<br>" +
                    getString(R.string.income_min) + ": " + "<br>" +
                    getString(R.string.income_max) + ": " + "<br>"


            // Html.fromHtml turns the template into plain text, so tags are dropped and line
            // breaks kept before it is shared with the image address.
            GlobalMethodsJava().shareItem(
                this,
                "https://www.seekpng.com/png/full/202-2024994_profile-icon-profile-logo-no-background.png",
                Html.fromHtml(link).toString(),
                context
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupViewPager(viewPager: ViewPager) {
        try {
            val adapter = ViewPagerAdapterAssist(supportFragmentManager)
            // Tabs are added in the order paid, expired, premium; each call creates new fragments
            // over the current lists.
            adapter.addFragment(ClientTypeFragment(paidList!!, countFreeProfile!!,countSharedFreeCount!!),"PAID")
            adapter.addFragment(
                ClientTypeFragment(expiredList!!, countExpiredProfile!!, countSharedExpiredCount!!),
                getString(R.string.expired_client)
            )
            adapter.addFragment(
                ClientTypeFragment(premiumList!!, countExpiredProfile!!, countSharedExpiredCount!!),
                "PREMIUM"
            )
            viewPager.offscreenPageLimit = 0
            viewPager.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Called after each sort; it replaces the adapter and reconnects the tab layout so the tab
     * titles match the new adapter.
     */
    fun updateList() {
        try {
            setupViewPager(viewpager_assisted_match)
            response_type_tab_layout.setupWithViewPager(viewpager_assisted_match)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // The check-in timeout is only checked when storage permission has been granted.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (preferenceManager!!.checkInData != null) {
                val cal = Calendar.getInstance()
                // Minutes since the epoch; the stored check-in value is compared in the same unit.
                val current: Long = cal.timeInMillis / (1000 * 60)
                // More than 15 minutes since check-in shows the check-out dialog: stored 1000 and
                // current 1016 gives 16, which triggers it, while 1015 does not.
                if (current - preferenceManager!!.checkInData!!.toLong() > 15) {
                    GlobalMethods.showCheckInDialog(
                        context,
                        "You Have been checked out,Please Check In to continue using the app"
                    )
                }
            }
        }
    }
}

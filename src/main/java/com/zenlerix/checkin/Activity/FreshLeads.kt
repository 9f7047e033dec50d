/*
 * Shows the fresh leads for the logged-in user's temple and lets the user convert or cancel each
 * one. onCreate loads the login credentials first, draws any list cached in preferences, then
 * fetches a fresh copy through HomeApis.FRESHLEADS. That response is cached and re-rendered. A
 * cancel from the adapter stores the chosen lead in selectedLead and calls
 * HomeApis.DELETEFRESHLEADS. Its callback removes that lead, rewrites the same cache key and
 * re-renders. Both callbacks build the cache key from credentials, so credentials must be set
 * before any request goes out.
 */
package com.zenlerix.checkin.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.zenlerix.Adapter.AdapterFreshLeads
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.ApiFreshLeads
import com.zenlerix.Model.ApiProfile
import com.zenlerix.Model.TableFreshLeads
import com.zenlerix.checkin.Fragments.LeadsFragment
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.R

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_blank_lead.*
import org.jetbrains.anko.toast

class FreshLeads : AppCompatActivity() {

    /**
     * Set only by the fresh-leads callback; the cached list drawn in onCreate goes straight to
     * setAdapter and is not stored here.
     */
    private var freshLeadsList: ArrayList<TableFreshLeads> = ArrayList()
    private lateinit var adapter: AdapterFreshLeads
    /**
     * Parses the fetch response with Gson. When the body carries a freshLeads list, the raw
     * response string is cached as is and the list is re-rendered.
     */
    private val callbackFreshLeads: NetworkInterface = object :NetworkInterface{
        override fun callback(result: String) {

            try {
                var model= Gson().fromJson(result,ApiFreshLeads::class.java)

                if (model!=null){
                          if (model.freshLeads!=null){
                              // cache the latest list per temple so it shows immediately on next launch
                              preferenceManager.saveDataList("${credentials.user!!.temple_id}freshleads",result)
                              freshLeadsList = model.freshLeads!!
                              setAdapter(freshLeadsList)
                          }

                    // Hidden whenever a model was parsed, even when it has no freshLeads list; the
                    // catch block hides it too.
                    pbFresh.visibility= View.GONE
                }
            }catch (e:Exception){
                e.printStackTrace()
                pbFresh.visibility= View.GONE

            }
        }

    }
    /**
     * Handles the delete response, whose body is parsed as ApiFreshLeads only to read its message.
     * The row removed is whatever cancelLead stored in selectedLead. If that lead is null or not
     * in freshLeadsList, remove leaves the list unchanged.
     */
    private val callbackCancelLeads: NetworkInterface = object :NetworkInterface{
        override fun callback(result: String) {

            try {
                var model= Gson().fromJson(result,ApiFreshLeads::class.java)

                if (model!=null){
                    freshLeadsList.remove(selectedLead)
                    // The cache is keyed the same way as in the fresh-leads callback: temple id
                    // followed by "freshleads", and holds the list that remains.
                    preferenceManager.saveDataList("${credentials.user!!.temple_id}freshleads",gson.toJson(ApiFreshLeads().apply { freshLeads = freshLeadsList }))
                    setAdapter(freshLeadsList)
                    context.toast(model.message)
                    // Closes the dialog opened by cancelLeads.
                    customProgressDialog.dismiss()
                }
            }catch (e:Exception){
                e.printStackTrace()
                customProgressDialog.dismiss()

            }
        }

    }
    /**
     * One Gson instance is used for credentials, the cached list and the cancel cache write.
     */
    private val gson = Gson()
    private var clientsList:ApiProfile?= null
    private lateinit var credentials: OtpModel
    private lateinit var context: Context
    private lateinit var preferenceManager: PreferenceManager
    /**
     * Set by the adapter's cancelLead just before cancelLeads runs, so the delete callback knows
     * which row to drop. A second cancel before the first response replaces it.
     */
    private var selectedLead:TableFreshLeads? = null
    /**
     * Shown by cancelLeads and dismissed by the delete callback, its catch block, or the offline
     * branch.
     */
    private lateinit var customProgressDialog: CustomProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blank_lead)
        context= this
        customProgressDialog= CustomProgressDialog(context)
        preferenceManager = PreferenceManager(context)
        setSupportActionBar(toolbar_home)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar_home.setNavigationOnClickListener {
            onBackPressed()
        }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tbTitle!!.text = "Contact Numbers"

        // Must run before the cache read below and before getLeads. Every cache key is the temple
        // id followed by "freshleads", so a temple_id of 7 reads and writes "7freshleads".
        credentials = gson.fromJson(preferenceManager.loginCredentials, OtpModel::class.java)
         // Draws the last saved list at once, so the screen has content while getLeads runs. The
         // network result later replaces it through setAdapter.
         if (preferenceManager.getDataList("${credentials.user!!.temple_id}freshleads")!=null){
             var api= gson.fromJson(preferenceManager.getDataList("${credentials.user!!.temple_id}freshleads"),ApiFreshLeads::class.java)
             setAdapter(api.freshLeads!!)
         }
        getLeads()

    }

    override fun onResume() {
        super.onResume()
        // check-in is stored in minutes; it expires after 15 minutes
        if (preferenceManager.checkInData != null) {
            // Minutes since the epoch minus the stored check-in minute. A check-in at minute 1000
            // checked at minute 1016 gives 16, which shows the dialog; at minute 1015 the result
            // is exactly 15 and nothing is shown.
            if (Calendar.getInstance().timeInMillis / (60 * 1000) - preferenceManager.checkInData!!.toLong() > 15) {
                GlobalMethods.showCheckInDialog(context, "You Have been checked out,Please Check In to continue using the app")
            }
        } else {
            GlobalMethods.showCheckInDialog(context, "Check In to Continue using the app")
        }
    }


    /**
     * Shows the progress bar and sends the fetch with a token header and empty params. The result
     * arrives in callbackFreshLeads. When offline it toasts the connectivity message and hides the
     * bar.
     */
    private fun getLeads() {

        pbFresh.visibility= View.VISIBLE
        try {
            if (ConnectionDetector.isConnectingToInternet(context)) {

                val headerMap: HashMap<String, String>? = HashMap()
                headerMap!!["Authorization"] = "Token ${LeadsFragment.credit}"

                val params: HashMap<String, String>? = HashMap()
                val fresh =
                    HomeApis(headerMap, params!!)
                GlobalMethods.logData("Params", params.toString())
                fresh.execute(HomeApis.FRESHLEADS, callbackFreshLeads)
            } else {
                context.toast(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE)
                pbFresh.visibility= View.GONE

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sends the lead id as the "id" param. The response goes to callbackCancelLeads, which reads
     * selectedLead, so that field must already hold this lead.
     */
    private fun cancelLeads(leadId:String) {

        customProgressDialog.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context)) {

                val headerMap: HashMap<String, String>? = HashMap()
                headerMap!!["Authorization"] = "Token ${LeadsFragment.credit}"

                val params: HashMap<String, String>? = HashMap()
                params!!["id"] = leadId

                val fresh = HomeApis(headerMap, params)

                GlobalMethods.logData("Params", params.toString())
                fresh.execute(HomeApis.DELETEFRESHLEADS, callbackCancelLeads)
            } else {
               context.toast("Connection Error")
               customProgressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Builds a new adapter and layout manager on every call and attaches them to the recycler. The
     * adapter's three row actions are wired back into this activity.
     */
    private fun setAdapter(leads:ArrayList<TableFreshLeads>){
        adapter=object :AdapterFreshLeads(context){
            override fun convertLeads(lead: TableFreshLeads) {
                val intent = Intent(context, AddLeadsActivity::class.java)
                // The whole lead is passed to AddLeadsActivity as JSON under the extra key
                // "convertLead".
                intent.putExtra("convertLead", Gson().toJson(lead))
                startActivity(intent)
            }

            override fun cancelLead(lead: TableFreshLeads) {
                selectedLead=lead
                cancelLeads(lead.id)
            }

            override fun addLead(lead: TableFreshLeads) {
                context.toast("Feature Coming Soon")
            }}
        val layoutManager = LinearLayoutManager(context)
        blank_lead_recycler.layoutManager = layoutManager
        blank_lead_recycler.adapter = adapter
        adapter.setData(leads)
    }

}

/*
 * Shows a list of leads fetched from HomeApis and keeps the pending ones cached in
 * PreferenceManager under a per-user key. onViewCreated reads the stored login JSON into
 * credentials and credit, shows any cached pending list, then requests a fresh one. Button and
 * icon clicks call getPendingLeads, getLeads or getAssignment. Each of these fires a HomeApis
 * request, and the JSON reply reaches one of three NetworkInterface callbacks, which parse a
 * LeadTable, set leadStatus, restyle the buttons and hand a list to setAdapter. The shared fields
 * tie these steps together: filter is set by a click and read by callBackGetLead, type is read by
 * callBackAssignment, and leadStatus decides what item taps do.
 */
package com.zenlerix.checkin.Fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.intentfilter.androidpermissions.PermissionManager
import com.zenlerix.Apis.HomeApis
import com.zenlerix.checkin.Activity.AddLeadsActivity
import com.zenlerix.checkin.Activity.BottomNavigationActivity
import com.zenlerix.checkin.Adapter.LeadsAdapter
import com.zenlerix.checkin.Helper.CommonFunctions
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.LeadTable
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.Model.TableLeads
import com.zenlerix.checkin.Model.UserTable
import com.zenlerix.checkin.R

/**
 * Shows leads in one RecyclerView that switches between pending leads, all leads (optionally
 * narrowed by one filter) and assignments. leadStatus records whether the pending list, the full
 * list or an assignment list was loaded last, and item clicks remove entries only while it is
 * "pending".
 */
class LeadsFragment : Fragment() {

    /**
     * Holds the stored login JSON and the pending-lead cache. It is created in onViewCreated, so
     * the callbacks and setAdapter, which use it with !!, depend on that having run first.
     */
    private var preferenceManager: PreferenceManager? = null
    private var customProgressDialog: CustomProgressDialog? = null
    /**
     * The parsed login. Its user.temple_id builds the cache key and its token becomes credit.
     */
    private var credentials: OtpModel? = null

    /**
     * 0 for the assigned-by-me button and 1 for the assigned-to-me button. It is sent as the
     * "type" parameter and read again in callBackAssignment to pick the highlighted button, so it
     * reflects the latest click, not the request that produced the reply.
     */
    private var type = 0

    /**
     * Its role decides whether the two assignment buttons are shown.
     */
    private var userTable: UserTable? = null

    companion object {
        /**
         * A companion field, so one value is shared by every LeadsFragment and by any code that
         * reads LeadsFragment.credit. Requests send it as "Token <credit>". Callbacks skip the
         * list update when it is null or empty, and setAdapter passes it with !!.
         */
        var credit: String? = ""
    }

    /**
     * Empty, or one of "name", "temple", "follow", "mobile" or "create". A filter icon sets it
     * just before getLeads, and callBackGetLead applies it and then clears it. If that callback
     * does not reach its clearing step, the value stays set and the next All Leads click applies
     * it again.
     */
    private var filter = ""
    /**
     * Holds "pending", "all" or "assign". It is set by the cache load and by each callback once a
     * parsed reply is accepted.
     */
    private var leadStatus = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_leads, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment's context is attached while onViewCreated runs, so !! holds here. Both
        // helpers must exist before getPendingLeads, because its callback writes the cache through
        // preferenceManager.
        preferenceManager = PreferenceManager(context!!)
        customProgressDialog = CustomProgressDialog(context!!)

        // Runs on every view creation; PermissionManager checks or requests CALL_PHONE.
        askCallPermission()


        // Starts AddLeadsActivity as a plain activity; no result is read back here.
        requireView().findViewById<Button>(R.id.btnAddLead).setOnClickListener { this.startActivity(Intent(requireContext(),AddLeadsActivity::class.java)) }

        // The cast requires the host activity to be BottomNavigationActivity; any other host
        // throws ClassCastException. A non-null "Token" extra goes into credit, but the assignment
        // from the stored login just below replaces it.
        if ((context as BottomNavigationActivity).intent.hasExtra("Token")) {
            if ((context as BottomNavigationActivity).intent.getStringExtra("Token") != null)
                credit = (context as BottomNavigationActivity).intent.getStringExtra("Token")

        }


        val gson = Gson()

        // Gson returns null for a null JSON string, so without a stored login credentials!! throws
        // here.
        credentials = gson.fromJson(preferenceManager!!.loginCredentials, OtpModel::class.java)
        credit = credentials!!.token
        userTable = credentials!!.user
        // Role is compared as the string "11". That role gets neither assignment button; every
        // other role gets both.
        if (userTable!!.role=="11") {
            requireView().findViewById<Button>(R.id.btnAssignedByMe).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btnAssignedToMe).visibility = View.GONE
        }else{
            requireView().findViewById<Button>(R.id.btnAssignedByMe).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnAssignedToMe).visibility = View.VISIBLE
        }

        // Show the cached pending leads until the fresh list arrives
        if (preferenceManager!!.getPendingLeads("${credentials!!.user!!.temple_id}pendingleads") != null) {
            // The cache key is the user's temple_id followed by "pendingleads". The save calls
            // below build the same key, so changing one means changing them all.
            val leadTable = gson.fromJson(
                preferenceManager!!.getPendingLeads("${credentials!!.user!!.temple_id}pendingleads"),
                LeadTable::class.java
            )
            // Marking the cached list "pending" lets item taps on it remove entries before the
            // fresh reply arrives.
            leadStatus = "pending"
            val arrayList = leadTable.pending_leads
            setAdapter(arrayList)
            // Styles Pending as filled orangered with white text and All as an outline, the same
            // styles callBackGetPendingLead applies for a non-empty list.
            requireView().findViewById<Button>(R.id.btnPendingLeads).background =
                resources.getDrawable(R.drawable.btn_filled)
            requireView().findViewById<Button>(R.id.btnPendingLeads).background.setTint(resources.getColor(R.color.orangered))
            requireView().findViewById<Button>(R.id.btnPendingLeads).setTextColor(resources.getColor(R.color.white))
            // The count comes from the cached list; for example, 3 cached leads give "Pending
            // Leads(3)".
            requireView().findViewById<Button>(R.id.btnPendingLeads).text =
                "Pending Leads(${arrayList.size})"

            requireView().findViewById<Button>(R.id.btnAllLeads).background =
                resources.getDrawable(R.drawable.btn_outline_green)
            requireView().findViewById<Button>(R.id.btnAllLeads)
                .setTextColor(resources.getColor(android.R.color.black))
        }


        // The fresh request runs whether or not a cache was shown. Its callback replaces both the
        // list and the cache.
        getPendingLeads()

        // type is set before the request because callBackAssignment reads the field, not the
        // request.
        requireView().findViewById<Button>(R.id.btnAssignedByMe).setOnClickListener {
            type = 0
            getAssignment(type)
        }

        requireView().findViewById<Button>(R.id.btnAssignedToMe).setOnClickListener {
            type = 1
            getAssignment(type)
        }

        // Fetches the full list; a filter left set from an earlier click is applied to it.
        requireView().findViewById<Button>(R.id.btnAllLeads).setOnClickListener {
            getLeads()
        }

        requireView().findViewById<Button>(R.id.btnPendingLeads).setOnClickListener {
            getPendingLeads()
        }



        // Each filter icon only acts when its field is non-empty, so tapping with an empty field
        // sends nothing. Filtering happens locally after the full list arrives in callBackGetLead.
        requireView().findViewById<ImageView>(R.id.ivFilterTemple).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.etFilterTempleName).text.toString()!="") {
                filter = "temple"
                getLeads()
            }
        }

        requireView().findViewById<ImageView>(R.id.ivFilterName).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.etFilterName).text.toString()!="") {
                filter = "name"
                getLeads()
            }
        }

        // Hands the field to CommonFunctions.getDateFull. Whatever text the field ends up with is
        // compared to follow_call_date as a prefix, so it must use the same format as the server
        // values.
        requireView().findViewById<EditText>(R.id.etFilterFollowUp).setOnClickListener {
            CommonFunctions.getDateFull(
                requireView().findViewById(R.id.etFilterFollowUp),
                requireContext()
            )
        }
        requireView().findViewById<ImageView>(R.id.ivFilterFollowUp).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.etFilterFollowUp).text.toString()!="") {
                filter = "follow"
                getLeads()
            }
        }

        requireView().findViewById<ImageView>(R.id.ivFilterMobile).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.etFilterMobile).text.toString()!="") {
                filter = "mobile"
                getLeads()
            }
        }

        // The text of this field is compared exactly with the part of created_at before its first
        // space.
        requireView().findViewById<EditText>(R.id.etFilterCreatedAt).setOnClickListener {
            CommonFunctions.getDateFull(
                requireView().findViewById(R.id.etFilterCreatedAt),
                requireContext()
            )
        }
        requireView().findViewById<ImageView>(R.id.ivFilterCreatedAt).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.etFilterCreatedAt).text.toString()!="") {
                filter = "create"
                getLeads()
            }
        }

    }

    /**
     * Asks PermissionManager for CALL_PHONE; both outcomes are left with empty handlers here.
     */
    fun askCallPermission() {
        val permissionManager = PermissionManager.getInstance(requireContext())
        permissionManager.checkPermissions(setOf(Manifest.permission.CALL_PHONE),
            object : PermissionManager.PermissionRequestListener {
                override fun onPermissionGranted() {

                }

                override fun onPermissionDenied() {

                }
            })
    }

    /**
     * Shows the spinner, sends PENDINGLEAD with only the Authorization header and an empty body,
     * and lets callBackGetPendingLead handle the reply. When offline it shows a toast, hides the
     * spinner and sends nothing. Exceptions are printed and swallowed.
     */
    private fun getPendingLeads() {
        requireView().findViewById<ProgressBar>(R.id.pbLeads).visibility = View.VISIBLE

        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val headers: HashMap<String, String> =
                    HashMap()
                // The header value is "Token " followed by credit, so a null credit is sent as the
                // text "Token null".
                headers["Authorization"] = "Token $credit"
                val postparams: HashMap<String, String> =
                    HashMap()
                val homeApis = HomeApis(
                    headers,
                    postparams
                )
                CommonFunctions.logData("Params", postparams.toString())
                homeApis.execute(HomeApis.PENDINGLEAD, callBackGetPendingLead)
            } else {
                Toast.makeText(
                    requireContext(),
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                ).show()
                requireView().findViewById<ProgressBar>(R.id.pbLeads).visibility =
                    View.GONE

            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Same request pattern as getPendingLeads but against GETLEAD, with the reply going to
     * callBackGetLead. This method does not turn the spinner on; the offline branch only hides it.
     */
    private fun getLeads(city:String="all",area:String="") {

        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val headers: HashMap<String, String> =
                    HashMap()
                headers["Authorization"] = "Token $credit"
                val postparams: HashMap<String, String> =
                    HashMap()
                val homeApis = HomeApis(
                    headers,
                    postparams
                )
                CommonFunctions.logData("Params", postparams.toString())
                homeApis.execute(HomeApis.GETLEAD, callBackGetLead)
            } else {
                Toast.makeText(
                    requireContext(),
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                ).show()
                requireView().findViewById<ProgressBar>(R.id.pbLeads).visibility =
                    View.GONE

            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Same pattern again, against ASSIGNED, with the only body field "type"; for example, type 1
     * sends {type=1}.
     */
    private fun getAssignment(type:Int) {
        requireView().findViewById<ProgressBar>(R.id.pbLeads).visibility = View.VISIBLE

        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val headers: HashMap<String, String> =
                    HashMap()
                headers["Authorization"] = "Token $credit"
                val postparams: HashMap<String, String> =
                    HashMap()
                postparams["type"] = type.toString()
                val homeApis = HomeApis(
                    headers,
                    postparams
                )
                CommonFunctions.logData("Params", postparams.toString())
                homeApis.execute(HomeApis.ASSIGNED, callBackAssignment)
            } else {
                Toast.makeText(
                    requireContext(),
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                ).show()
                requireView().findViewById<ProgressBar>(R.id.pbLeads).visibility =
                    View.GONE

            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()

        }
    }


    /**
     * Handles the full-lead reply. It shows leads.leads, narrowed by the pending filter if one is
     * set, then marks All Leads active.
     */
    private val callBackGetLead = object : NetworkInterface {
        @SuppressLint("SetTextI18n")
        override fun callback(result: String) {
            try {
                // Gson returns null for empty input, hence the null check. Malformed JSON throws
                // and lands in the catch below.
                val leadTable = Gson().fromJson<LeadTable>(result, LeadTable::class.java)

                // Replies whose status is not "1" are ignored and leave the spinner as it was.
                if (leadTable != null && leadTable.status == "1") {
                    leadStatus= "all"
                    requireView().findViewById<ProgressBar>(R.id.pbLeads).visibility =
                        View.GONE
                    if (credit != "" && credit != null) {
                        val arrayList = leadTable.leads
                        // The full list is shown first. A matching filter branch below replaces
                        // it, and with filter "" it stays.
                        setAdapter(arrayList)
                        when (filter) {

                            "name" -> {
                                // Name filter: a case-insensitive prefix match, so "ra" keeps
                                // "Ravi" and "RAJ" but not "Kiran".
                                val filtered = ArrayList<TableLeads>()
                                for (model in arrayList) {
                                    if (model.name.lowercase()
                                            .startsWith(
                                                requireView().findViewById<EditText>(R.id.etFilterName).text.toString()
                                                    .lowercase()
                                            )
                                    )
                                        filtered.add(model)
                                }
                                if (filtered.isEmpty()) {
                                    Toast.makeText(
                                        requireContext(),
                                        "No name found",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }

                                setAdapter(filtered)
                            }

                            "temple" -> {
                                // The temple filter matches the typed text as a case-insensitive
                                // prefix of assign_to_name, not of name.
                                val filtered = ArrayList<TableLeads>()
                                for (model in arrayList) {
                                    if (model.assign_to_name.lowercase()
                                            .startsWith(
                                                requireView().findViewById<EditText>(R.id.etFilterTempleName).text.toString()
                                                    .lowercase()
                                            )
                                    )
                                        filtered.add(model)
                                }
                                if (filtered.isEmpty()) {
                                    Toast.makeText(
                                        requireContext(),
                                        "No temple found",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }

                                setAdapter(filtered)
                            }
                            "follow" -> {
                                val filtered = ArrayList<TableLeads>()
                                for (model in arrayList) {
                                    // A case-sensitive prefix of the raw follow_call_date string,
                                    // so a typed date also matches values that carry a time after
                                    // it.
                                    if (model.follow_call_date.startsWith(
                                            requireView().findViewById<EditText>(R.id.etFilterFollowUp).text.toString()
                                        )
                                    )
                                        filtered.add(model)
                                }
                                if (filtered.isEmpty()) {
                                    Toast.makeText(
                                        requireContext(),
                                        "No follow-up date found",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }

                                setAdapter(filtered)
                            }
                            "create" -> {
                                val filtered = ArrayList<TableLeads>()
                                for (model in arrayList) {
                                    // Keeps only the text before the first space and compares it
                                    // for exact equality. A created_at with no space is compared
                                    // whole.
                                    if (model.created_at.split(" ")[0] == requireView().findViewById<EditText>(
                                            R.id.etFilterCreatedAt
                                        ).text.toString()
                                    )
                                        filtered.add(model)
                                }
                                if (filtered.isEmpty()) {
                                    Toast.makeText(
                                        requireContext(),
                                        "No data found",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }

                                setAdapter(filtered)
                            }
                            "mobile" -> {
                                val filtered = ArrayList<TableLeads>()
                                for (model in arrayList) {
                                    // A substring match anywhere in mobile, so "45" keeps
                                    // "1234567" as well as "4500000".
                                    if (model.mobile.contains(requireView().findViewById<EditText>(R.id.etFilterMobile).text.toString()))
                                        filtered.add(model)
                                }
                                if (filtered.isEmpty()) {
                                    Toast.makeText(
                                        requireContext(),
                                        "No mobile number found",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }

                                setAdapter(filtered)
                            }
                        }

                        // Clearing the filter here makes the next All Leads click show the
                        // unfiltered list.
                        filter = ""

                        // All Leads becomes filled seagreen with white text and Pending becomes a
                        // red outline.
                        requireView().findViewById<Button>(R.id.btnAllLeads).background =
                            resources.getDrawable(R.drawable.btn_filled)
                        requireView().findViewById<Button>(R.id.btnAllLeads).background.setTint(
                            resources.getColor(R.color.seagreen)
                        )
                        requireView().findViewById<Button>(R.id.btnAllLeads).setTextColor(
                            resources.getColor(
                                R.color.white
                            )
                        )

                        requireView().findViewById<Button>(R.id.btnPendingLeads).background =
                            resources.getDrawable(R.drawable.btn_outline_red)
                        requireView().findViewById<Button>(R.id.btnPendingLeads)
                            .setTextColor(resources.getColor(android.R.color.black))

                    }
                }
            } catch (e: java.lang.Exception) {
                // If the reply arrives after the view is gone, requireView throws
                // IllegalStateException, which ends up here. The view?. chain lets this hide run
                // without throwing again.
                e.printStackTrace()

                view?.findViewById<ProgressBar>(R.id.pbLeads)?.visibility =
                    View.GONE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private val callBackGetPendingLead = object : NetworkInterface {
        @SuppressLint("NotifyDataSetChanged")
        override fun callback(result: String) {
            try {
                val leadTable = Gson().fromJson<LeadTable>(result, LeadTable::class.java)

                if (leadTable != null && leadTable.status == "1") {
                    requireView().findViewById<ProgressBar>(R.id.pbLeads).visibility =
                        View.GONE


                    // It is set before the credit check, so taps are treated as pending even if
                    // the list is not replaced.
                    leadStatus = "pending"


                    if (credit != "" && credit != null) {
                        // The raw response is cached so onViewCreated can parse it back as a
                        // LeadTable on the next start; an empty list is cached and shown too.
                        preferenceManager!!.savePendingLeads(
                            "${credentials!!.user!!.temple_id}pendingleads",
                            result
                        )
                        // This list object is the one setAdapter's item taps remove from.
                        setAdapter(leadTable.pending_leads)
                        requireView().findViewById<Button>(R.id.btnPendingLeads).text =
                            "Pending Leads(${leadTable.pending_leads.size})"
                        // A non-empty list also fills the button. With zero pending leads the
                        // button keeps its outline.
                        if (leadTable.pending_leads.size > 0) {
                            requireView().findViewById<Button>(R.id.btnPendingLeads).background =
                                resources.getDrawable(R.drawable.btn_filled)
                            requireView().findViewById<Button>(R.id.btnPendingLeads).background.setTint(
                                resources.getColor(
                                    R.color.orangered
                                )
                            )
                            requireView().findViewById<Button>(R.id.btnPendingLeads).setTextColor(
                                resources.getColor(
                                    R.color.white
                                )
                            )


                            requireView().findViewById<Button>(R.id.btnAllLeads).background =
                                resources.getDrawable(R.drawable.btn_outline_green)
                            requireView().findViewById<Button>(R.id.btnAllLeads)
                                .setTextColor(resources.getColor(android.R.color.black))
                        } else {
                            // With zero leads only the Pending button changes; the All Leads style
                            // is left as it was.
                            requireView().findViewById<Button>(R.id.btnPendingLeads).background =
                                resources.getDrawable(R.drawable.btn_outline_red)
                        }
                    }


                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()

                // The view?. check first avoids calling requireView when the view no longer
                // exists.
                if (view?.findViewById<ProgressBar>(R.id.pbLeads)?.visibility == View.VISIBLE) {
                    requireView().findViewById<ProgressBar>(R.id.pbLeads).visibility =
                        View.GONE
                }
            }
        }
    }

    /**
     * Handles the assignment reply. There is no status check, so any non-null parse shows
     * model.assign.
     */
    private val callBackAssignment = object : NetworkInterface {
        @SuppressLint("NotifyDataSetChanged")
        override fun callback(result: String) {
            try {
                val model = Gson().fromJson<LeadTable>(result, LeadTable::class.java)

                if (model != null) {
                    leadStatus = "assign"
                    // With type 0 Assigned By Me is shown as active, otherwise Assigned To Me. The
                    // other button becomes transparent with black text.
                    if(type==0) {
                        requireView().findViewById<Button>(R.id.btnAssignedByMe)
                            .setBackgroundResource(R.color.btnGreen)
                        requireView().findViewById<Button>(R.id.btnAssignedByMe)
                            .setTextColor(resources.getColor(android.R.color.white))

                        requireView().findViewById<Button>(R.id.btnAssignedToMe)
                            .setBackgroundResource(android.R.color.transparent)
                        requireView().findViewById<Button>(R.id.btnAssignedToMe)
                            .setTextColor(resources.getColor(android.R.color.black))
                    }else{
                        requireView().findViewById<Button>(R.id.btnAssignedToMe)
                            .setBackgroundResource(R.color.btnGreen)
                        requireView().findViewById<Button>(R.id.btnAssignedToMe)
                            .setTextColor(resources.getColor(android.R.color.white))

                        requireView().findViewById<Button>(R.id.btnAssignedByMe)
                            .setBackgroundResource(android.R.color.transparent)
                        requireView().findViewById<Button>(R.id.btnAssignedByMe)
                            .setTextColor(resources.getColor(android.R.color.black))
                    }
                    // After the assignment list is shown, Pending is reset to an outline. The All
                    // Leads style is not touched here.
                    setAdapter(model.assign)
                    requireView().findViewById<Button>(R.id.btnPendingLeads).background =
                        resources.getDrawable(R.drawable.btn_outline_red)
                    requireView().findViewById<Button>(R.id.btnPendingLeads)
                        .setTextColor(resources.getColor(android.R.color.black))
                    requireView().findViewById<ProgressBar>(R.id.pbLeads).visibility =
                        View.GONE

                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()

                view?.findViewById<ProgressBar>(R.id.pbLeads)?.visibility =
                    View.GONE
            }
        }
    }

    /**
     * Builds a new LeadsAdapter and layout manager on every call and binds them to rvLeads. The
     * list passed in is kept by reference, because item taps change it.
     */
    fun setAdapter(list: ArrayList<TableLeads>) {
        val adapter: LeadsAdapter

        val layoutManager = LinearLayoutManager(context)
        // credit!! throws if credit is null, so callers rely on the callbacks' credit check.
        adapter = object : LeadsAdapter(requireContext(), credit!!) {
            override fun onItemClick(position: Int) {
                // Taps only remove entries while the pending list is shown; in "all" or "assign"
                // they do nothing here.
                if(leadStatus=="pending") {
                    // Removes the entry from the caller's list itself. For example, with 5 leads,
                    // a tap at position 2 leaves 4 and the button reads "Pending Leads(4)".
                    list.removeAt(position)
                    requireView().findViewById<Button>(R.id.btnPendingLeads).text =
                        "Pending Leads(${list.size})"
                    // Overwrites the cache with a new LeadTable that carries only pending_leads,
                    // with its other fields at their defaults. The cache load in onViewCreated
                    // reads only pending_leads from it.
                    preferenceManager!!.savePendingLeads(
                        "${credentials!!.user!!.temple_id}pendingleads",
                        Gson().toJson(LeadTable().apply { pending_leads = list })
                    )

                    // Rebinds a fresh adapter to the shortened list, so positions match the
                    // remaining items on the next tap.
                    setAdapter(list)
                }
            }
        }

        // A new layout manager and item animator are attached on each call, together with the new
        // adapter.
        requireView().findViewById<RecyclerView>(R.id.rvLeads).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvLeads).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.rvLeads).adapter = adapter


        // The list reaches the adapter only through setData, after the adapter is already
        // attached.
        adapter.setData(list)
    }
}

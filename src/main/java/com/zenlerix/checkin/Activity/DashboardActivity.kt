/*
 * Shows a dashboard with lead counters, an attendance table for a chosen date range, and a
 * phone-number lookup that opens AddLeadsActivity. Every network action follows the same steps:
 * show the shared progress dialog, check connectivity, build header and param maps for HomeApis,
 * and execute with a NetworkInterface callback field. That callback parses the JSON result with
 * Gson, updates the views and dismisses the dialog. The counters load once in onCreate, attendance
 * loads on demand, and onResume checks the stored check-in time each time the screen returns.
 */
package com.zenlerix.checkin.Activity

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import com.google.gson.Gson
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.ApiAttendance
import com.zenlerix.Model.ApiLeads
import com.zenlerix.Model.LeadDataTable
import com.zenlerix.Model.TableAttendance
import com.zenlerix.checkin.Fragments.LeadsFragment
import com.zenlerix.checkin.Helper.CommonFunctions
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.R

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import org.jetbrains.anko.toast

class DashboardActivity : AppCompatActivity() {

    /**
     * Set to the activity itself in onCreate; the callback fields and dialogs use it, so onCreate
     * must run before any request is made.
     */
    private lateinit var context: Context
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Replaced by a new Dialog on each tap of the visits card; callBackCheckLeadExists dismisses
     * whichever one was created last.
     */
    private lateinit var dialogCheck: Dialog
    private lateinit var preferenceManager: PreferenceManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        context = this
        customProgressDialog = CustomProgressDialog(context)
        preferenceManager = PreferenceManager(context)

        setSupportActionBar(findViewById(R.id.toolbar_home))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar_home).setNavigationOnClickListener {
            onBackPressed()
        }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tbTitle).text = "Dashboard"

        // Counters are requested once per creation, not on resume, so returning to the screen
        // keeps the values already shown.
        getLeadDataCount()
        //DATE CLICKS
        findViewById<EditText>(R.id.etAttFrom).setOnClickListener {
            // The text these fields hold is sent unchanged as the from and to params by
            // getAttendence.
            CommonFunctions.getDateFull(findViewById<EditText>(R.id.etAttFrom), context)
        }
        findViewById<EditText>(R.id.etAttTo).setOnClickListener {
            CommonFunctions.getDateFull(findViewById<EditText>(R.id.etAttTo), context)
        }

        findViewById<TextView>(R.id.tvGetAtt).setOnClickListener {
            // Both dates must be non-empty before a request is sent; only the first empty field
            // gets an error, so From is reported before To.
            if (findViewById<EditText>(R.id.etAttFrom).text.toString() == "") {
                findViewById<EditText>(R.id.etAttFrom).error = "Please Select a 'From' date"
            } else if (findViewById<EditText>(R.id.etAttTo).text.toString() == "") {
                findViewById<EditText>(R.id.etAttTo).error = "Please Select a 'To' date"
            } else {
                getAttendence()
            }
        }
        // The zoom animation is started once here on the visits label and is not restarted in
        // onResume.
        val myAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.zoom_animation)
        findViewById<TextView>(R.id.tvVisitsToday).startAnimation(myAnim)

        findViewById<CardView>(R.id.cvVisitsToday).setOnClickListener {
            checkNumberDialog()
        }
        findViewById<CardView>(R.id.cvLeader).setOnClickListener {
            val intent = Intent(context, LeaderboardActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Assigned when the activity is constructed, before onCreate, but it only touches views when
     * HomeApis calls back after setContentView has run.
     */
    private val callBackLeadDataCount: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val leadDataCount: LeadDataTable? = Gson().fromJson(result,
                        LeadDataTable::class.java)
                if (leadDataCount != null) {
                    // Each text is set to the raw string first, and the animator then overwrites
                    // it starting from 0. toInt throws on a non-integer value, which jumps to the
                    // catch, so the counters after it stay unset. The dialog is still dismissed
                    // there.
                    findViewById<TextView>(R.id.tvFollowUps).text = leadDataCount.count_followUp
                    startCountAnimation(leadDataCount.count_followUp.toInt(),
                            findViewById<TextView>(R.id.tvFollowUps))

                    findViewById<TextView>(R.id.tvAppointments).text = leadDataCount.appointment_count
                    startCountAnimation(leadDataCount.appointment_count.toInt(),
                            findViewById<TextView>(R.id.tvAppointments))

                    findViewById<TextView>(R.id.tvVisits).text = leadDataCount.leads_visits_count
                    startCountAnimation(leadDataCount.leads_visits_count.toInt(),
                            findViewById<TextView>(R.id.tvVisits))

                    findViewById<TextView>(R.id.tvRegistration).text = leadDataCount.today_registration_count
                    startCountAnimation(leadDataCount.today_registration_count.toInt(),
                            findViewById<TextView>(R.id.tvRegistration))

                    // The conversion figure is shown as the raw string, without toInt or an
                    // animation.
                    findViewById<TextView>(R.id.tvConversion).text = leadDataCount.conversion_count_last_fifteen_days
                }
                customProgressDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog.dismiss()
            }
        }
    }

    /**
     * The text runs from 0 to targetCount over 4 seconds, updated on every frame. A negative total
     * counts downward.
     */
    private fun startCountAnimation(targetCount: Int, textView: TextView) {
        try {
            // ofInt interpolates between 0 and targetCount, so a target of 0 simply leaves "0"
            // showing.
            val animator = ValueAnimator.ofInt(0, targetCount)
            animator.duration = 4000
            animator.addUpdateListener { animation -> textView.text = animation.animatedValue.toString() }
            animator.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getLeadDataCount() {
        // The progress dialog is shown before the request and is closed in the callback on both
        // its success and exception paths, or at once when offline.
        customProgressDialog.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context)) {
                val headers = HashMap<String, String>()
                // The token comes from the static LeadsFragment.credit and is sent with the "Token
                // " prefix; this counts request sends no params.
                headers["Authorization"] = "Token ${LeadsFragment.credit}"

                val params = HashMap<String, String>()

                val homeApis = HomeApis(headers, params)
                CommonFunctions.logData("Params", params.toString())
                homeApis.execute(HomeApis.LEADDATACOUNT, callBackLeadDataCount)
            } else {
                Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
                customProgressDialog.dismiss()
            }
        } catch (e: Exception) {
            // An exception thrown before execute leaves the progress dialog showing, because only
            // the callback and the offline branch dismiss it.
            e.printStackTrace()
        }
    }

    /**
     * Runs every time the activity comes to the foreground, so the check-in expiry is tested again
     * after any other screen or app.
     */
    override fun onResume() {
        super.onResume()
        if (preferenceManager.checkInData != null) {
            val dt = Calendar.getInstance()
            // Whole minutes since the epoch; the stored check-in value is subtracted from this, so
            // a gap above 15 shows the checked-out dialog. For example, 1000 against a stored 984
            // gives 16, which triggers it.
            val dateTime = dt.timeInMillis / 60000

            if (dateTime - preferenceManager.checkInData!!.toLong() > 15) {
                GlobalMethods.showCheckInDialog(context, "You Have been checked out,Please Check In to continue using the app")
            }
        } else {
            // No stored check-in at all gets a different prompt from an expired one.
            GlobalMethods.showCheckInDialog(context, "Check In to Continue using the app")
        }
    }

    private fun getAttendence() {
        customProgressDialog.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context)) {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Token ${LeadsFragment.credit}"

                val params = HashMap<String, String>()
                // The date strings are sent exactly as the fields display them, with no parsing or
                // reordering, so a From later than To is passed through as is.
                params["from"] = findViewById<EditText>(R.id.etAttFrom).text.toString()
                params["to"] = findViewById<EditText>(R.id.etAttTo).text.toString()

                val homeApis = HomeApis(headers, params)
                CommonFunctions.logData("Params", params.toString())
                homeApis.execute(HomeApis.GET_ATTENDENCE, callBackAttendence)
            } else {
                Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
                customProgressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val callBackAttendence: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val apiAttendance: ApiAttendance? = Gson().fromJson(result, ApiAttendance::class.java)
                if (apiAttendance != null) {
                    // Only the data list is used; any status or message in the response is not
                    // checked here.
                    setRows(apiAttendance.data!!)
                }
                customProgressDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog.dismiss()
            }
        }
    }

    private fun setRows(data: ArrayList<TableAttendance>) {
        // Clearing first means each query replaces the previous table instead of appending to it.
        findViewById<TableLayout>(R.id.tlAtt).removeAllViews()
        var i = 0
        for (tableattendance in data) {
            val row = TableRow(context)
            val lp = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT)
            row.layoutParams = lp
            row.background = resources.getDrawable(R.drawable.layout_button_outline_blue)
            // This second params object replaces the one set just above, so each row ends up with
            // 10-pixel top and bottom margins.
            val layoutParams = TableRow.LayoutParams()
            layoutParams.topMargin = 10
            layoutParams.bottomMargin = 10

            row.layoutParams = layoutParams

            val date = TextView(context)
            val attendance = TextView(context)
            attendance.setPadding(10, 30, 10, 30)

            // The count is parsed as a float. Zero or negative goes to the "0 hrs" branch, and
            // anything above zero is converted to hours.
            if (tableattendance.checkInCount.toFloat() > 0) {
                attendance.setTextColor(resources.getColor(R.color.white))
                attendance.textSize = 16F
                // Sixteen check-ins is 16 × 15 / 60 = 4.0 hours, the smallest count shown in
                // green; for example 10 gives 2.5 hrs in red.
                if (tableattendance.checkInCount.toFloat() >= 16) {
                    attendance.setBackgroundColor(resources.getColor(R.color.btnGreen))
                } else {
                    attendance.setBackgroundColor(resources.getColor(R.color.colorRed))
                }
                // each check-in counts for 15 minutes
                attendance.text = "    ${((tableattendance.checkInCount.toFloat() * 15) / 60)} hrs    "
            } else {
                attendance.setTextColor(resources.getColor(R.color.white))
                attendance.setBackgroundColor(resources.getColor(R.color.colorRed))
                attendance.text = "    0 hrs    "
            }

            date.text = "             ${tableattendance.date}                         "

            row.addView(date)
            row.addView(attendance)

            // The index i grows from 0 in list order, so rows appear in the same order as the
            // response data.
            findViewById<TableLayout>(R.id.tlAtt).addView(row, i++)
        }
    }


    private fun checkNumberDialog() {
        dialogCheck = Dialog(context, android.R.style.ThemeOverlay_Material_Dialog_Alert)
        dialogCheck.setContentView(R.layout.check_number_exists_layout)
        // Cancelable, so back or an outside tap closes it without a lookup.
        dialogCheck.setCancelable(true)
        dialogCheck.findViewById<Button>(R.id.btnCheck).setOnClickListener {
            // The dialog's own EditText is passed along so a validation error shows on that field.
            validateVisitToday(dialogCheck.findViewById<EditText>(R.id.etNumber).text.toString(),
                    dialogCheck.findViewById(R.id.etNumber))
        }
        dialogCheck.show()
    }

    private fun validateVisitToday(number: String, editText: EditText) {
        // The number must pass isValidContact and also be at least 10 characters; otherwise no
        // request is made and the dialog stays open.
        if (!CommonFunctions.isValidContact(number) || (number.length < 10)) {
            editText.error = "Enter a valid number"
        } else {
            checkLeadExists(number)
        }
    }

    private fun checkLeadExists(number: String) {
        customProgressDialog.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context)) {
                // Unlike the other requests, no Authorization header is added here; only the
                // mobile param is sent.
                val headers = HashMap<String, String>()

                val params = HashMap<String, String>()
                params["mobile"] = number

                val homeApis = HomeApis(headers, params)
                CommonFunctions.logData("Params", params.toString())
                homeApis.execute(HomeApis.CHECK_LEAD_EXISTS, callBackCheckLeadExists)
            } else {
                Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                        Toast.LENGTH_SHORT).show()
                customProgressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val callBackCheckLeadExists: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val apiLeads: ApiLeads? = Gson().fromJson(result,
                    ApiLeads::class.java)
                if (apiLeads != null) {
                    // Status 1 means a matching lead was returned. Its response is serialized back
                    // to JSON under the "checkExists" extra and the number dialog is closed.
                    if (apiLeads.status == 1) {
                        dialogCheck.dismiss()
                        val intent = Intent(context, AddLeadsActivity::class.java)
                        intent.putExtra("checkExists", Gson().toJson(apiLeads.response))
                        startActivity(intent)
                    } else {
                        // Any other status shows the server message and opens an empty
                        // AddLeadsActivity, leaving the number dialog open beneath it.
                        context.toast(apiLeads.message)
                        val intent = Intent(context, AddLeadsActivity::class.java)
                        startActivity(intent)
                    }
                }
                // Reached whether or not the parse produced an object, so a null result still
                // closes the progress dialog.
                customProgressDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog.dismiss()
            }
        }
    }

}

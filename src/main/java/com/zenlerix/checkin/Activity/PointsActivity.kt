/*
 * Shows a temple's points in two steps. onCreate sets up the toolbar and shows the intent's total
 * at once, then calls getPoints. getPoints reads the stored login JSON and, when online, requests
 * points for that user's temple_id. callBackGetPoints replaces the total and fills the day, week
 * and month views. If there is no stored user, no connection or an unusable reply, the first total
 * is all that shows.
 */
package com.zenlerix.checkin.Activity

import android.content.Context
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Model.ApiPoints
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.R

import kotlinx.android.synthetic.main.activity_points.*

/**
 * The temple's points: the total handed over by the home screen ("points"), then today's, this
 * week's and this month's from the server.
 */
class PointsActivity : AppCompatActivity() {

    // Assigned at the top of onCreate. getPoints and the request read it, so they must run after
    // that assignment.
    private lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_points)
        context = this
        setSupportActionBar(toolbar_home)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar_home.setNavigationOnClickListener {
            onBackPressed()
        }
        tbTitle.text = "Points"
        // This value shows until the server answers. With no "points" extra, getStringExtra
        // returns null and the view stays empty.
        tvTotalPoints.text = intent.getStringExtra("points")
        getPoints()
    }

    private fun getPoints() {
        // Gson returns null for null input, so an empty preference gives null credentials rather
        // than an exception.
        val credentials = Gson().fromJson(PreferenceManager(context).loginCredentials, OtpModel::class.java)
        // When no user is signed in, nothing is requested and the intent's total stays on screen.
        if (credentials?.user == null) return
        if (ConnectionDetector.isConnectingToInternet(context)) {
            val params = HashMap<String, String>()
            params["temple_id"] = credentials.user!!.temple_id
            // Only temple_id is sent, and the first map is empty; the answer arrives in
            // callBackGetPoints.
            HomeApis(HashMap(), params).execute(HomeApis.GET_POINTS, callBackGetPoints)
        } else {
            Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
        }
    }

    // An answer Gson can't parse is caught and logged, and one without a point object returns
    // early. In both cases all four views keep what they showed before.
    private val callBackGetPoints = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val point = Gson().fromJson(result, ApiPoints::class.java)?.point ?: return
                tvTotalPoints.text = "${point.total} Points"
                tvTodayPoints.text = "Today: ${point.today}"
                tvWeekPoints.text = "This week: ${point.week}"
                tvMonthPoints.text = "This month: ${point.month}"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/*
 * Fetches the temple's point totals and shows them as four lines of text. onViewCreated reads the
 * saved login credentials as an OtpModel and sends the user's temple_id to HomeApis with
 * GET_POINTS. callBackPoints then parses the reply as ApiPoints and writes it into tvTabDetails of
 * the shared profile-tab layout. Without a saved user or a connection, no request is made.
 */
package com.zenlerix.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Model.ApiPoints
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.R

import kotlinx.android.synthetic.main.fragment_profile_tab.*

/**
 * The temple's points for today, this week, this month and in all.
 */
class PointChartFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val credentials = Gson().fromJson(PreferenceManager(requireContext()).loginCredentials, OtpModel::class.java)
        // Both checks must pass. Otherwise the fragment keeps its layout text and the user gets no
        // message.
        if (credentials?.user != null && ConnectionDetector.isConnectingToInternet(requireContext())) {
            val params = HashMap<String, String>()
            params["temple_id"] = credentials.user!!.temple_id
            HomeApis(HashMap(), params).execute(HomeApis.GET_POINTS, callBackPoints)
        }
    }

    private val callBackPoints = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                // A reply that parses to null or has no point object returns without touching the
                // view. A body that is not valid JSON throws and is caught below.
                val point = Gson().fromJson(result, ApiPoints::class.java)?.point ?: return
                // The safe call matters because the reply can arrive after the fragment's view is
                // destroyed. The synthetic lookup then gives null and the write is skipped.
                tvTabDetails?.text = "Today: ${point.today}\nThis week: ${point.week}\n" +
                        "This month: ${point.month}\nTotal: ${point.total}"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

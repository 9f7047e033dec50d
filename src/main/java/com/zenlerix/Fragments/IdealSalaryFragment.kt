/*
 * Shows the salary requirements held in the saved profile as one block of text. The fragment
 * inflates the shared profile-tab layout, then parses the stored profile JSON from
 * PreferenceManager and fills tvTabDetails once the view exists. If no profile is saved, nothing
 * is written.
 */
package com.zenlerix.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.zenlerix.Model.ApiProfile
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

import kotlinx.android.synthetic.main.fragment_profile_tab.*

/**
 * What the full salary asks of the user, from the saved profile: check-in time, late limits,
 * working hours, cash in hand and the weekly off day.
 */
class IdealSalaryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gson returns null for a null or empty stored string, and a reply without a profile
        // object gives a null profile. In either case the method returns early, and the text view
        // keeps what the layout gives it.
        val profile = Gson().fromJson(PreferenceManager(requireContext()).profileData, ApiProfile::class.java)?.profile
            ?: return
        tvTabDetails.text = "Check in by: ${profile.check_in_time}\n" +
                "Late after: ${profile.late_limit}\nVery late after: ${profile.v_late_limit}\n" +
                "Working hours: ${profile.w_hours}\nMinimum working hours: ${profile.min_w_hours}\n" +
                "Minimum cash in hand: ${profile.min_cash_in_hand}\nOff day: ${profile.off_day}"
    }
}

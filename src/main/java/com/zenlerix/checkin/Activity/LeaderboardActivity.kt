/*
 * Leader board screen with two tabs, "Business Done" and "Salary Points". Each tab is a
 * LeaderBoardFragment built with 1 or 2, held by a ViewPagerAdapter and linked to the TabLayout.
 * Every time the screen resumes, it checks the stored check-in minute and prompts for a new
 * check-in when there is none or it has lapsed.
 */
package com.zenlerix.checkin.Activity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.zenlerix.Adapter.ViewPagerAdapter
import com.zenlerix.Fragments.LeaderBoardFragment
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_leaderboard.*

class LeaderboardActivity : AppCompatActivity() {

    private lateinit var adapter:ViewPagerAdapter
    private lateinit var context:Context
    private lateinit var preferenceManager:PreferenceManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaderboard)

        context= this
        preferenceManager= PreferenceManager(context)
        setSupportActionBar(toolbar_home)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar_home.setNavigationOnClickListener {
            onBackPressed()
        }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tbTitle.text = "Leader Board"

        setViewPager()
    }

    private fun setViewPager(){

        // Fragments are added in tab order. The second argument of addFragment is the tab title,
        // so the fragment built with 1 is the first tab.
        adapter= ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(LeaderBoardFragment(1),"Business Done")
        adapter.addFragment(LeaderBoardFragment(2),"Salary Points")

        tlLeader.setupWithViewPager(vpLeader)
        // Keeps both pages in memory, so switching tabs does not recreate either fragment.
        vpLeader.offscreenPageLimit=2
        vpLeader.adapter=adapter
    }

    override fun onResume() {
        super.onResume()
        // check-in is stored in minutes; it expires after 15 minutes
        if (preferenceManager.checkInData !=null){
            // A check-in stored at minute 500 and checked at minute 516 gives 16, which is over
            // 15, so the checked-out dialog appears. At minute 515 the difference is 15 and no
            // dialog is shown.
            if (Calendar.getInstance().timeInMillis/(60*1000)-preferenceManager.checkInData!!.toLong()>15){
                GlobalMethods.showCheckInDialog(context,"You Have been checked out,Please Check In to continue using the app")
            }
        }
        else {
            // No check-in has been stored yet, so the user is asked to check in before going on.
            GlobalMethods.showCheckInDialog(context, "Check In to Continue using the app")
        }
    }

}

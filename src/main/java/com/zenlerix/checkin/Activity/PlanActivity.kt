/*
 * Loads plans and centres through two HomeApis calls started together in onCreate. Each callback
 * fills only its own views, so neither depends on the other having run. callBackPlans builds a
 * two-tab pager of PlansFragment from one PlanModel, and callBackCentres fills rvCentres through
 * CentersAdapter. Offline, neither request is made and a toast is shown.
 */
package com.zenlerix.checkin.Activity

import android.content.Context
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.zenlerix.Adapter.CentersAdapter
import com.zenlerix.Adapter.ViewPagerAdapter
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Fragments.PlansFragment
import com.zenlerix.Model.ApiAllTemples
import com.zenlerix.Model.PlanModel
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.R

import kotlinx.android.synthetic.main.activity_plan.*

/**
 * The subscription plans (online and personalized tabs) and the list of centres.
 */
class PlanActivity : AppCompatActivity() {

    private lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan)
        context = this
        setSupportActionBar(toolbar_home)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar_home.setNavigationOnClickListener {
            onBackPressed()
        }
        tbTitle.text = "Plans"
        if (ConnectionDetector.isConnectingToInternet(context)) {
            HomeApis(HashMap(), HashMap()).execute(HomeApis.PLANSLIST, callBackPlans)
            HomeApis(HashMap(), HashMap()).execute(HomeApis.VIEW_CENTERS, callBackCentres)
        } else {
            Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
        }
    }

    private val callBackPlans = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                // A reply that parses to null returns here and leaves the pager without an
                // adapter.
                val planModel = Gson().fromJson(result, PlanModel::class.java) ?: return
                val adapter = ViewPagerAdapter(supportFragmentManager)
                // Both tabs receive the same PlanModel; only the second argument, "online" or
                // "personalized", sets them apart.
                adapter.addFragment(PlansFragment(planModel, "online"), "Online")
                adapter.addFragment(PlansFragment(planModel, "personalized"), "Personalized")
                vpPlans.adapter = adapter
                // This must follow setting the adapter, because the tabs are built from the
                // pager's current adapter.
                tlPlans.setupWithViewPager(vpPlans)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private val callBackCentres = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val centres = Gson().fromJson(result, ApiAllTemples::class.java) ?: return
                rvCentres.layoutManager = LinearLayoutManager(context)
                // A reply without all_temples gives an empty list, so CentersAdapter never
                // receives null.
                rvCentres.adapter = CentersAdapter(context, centres.all_temples ?: ArrayList())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

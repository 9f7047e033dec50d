/*
 * Shows the training modules in a list. onCreate sets up the toolbar and a progress loader, then
 * getModules requests ALLCATEGORIES from HomeApis when online. callBackModules hides the loader,
 * parses the reply as ModulesModel and hands the modules and the same loader to a CategoryAdapter.
 * Offline, a toast appears and the list stays empty.
 */
package com.zenlerix.checkin.Activity

import android.content.Context
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.kaopiz.kprogresshud.KProgressHUD
import com.zenlerix.Adapter.CategoryAdapter
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Model.ModulesModel
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.R

import kotlinx.android.synthetic.main.activity_categories.*

/**
 * Lists the training modules; tapping one opens its videos through CategoryAdapter.
 */
class CategoriesActivity : AppCompatActivity() {

    private lateinit var context: Context
    private lateinit var loader: KProgressHUD

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)
        context = this
        setSupportActionBar(toolbar_home)
        // The non-null assertion holds because setSupportActionBar has just installed the toolbar
        // as the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar_home.setNavigationOnClickListener {
            onBackPressed()
        }
        tbTitle.text = "Modules"
        // The same loader is shown here and by the adapter while a module's videos load.
        loader = KProgressHUD.create(context)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel(getString(R.string.please_wait))
            .setDetailsLabel(getString(R.string.getting_data))
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
        // The loader must be built before this call, because getModules shows it.
        getModules()
    }

    private fun getModules() {
        if (ConnectionDetector.isConnectingToInternet(context)) {
            loader.show()
            HomeApis(HashMap(), HashMap()).execute(HomeApis.ALLCATEGORIES, callBackModules)
        } else {
            Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
        }
    }

    private val callBackModules = object : NetworkInterface {
        override fun callback(result: String) {
            // The loader is dismissed before parsing, so it closes even when the reply is empty or
            // parsing throws.
            loader.dismiss()
            try {
                // Gson gives null for an empty reply. The list is then left with no adapter.
                val modulesModel = Gson().fromJson(result, ModulesModel::class.java)
                if (modulesModel != null) {
                    // The layout manager and adapter are attached only when data arrives; until
                    // then the RecyclerView has neither.
                    rvCategories.layoutManager = LinearLayoutManager(context)
                    rvCategories.adapter = CategoryAdapter(context, modulesModel.modules, loader)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

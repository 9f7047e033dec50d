/*
 * Shows a list of match records passed in as JSON, loads further pages from a filter endpoint
 * while the user scrolls, and shares a server-made PDF for the records the user selects. In
 * onCreate the intent extras are parsed into findMatches, finding, shareData and
 * currentPageNumber, which init and getSamples then read. Scrolling calls getSamples, and
 * callBackSamples appends each returned page to the same list the adapter shows. Selecting records
 * leads through shareAll, getPdf and callBackPDF to downLoadImage, which saves the PDF and hands
 * it on for sharing. One progress dialog is shown and dismissed across these asynchronous steps,
 * and onResume asks the user to check in again after a gap of more than 15 minutes.
 */
package com.zenlerix.checkin.Activity

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.google.gson.Gson
import com.zenlerix.Adapter.AdapterFindMatches
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Helper.EndlessRecyclerListener
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Helper.GlobalMethodsJava
import com.zenlerix.Model.ApiFilter
import com.zenlerix.Model.ApiMatches
import com.zenlerix.Model.TableFindings
import com.zenlerix.Model.TableMatchData
import com.zenlerix.checkin.Helper.CommonFunctions
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.R
import java.util.Calendar
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_find_match.*
import org.jetbrains.anko.toast

class FindMatchActivity : AppCompatActivity() {
    /**
     * This is the same list object the adapter receives, and callBackSamples appends to it in
     * place, so assigning a new list here would stop the adapter from seeing new pages.
     */
    private var findMatches = ArrayList<TableMatchData>()
    var context: Context? = null
    private var finding: TableFindings? = null
    private var shareData: ApiFilter? = null
    private lateinit var adapter: AdapterFindMatches
    private var customProgressDialog: CustomProgressDialog? = null
    /**
     * Set to true when a page comes back empty or null, which makes onLoadMore stop calling
     * getSamples.
     */
    private var listOver = false
    /**
     * Starts from the sample's current_page and is raised by one before each page request.
     */
    private var currentPageNumber: Int? = null
    /**
     * Filled by getSampleIdsList; its toString() also becomes the PDF file name, e.g. ids 4 and 9
     * give "[4, 9].pdf".
     */
    private var shareIds: ArrayList<String> = ArrayList()
    private var sPrefer: SharedPreferences? = null
    private var preferenceManager: PreferenceManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_match)
        // Stores this instance in the companion object so it can be reached statically.
        findMatchActivity = this
        context = this
        preferenceManager = PreferenceManager(context!!)
        customProgressDialog = CustomProgressDialog(context!!)
        // Resets the shared companion flag each time the screen is created.
        profileShared = false

        // A builder with nothing enabled replaces the active VM policy with one that detects
        // nothing.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        setSupportActionBar(toolbar_home)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar_home.setNavigationOnClickListener { onBackPressed() }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tbTitle.text = "Sample Matches"
        // Without the "sampleData" extra, findMatches stays empty and init only shows the no-data
        // view. The "shareData" extra is read without a check, and getSamples later dereferences
        // it with !!.
        if (intent.hasExtra("sampleData") && intent.getStringExtra("sampleData") != null) {
            val findMatchData =
                Gson().fromJson(intent.getStringExtra("sampleData"), ApiMatches::class.java)
            shareData =
                Gson().fromJson(intent.getStringExtra("shareData"), ApiFilter::class.java)
            finding = findMatchData.findings
            findMatches = finding?.data!!
            currentPageNumber = finding!!.current_page.toInt()
        }
        init()
    }

    private fun init() {
        // An empty list means no adapter and no scroll listener are set up, so no further pages
        // are ever requested.
        if (findMatches.size < 1) {
            recyclerFindMatch.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        } else {
            val linearLayoutManager = LinearLayoutManager(this)
            adapter = object : AdapterFindMatches(applicationContext, findMatches) {
                // The adapter calls this with the current selection. The share button is shown
                // only when more than one record is selected, but the click listener is replaced
                // either way.
                override fun shareAll(selection: java.util.ArrayList<TableMatchData>) {
                    if (selection.size > 1) {
                        tbShare.visibility = View.VISIBLE
                        tbShare.text = "Share All(" + selection.size + ")"
                        tbShare.setOnClickListener {
                            getPdf(getSampleIdsList(selection))
                        }
                    } else {
                        tbShare.visibility = View.GONE
                        tbShare.setOnClickListener {
                            getPdf(getSampleIdsList(selection))
                        }
                    }
                }
            }
            recyclerFindMatch.layoutManager = linearLayoutManager
            recyclerFindMatch.adapter = adapter
            recyclerFindMatch.addOnScrollListener(
                object :
                    EndlessRecyclerListener(linearLayoutManager) {
                    // The page number given here is ignored; getSamples counts pages with
                    // currentPageNumber instead.
                    override fun onLoadMore(current_page: Int) {
                        if (!listOver)
                            getSamples()
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                    }
                }
            )
        }
    }


    /**
     * Keeps the progress dialog open. If the request succeeds, callBackPDF and then downLoadImage
     * decide when the dialog is dismissed. The ids argument is a comma-joined string from
     * getSampleIdsList.
     */
    fun getPdf(ids: String) {
        customProgressDialog!!.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val map = HashMap<String, String>()
                val params = HashMap<String, String>()
                params["selections"] = ids
                val apiController = HomeApis(map, params)
                CommonFunctions.logData(
                    "Params",
                    params.toString()
                )
                apiController.execute(HomeApis.GETPDF, callBackPDF)
            } else {
                customProgressDialog!!.dismiss()
                Toast.makeText(
                    context!!,
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val callBackPDF = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                // An empty url only closes the dialog, and nothing is downloaded.
                val apiSample: ApiMatches = Gson().fromJson(result, ApiMatches::class.java)
                if (apiSample != null) {
                    if (apiSample.url != "") {
                        // The folder lives under the app's external files directory and is created
                        // if it is missing.
                        val appTempDir = context!!.getExternalFilesDir("Hans Team")
                        if (!appTempDir!!.exists() || !appTempDir.isDirectory) {
                            appTempDir.mkdirs()
                        }
                        downLoadImage(
                            "Download pdf",
                            shareIds.toString() + ".pdf",
                            apiSample.url,
                            appTempDir.path
                        )
                    } else
                        customProgressDialog!!.dismiss()

                }
            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog!!.dismiss()
            }
        }
    }

    /**
     * Also resets shareIds as a side effect; for example, ids "12" and "15" return "12,15".
     */
    fun getSampleIdsList(list: ArrayList<TableMatchData>): String {
        shareIds.clear()
        for (e in list) {
            shareIds.add(e.id)
        }
        return shareIds.joinToString(",")
    }

    /**
     * Calls show() again on a dialog that is usually already showing. Download progress is only
     * logged, and on completion the file at dirPath/fileName is passed to shareItemPdf.
     */
    fun downLoadImage(apiTag: String, fileName: String, url: String, dirPath: String) {
        customProgressDialog!!.show()

        AndroidNetworking.download(url, dirPath, fileName).setTag(apiTag)
            .setPriority(Priority.MEDIUM)
            .build().setDownloadProgressListener { bytesDownloaded, totalBytes ->
                GlobalMethods.logData(
                    "bytesss",
                    bytesDownloaded.toString()
                )
            }.startDownload(object : DownloadListener {
                override fun onDownloadComplete() {
                    customProgressDialog!!.dismiss()
                    GlobalMethods.logData("bytesss", "Complete")
                    context!!.toast("Download Complete")
                    GlobalMethodsJava().shareItemPdf(
                        this@FindMatchActivity,
                        url,
                        apiTag,
                        context!!,
                        java.io.File(dirPath, fileName).path
                    )
                }

                // Uses a safe call here, unlike the other dismiss calls.
                override fun onError(error: ANError) {
                    customProgressDialog?.dismiss()
                    GlobalMethods.logData("bytesss", "error $error")
                    context!!.toast("Something went wrong")
                }
            })
    }

    /**
     * Builds the filter request for the next page from shareData and sends it, with results
     * delivered to callBackSamples.
     */
    private fun getSamples() {
        try {
            customProgressDialog!!.show()
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val map = HashMap<String, String>()
                val params = HashMap<String, String>()
                // finding is assigned only in onCreate, so this compares the current_page and
                // last_page of the first page received.
                if (finding!!.current_page > finding!!.last_page) {
                    customProgressDialog!!.dismiss()
                    return
                }
                // With an initial current_page of 1, the first scroll requests page 2 and the next
                // requests page 3.
                currentPageNumber = currentPageNumber!! + 1
                params["page"] = currentPageNumber.toString()
                params["caste"] = shareData!!.caste!!
                params["marital_status"] = shareData!!.marital_status
                params["manglik"] = shareData!!.manglik
                params["food_choice"] = shareData!!.food_choice
                // Asks for the opposite gender: "Male" becomes "Female", and any other value,
                // "Female" included, becomes "Male".
                params["gender"] = if (shareData!!.gender == "Male") "Female" else "Male"
                params["income_min"] = shareData!!.income_min
                params["income_max"] = shareData!!.income_max
                params["age_min"] = shareData!!.age_min
                params["age_max"] = shareData!!.age_max
                params["height_min"] = shareData!!.height_min
                params["height_max"] = shareData!!.height_max
                // For "Male" the filter sends working; for any other gender it sends occupation
                // and citizenship.
                if (shareData!!.gender == "Male") {
                    params["working"] = "Doesn't Matter"
                } else {
                    params["occupation"] = shareData!!.occupation
                    params["citizenship"] = shareData!!.citizenship
                }
                val apiController = HomeApis(map, params)
                CommonFunctions.logData(
                    "Params",
                    params.toString()
                )
                apiController.execute(HomeApis.FILTERMATCHES, callBackSamples)
            } else {
                customProgressDialog!!.dismiss()
                Toast.makeText(
                    context!!,
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val callBackSamples = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val apiSample: ApiMatches = Gson().fromJson(result, ApiMatches::class.java)
                if (apiSample != null) {
                    // New records are appended and the adapter is told only about the added range.
                    // For example, 10 existing rows plus 10 new ones are inserted at position 10
                    // with a count of 10.
                    if (apiSample.findings!!.data != null && apiSample.findings!!.data!!.isNotEmpty()) {
                        listOver = false
                        val oldSize: Int = findMatches.size
                        findMatches.addAll(apiSample.findings!!.data!!)
                        adapter.notifyItemRangeInserted(oldSize, apiSample.findings!!.data!!.size)
                    } else
                        listOver = true
                    customProgressDialog!!.dismiss()
                }

            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog!!.dismiss()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (preferenceManager!!.checkInData != null) {
            // Current time in whole minutes; the stored check-in value is subtracted from it as
            // minutes. A stored 1000 against a current 1016 gives 16, which shows the dialog,
            // while a difference of exactly 15 does not.
            val time = Calendar.getInstance().timeInMillis / (60 * 1000)
            if (time - preferenceManager!!.checkInData!!.toLong() > 15)
                GlobalMethods.showCheckInDialog(
                    context!!,
                    "You Have been checked out,Please Check In to continue using the app"
                )
        } else
            GlobalMethods.showCheckInDialog(context!!, "Check In to Continue using the app")
    }


    /**
     * Static state shared across instances; findMatchActivity holds a plain Activity until
     * onCreate assigns the real screen.
     */
    companion object {
        var findMatchActivity: Activity = Activity()
        var shortListed = false
        var profileShared = false
        var whatsappsharedself = true
    }
}

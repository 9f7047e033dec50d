/*
 * Shows a list of sample matches handed over as JSON in the starting intent, pages in more from
 * the server as the user scrolls, and turns a multi-selection into a shared PDF. onCreate parses
 * the intent into findMatches, the page metadata and the filter in shareData, and init wires the
 * adapter and an endless-scroll listener. Paging runs from onLoadMore through getSamples to
 * callBackSamples, which appends to the same list the adapter holds. Sharing runs from
 * getSampleIdsList through getPdf and callBackPDF to downLoadImage, which hands the saved file to
 * shareItemPdf. Each request shows customProgressDialog, and its callback or error path dismisses
 * it.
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
import com.zenlerix.Adapter.AdapterFindVipMatches
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Helper.EndlessRecyclerListener
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Helper.GlobalMethodsJava
import com.zenlerix.Model.ApiFilter
import com.zenlerix.Model.ApiMatches
import com.zenlerix.Model.ApiVipMatches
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

class FindVipMatchActivity : AppCompatActivity() {
    var context: Context? = null
    private var preferenceManager: PreferenceManager? = null
    private lateinit var adapter: AdapterFindVipMatches
    /**
     * Holds current_page and last_page from the intent. Only onCreate assigns it, so getSamples
     * always checks against those first values.
     */
    private var finding: TableFindings? = null
    /**
     * This same list object is passed to the adapter. callBackSamples appends to it in place, so
     * it must not be reassigned after init.
     */
    private var findMatches = ArrayList<TableMatchData>()
    /**
     * Set to true once a page comes back with no data, which makes onLoadMore stop calling
     * getSamples. A later non-empty page sets it back to false.
     */
    private var listOver = false
    private var sPrefer: SharedPreferences?= null
    /**
     * Filled by getSampleIdsList and read again in callBackPDF to build the PDF file name, so the
     * selection decides both the request and the saved file.
     */
    private var shareIds= ArrayList<String>()
    /**
     * Stays null when the intent has no sampleData, and getSamples dereferences it with !!.
     */
    private var currentPageNumber: Int? = null
    private var customProgressDialog: CustomProgressDialog? = null
    private var shareData: ApiFilter? = null


    /**
     * Companion values are shared by every instance. onCreate points findVipMatchActivity at the
     * running activity and resets profileShared to false.
     */
    companion object {
        var findVipMatchActivity: Activity = Activity()
        var shortListed = false
        var profileShared = false

        var whatsappsharedself = true



    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_match)
        findVipMatchActivity = this@FindVipMatchActivity
        context = this@FindVipMatchActivity
        preferenceManager = PreferenceManager(context!!)
        customProgressDialog = CustomProgressDialog(context!!)
        profileShared = false
        // An empty VmPolicy builder turns on no VM checks and replaces whatever VM policy was set
        // before.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        setSupportActionBar(toolbar_home)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar_home.setNavigationOnClickListener { onBackPressed() }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tbTitle.text = "Sample Matches"


        // Without sampleData, findMatches stays empty and finding, shareData and currentPageNumber
        // stay null, so init shows the no-data view.
        if (this.intent.hasExtra("sampleData") && this.intent.getStringExtra("sampleData") != null) {
            finding = Gson().fromJson<ApiVipMatches>(this.intent.getStringExtra("sampleData"),ApiVipMatches::class.java).profiles
            shareData = Gson().fromJson<ApiFilter>(this.intent.getStringExtra("shareData"),ApiFilter::class.java)
            findMatches = finding!!.data!!
            // Paging carries on from the page the caller already loaded.
            currentPageNumber = finding!!.current_page.toInt()
        }


        init()


    }

    private fun init() {
        // With an empty list the adapter and the scroll listener are never created. The lateinit
        // adapter stays unset, and no paging request can start.
        if (findMatches.size <1){
            recyclerFindMatch.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        }else{

            val layoutManager = LinearLayoutManager(this)
            adapter = object : AdapterFindVipMatches(applicationContext, findMatches) {
                // The adapter passes the current selection. The share button is shown only when
                // two or more items are selected. The click listener is replaced on every call, so
                // it always uses the latest selection.
                override fun shareAll(selection: ArrayList<TableMatchData>) {
                    if (selection.size > 1) {
                        tbShare.visibility = View.VISIBLE
                        tbShare.text = "Share All(${selection.size})"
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



            recyclerFindMatch.layoutManager = layoutManager
            recyclerFindMatch.adapter = adapter
            recyclerFindMatch.addOnScrollListener(object : EndlessRecyclerListener(layoutManager){
                // The page number this listener passes in is ignored. The next page comes from
                // currentPageNumber instead.
                override fun onLoadMore(current_page: Int) {
                    if (!listOver) {
                        getSamples()
                    }

                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })

        }


    }

    /**
     * Sends the comma-joined ids as the "selections" parameter, and callBackPDF handles the reply.
     * With no connection it dismisses the dialog and shows the connectivity toast instead of
     * sending.
     */
    fun getPdf(ids:String){
        customProgressDialog!!.show()
        try {

            if (ConnectionDetector.isConnectingToInternet(context!!)) {

                val headerMap = HashMap<String, String>()
                val params = HashMap<String, String>()

                params["selections"] = ids
                val homeApis = HomeApis(headerMap,params)
                CommonFunctions.logData("Params", params.toString())
                homeApis.execute(HomeApis.GETPDF,callBackPDF)
            } else {
                customProgressDialog!!.dismiss()

                Toast.makeText(context!!,  StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Parses the reply as ApiMatches. Only a non-null response with a non-empty url leads to a
     * download into a subfolder of the app's external files directory.
     */
    private val callBackPDF = object : NetworkInterface {
        override fun callback(result: String) {
            try {

                val response = Gson().fromJson(result, ApiMatches::class.java)
                if (response != null) {
                    // An empty url skips the download and ends the progress dialog.
                    if (response.url!=""){
                        val sampleDirPath = context!!.getExternalFilesDir("Acme Files")

                        // getExternalFilesDir can return null. The !! then throws, and the catch
                        // below dismisses the dialog.
                        if (!sampleDirPath!!.exists() || !sampleDirPath.isDirectory) {
                            sampleDirPath.mkdirs()
                        }
                        // ArrayList.toString brackets the ids, so a selection of "12" and "15" is
                        // saved as "[12, 15].pdf".
                        val pdfFileName = shareIds.toString()+".pdf"
                        downLoadImage("Download pdf", pdfFileName, response.url, sampleDirPath.path)
                    }else{
                        customProgressDialog!!.dismiss()
                    }

                }else{
                    customProgressDialog!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog!!.dismiss()
            }

        }
    }
    /**
     * Rebuilds shareIds from the selection, which also names the downloaded file, and returns the
     * whole list comma-joined, e.g. "12,15".
     */
    fun getSampleIdsList(list:ArrayList<TableMatchData>):String{
        shareIds.clear()

        for (item in list){
            shareIds.add(item.id)
        }
        return shareIds.joinToString(",")
    }
    /**
     * The file goes to dirPath/fileName. The progress listener only logs the byte counts, and the
     * outcome is handled by the DownloadListener below.
     */
    fun downLoadImage(apiTag: String,fileName:String,url:String,dirPath:String) {
        customProgressDialog!!.show()

        AndroidNetworking.download(url, dirPath, fileName)
            .setTag(apiTag)
            .setPriority(Priority.MEDIUM)
            .build()
            .setDownloadProgressListener { bytesDownloaded, totalBytes -> GlobalMethods.logData("bytesss", bytesDownloaded.toString() + "") }
            .startDownload(object : DownloadListener {
                // The dialog is dismissed on both outcomes; on success the downloaded file's path
                // (fileName in dirPath) is handed to shareItemPdf.
                override fun onDownloadComplete() {
                    customProgressDialog!!.dismiss()
                    GlobalMethods.logData("bytesss", "Complete")
                    context!!.toast("Download Complete")
                    val freePdf = GlobalMethodsJava()
                    freePdf.shareItemPdf(
                        this@FindVipMatchActivity,
                        url,
                        apiTag,
                        context!!,
                        java.io.File(dirPath, fileName).path
                    )

                }

                override fun onError(error: ANError) {
                    customProgressDialog?.dismiss()
                    GlobalMethods.logData("bytesss", "error $error")
                    context!!.toast("Something went wrong")

                }
            })
    }

    /**
     * Requests the page after currentPageNumber with the filter from shareData, and
     * callBackSamples appends the result.
     */
    private fun getSamples() {
        try {

            customProgressDialog!!.show()
            if (ConnectionDetector.isConnectingToInternet(context!!)) {

                val headerMap = HashMap<String, String>()
                val params = HashMap<String, String>()
                // Example: with current_page 1 and last_page 3 from the intent, the test passes
                // and currentPageNumber goes from 1 to 2. Because finding never changes, this test
                // gives the same answer on every call, and listOver is what ends paging.
                if (!(this.finding!!.current_page > this.finding!!.last_page)) {
                    this.currentPageNumber = this.currentPageNumber!!.plus(1)
                }else{
                    customProgressDialog!!.dismiss()
                    return
                }
                params["page"] = this.currentPageNumber.toString()
                // All filter values come from shareData. If the intent had no shareData, the !!
                // throws here into the catch.
                params["caste"] = shareData!!.caste!!
                params["marital_status"] = shareData!!.marital_status
                params["manglik"] = shareData!!.manglik
                params["food_choice"] = shareData!!.food_choice
                params["gender"] = shareData!!.gender
                params["income_min"] = shareData!!.income_min
                params["income_max"] = shareData!!.income_max
                params["age_min"] = shareData!!.age_min
                params["age_max"] = shareData!!.age_max
                params["height_min"] = shareData!!.height_min
                params["height_max"] = shareData!!.height_max

                // Always sent empty, whatever the filter holds.
                params["caste_exception"] = ""


                val homeApis = HomeApis(headerMap, params)
                CommonFunctions.logData("Params", params.toString())
                homeApis.execute(HomeApis.GET_OTHERS_PROFILE_MATCHES, callBackSamples)
            } else {
                customProgressDialog!!.dismiss()

                Toast.makeText(context!!, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A null or empty data list marks the list as over. Otherwise the rows are appended and only
     * the new range is announced to the adapter. The dialog is dismissed on every path, including
     * a null profiles, which throws into the catch.
     */
    private val callBackSamples = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val response = Gson().fromJson(result, ApiVipMatches::class.java)
                if (response != null) {
                    val data = response.profiles!!.data
                    if (data==null ||data.isEmpty()) {
                        listOver = true

                    }else {

                        listOver = false
                        val currentPosition = findMatches.size
                        findMatches.addAll(data)
                        // Example: with 10 rows already shown and 10 arriving, the insert starts
                        // at position 10 and covers 10 items, so positions 10 to 19.
                        adapter.notifyItemRangeInserted(currentPosition,data.size)


                    }
                }
                customProgressDialog!!.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog!!.dismiss()
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // A null value means the user has never checked in, and the else branch asks them to.
        val lastCheckInTime = preferenceManager!!.checkInData
        if (lastCheckInTime != null) {
            // check-in time is stored in minutes; it expires after 15 minutes
            val currentTime = Calendar.getInstance().timeInMillis / (1000 * 60)
            // Example: a stored value of 1000 with a current minute of 1016 gives 16, which is
            // over 15, so the dialog shows. A gap of exactly 15 does not trigger it.
            if (currentTime - lastCheckInTime.toLong() > 15) {
                GlobalMethods.showCheckInDialog(
                    context!!,
                    "You Have been checked out,Please Check In to continue using the app"
                )

            }
        } else {
            GlobalMethods.showCheckInDialog(
                context!!,
                "Check In to Continue using the app"
            )
        }
    }

}

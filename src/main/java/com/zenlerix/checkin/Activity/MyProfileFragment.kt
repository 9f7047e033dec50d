/*
 * Runs the signed-in user's profile screen: it shows the cached profile and an ID card image, lets
 * the user share or download that card, change the profile picture and log out. onCreate reads the
 * cached profile and login credentials from PreferenceManager, fills the views, starts the ID card
 * request and wires the buttons. Each network call passes a NetworkInterface callback that parses
 * the result string with Gson. The ID card response fills shareUrl and shareData, which the share
 * and download buttons read. A new picture comes from the camera or gallery through
 * onActivityResult into dpFile, which uploadPhoto sends.
 */
package com.zenlerix.checkin.Activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.intentfilter.androidpermissions.PermissionManager
import com.kaopiz.kprogresshud.KProgressHUD
import com.squareup.picasso.Picasso
import com.zenlerix.Adapter.ViewPagerAdapter
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Apis.MultipartApi
import com.zenlerix.Fragments.IdealSalaryFragment
import com.zenlerix.Fragments.PointChartFragment
import com.zenlerix.Helper.FilePath
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Helper.GlobalMethodsJava
import com.zenlerix.Model.ApiProfile
import com.zenlerix.Model.BaseModel
import com.zenlerix.Model.CardTable
import com.zenlerix.Model.LocationTable
import com.zenlerix.Model.ProfileTable
import com.zenlerix.checkin.Fragments.LeadsFragment
import com.zenlerix.checkin.Helper.AppConstants
import com.zenlerix.checkin.Helper.CommonFunctions
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.LeadTable
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.Model.UserTable
import com.zenlerix.checkin.R

import java.io.File
import java.util.Calendar
import java.util.Collections
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_my_profile.*

import org.jetbrains.anko.share
import org.jetbrains.anko.toast

class MyProfileFragment : AppCompatActivity() {
    private var adapter: ViewPagerAdapter? = null
    /**
     * Created in onCreate; every later !! on it relies on that having run first.
     */
    private var preferenceManager: PreferenceManager? = null
    private var userData: UserTable? = null
    /**
     * Filled in onCreate only when login credentials are stored: credit holds the token that
     * Logout sends, and userData supplies temple_id to uploadPhoto.
     */
    private var credentials: OtpModel? = null
    private var credit: String? = null
    /**
     * Set only by callbackIdCard. shareData is the text "<name>'s ID Card.", used as share text
     * and, with ".png" appended, as the download file name.
     */
    private var shareData: String? = null
    /**
     * The card image address; while it is null or empty the share button does nothing and the
     * download button shows a toast.
     */
    private  var  shareUrl: String?=null
    var  imagePicker: Dialog? = null
    private var customProgressDialog: CustomProgressDialog? = null
    private var loader: KProgressHUD? = null
    private var context: Context? = null
    /**
     * The picture to upload, set in onActivityResult from the camera file or a gallery path;
     * uploadPhoto needs it set before it runs.
     */
    private var dpFile: File? = null
    /**
     * Where the camera app writes the photo. Being lateinit, it is saved only after an
     * isInitialized check.
     */
    lateinit var mCurrentPhotoFile: File
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_my_profile)
        context = this
        preferenceManager = PreferenceManager(context!!)
        customProgressDialog = CustomProgressDialog(context!!)
        // The camera's photo file survives a re-creation of this screen while the camera is open.
        savedInstanceState?.getString("photoFile")?.let { mCurrentPhotoFile = File(it) }
        setSupportActionBar(toolbar_home)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar_home.setNavigationOnClickListener {
            super.onBackPressed()
        }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tbTitle.text = "My Profile"
        // Installs a VM policy built with no detections, replacing any policy set earlier in the
        // process.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        adapter = ViewPagerAdapter(supportFragmentManager)
        // The profile fields and the tabs appear only when a cached profile exists, because
        // setData also builds the view pager. Both profile and location must be present or the !!
        // throws.
        if (preferenceManager!!.profileData != null) {
            val table = Gson().fromJson(preferenceManager!!.profileData, ApiProfile::class.java)
            val profileData = table.profile!!
            val locationData = table.location!!
            setData(profileData, locationData)
        }
        if(preferenceManager!!.loginCredentials!=null){
            credentials = Gson().fromJson(preferenceManager!!.loginCredentials, OtpModel::class.java)
            userData = credentials!!.user
            credit = credentials!!.token
        }
        // Runs on every creation, so re-creating the screen asks for the card again.
        getIdCard()
        // Built here but shown only by the download button and dismissed by either download
        // outcome. It is not cancellable, so the user waits for one of them.
        loader = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setDetailsLabel("Downloading!!")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
        logout.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            // Yes calls Logout. Because the dialog is not cancelable, Back or a tap outside does
            // not close it.
            builder.setMessage("Do you want to logout ?").setCancelable(false).setPositiveButton("Yes"
            ) { dialog, id -> Logout() }.setNegativeButton("No"
            ) { dialog, id ->
                dialog.cancel()
            }
            val alert: AlertDialog = builder.create()
            alert.setTitle("Alert")
            alert.show()
        }
        shareIDCard.setOnClickListener {
            try {
                // Before the ID card response has arrived, a tap here does nothing.
                if (shareUrl != null && shareUrl != "") {
                    GlobalMethodsJava().shareItem(
                            this,
                           shareUrl,
                            shareData,
                            context
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        downloadIDCard.setOnClickListener {
            try {
                // The folder sits at the external storage root and is created on the first
                // download.
                val folder = File(
                        Environment.getExternalStorageDirectory().toString(),
                        "Example Team"
                )
                if (!folder.exists() || !folder.isDirectory) folder.mkdirs()
                if (shareUrl!= null && shareUrl != "") {
                    // Shown before the download starts; downLoadImage's listener dismisses it.
                    loader!!.show()
                    downLoadImage(
                            "Download ID Card", shareData + ".png",
                            shareUrl!!, folder.path
                    )
                } else {
                    context!!.toast("Please upload your profile picture")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        btnShareWebsite.setOnClickListener {
            try {
                context!!.share(" You can visit our website and register with us by clicking below. Click \n https://website.example")

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Each of the three permissions is checked with its own request. The listeners take no
        // action, so nothing here waits for the answer.
        val permissionManager = PermissionManager.getInstance(context)
        permissionManager.checkPermissions(
                Collections.singleton(Manifest.permission.READ_EXTERNAL_STORAGE),
                object : PermissionManager.PermissionRequestListener {
                    override fun onPermissionGranted() {}
                    override fun onPermissionDenied() {}
                })
        permissionManager.checkPermissions(
                Collections.singleton(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                object : PermissionManager.PermissionRequestListener {
                    override fun onPermissionGranted() {}
                    override fun onPermissionDenied() {}
                })
        permissionManager.checkPermissions(
                Collections.singleton(Manifest.permission.CAMERA),
                object : PermissionManager.PermissionRequestListener {
                    override fun onPermissionGranted() {}
                    override fun onPermissionDenied() {}
                })
        rlProfilePic.setOnClickListener { openImagePickerDialog() }
    }

    /**
     * Fills the name, address and about text, builds the tabs, and loads the photo with Glide from
     * a fixed base address followed by profileData.photo, cropped to a circle.
     */
    private fun setData(profileData: ProfileTable, locationData: LocationTable) {
        tvMmName.text = profileData.name
        tvAddress.text = locationData.detailed_address
        tvAboutProfile.text = profileData.about
        setViewPager()
        Glide.with(context!!)
                .load("https://media.example/representative/" + profileData.photo)
                .apply(RequestOptions.circleCropTransform())
                .into(ivMmProfilePic)
    }

    /**
     * Sends the ID card request with the token from LeadsFragment.credit rather than this screen's
     * credit field. Offline it only shows a toast, so shareUrl stays null.
     */
    private fun getIdCard() {
        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val header = HashMap<String, String>()
                header["Authorization"] = "Token " + LeadsFragment.credit
                val params = HashMap<String, String>()
                val homeApis = HomeApis(header, params)
                Log.e("Params", params.toString())
                // IDCARD selects the ID card request inside HomeApis, and the params map is sent
                // empty.
                homeApis.execute(HomeApis.IDCARD, callbackIdCard)
            } else {
                context!!.toast("Connection Error")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The card is shown only when status equals the string "1": ivIdCard is revealed, tvAsStatus
     * hidden and the image loaded with Picasso. Any other status leaves the views unchanged
     * without a message. A null parse shows a toast, and parse errors are caught and printed.
     */
    private val callbackIdCard = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val apiResponse = Gson().fromJson(result, CardTable::class.java)
                if (apiResponse != null) {
                    if (apiResponse.status == "1") {
                        ivIdCard!!.visibility = View.VISIBLE
                        tvAsStatus!!.visibility = View.GONE
                        Picasso.with(context!!).load(apiResponse.matchmaker_id_card)
                                .into(findViewById<ImageView>(R.id.ivIdCard))
                        shareUrl= apiResponse.matchmaker_id_card
                        shareData= apiResponse.name+"'s ID Card."
                    }
                } else {
                    context!!.toast("Something went wrong")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }
    /**
     * Shows the progress dialog, which callBackLogout dismisses when a response arrives. Offline,
     * the dialog is dismissed here right after the toast.
     */
    fun Logout() {
        customProgressDialog!!.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val header = HashMap<String, String>()
                header["Authorization"] = "Token " + credit

                val params = HashMap<String, String>()
                params["auth_token"] = credit.toString()
                val homeApis = HomeApis(header, params)
                CommonFunctions.logData("Params", params.toString())
                // LOGOUT selects the logout request. The token is sent both in the header and as
                // auth_token.
                homeApis.execute(HomeApis.LOGOUT, callBackLogout)
            } else {
                Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
                customProgressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Here status is compared as the number 1. On success the stored credentials are replaced by
     * passing "null" to logoutCredentials and the login screen starts. Any other status leaves the
     * user on this screen with no message.
     */
    private val callBackLogout = object : NetworkInterface {
        override fun callback(result: String) {
            // Dismissed before parsing, so the dialog closes even when the parse fails.
            customProgressDialog!!.dismiss()
            try {
                val apiData = Gson().fromJson(result, BaseModel::class.java)

                if (apiData != null) {
                    if (apiData.status == 1) {
                        preferenceManager!!.logoutCredentials("null")
                        val loginIntent = Intent(context, LoginActivity::class.java)
                        // CLEAR_TASK with NEW_TASK finishes the signed-in screens of this task, so
                        // Back from the login screen cannot return to them.
                        loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(loginIntent) }

                } else {
                    context!!.toast("Something went wrong")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Saves url as dirPath/fileName with Fast Android Networking, tagged with apiTag. The caller
     * shows loader first, and both onDownloadComplete and onError dismiss it; progress is only
     * logged.
     */
    fun downLoadImage(
            apiTag: String, fileName: String,
            url: String, dirPath: String
    ) {
        AndroidNetworking.download(url, dirPath, fileName)
                .setTag(apiTag)
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener { bytesDownloaded, totalBytes ->
                    GlobalMethods.logData("bytesss", bytesDownloaded.toString())
                }
                .startDownload(object : DownloadListener {
                    override fun onDownloadComplete() {
                        loader!!.dismiss()
                        GlobalMethods.logData("bytesss", "Complete")
                        context!!.toast("Download Complete")
                    }

                    override fun onError(error: ANError) {
                        loader?.dismiss()
                        GlobalMethods.logData("bytesss", "error $error")
                        context!!.toast("Something went wrong")
                    }
                })
    }

    /**
     * Runs on each return to the screen. With no check-in stored, the check-in dialog always
     * shows.
     */
    override fun onResume() {
        super.onResume()
        if (preferenceManager!!.checkInData != null) {
            val time: Calendar = Calendar.getInstance()
            // Minutes since the epoch. checkInData is read as a minute count in the same unit.
            val timenow = time.timeInMillis / (60 * 1000)
            // For example, a stored 28000000 against a current 28000016 gives 16, above 15, so the
            // checked-out dialog shows. A gap of exactly 15 does not.
            if (timenow - preferenceManager!!.checkInData!!.toLong() > 15) {
                GlobalMethods.showCheckInDialog(context!!, "You Have been checked out,Please Check In to continue using the app")
            }
        } else {
            GlobalMethods.showCheckInDialog(context!!, "Check In to Continue using the app")
        }
    }
    /**
     * On status "1" the returned profile_pic replaces the picture in ivMmProfilePic, cropped to a
     * circle. Other statuses and a null parse pass silently.
     */
    private val callBackUploadPhoto = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val apiData = Gson().fromJson(result, LeadTable::class.java)
                if (apiData != null) {
                    if (apiData.status == "1") {
                        Toast.makeText(context!!, "Picture Uploaded", Toast.LENGTH_SHORT).show()
                        Glide.with(context!!).load(apiData.profile_pic)
                                .apply(RequestOptions.circleCropTransform())
                                .into(ivMmProfilePic!!)

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
    /**
     * Sends dpFile as the multipart field profile_pic, with temple_id from the logged-in user as a
     * plain parameter. If credentials were never loaded, userData!! throws and the catch prints
     * it, so no request goes out.
     */
    private fun uploadPhoto() {
        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val params = HashMap<String, String>()
                params["temple_id"] = userData!!.temple_id.toString()
                val multipartRequestParams = HashMap<String, Any>()
                multipartRequestParams["profile_pic"] = dpFile!!
                val mMultipartApi = MultipartApi(params,multipartRequestParams, context!!)
                CommonFunctions.logData("Params", params.toString())
               mMultipartApi.execute(MultipartApi.UPLOAD_PHOTO, callBackUploadPhoto)
            } else {
                Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * A new dialog is built on each tap. Each choice starts its activity first and then closes the
     * dialog.
     */
    fun openImagePickerDialog() {
        imagePicker = Dialog(this)
        imagePicker!!.setContentView(R.layout.dialog_photo_option)
        val llCamera = imagePicker!!.findViewById<LinearLayout>(R.id.llCamera)
        val llGallery = imagePicker!!.findViewById<LinearLayout>(R.id.llGallery)
        llCamera.setOnClickListener {
            openCamera()
            imagePicker!!.dismiss()
        }
        llGallery.setOnClickListener {
            openGallery()
            imagePicker!!.dismiss()
        }
        imagePicker!!.show()
    }
    /**
     * Asks the camera app to write into a fresh file shared through FileProvider. The authority
     * string must match a provider declared for the app, or getUriForFile throws and the catch
     * prints it.
     */
    private fun openCamera() {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // With no app that handles the capture intent a toast shows. When no file can be
            // created, nothing happens.
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                // Create the File where the photo should go
                if (CommonFunctions.createImageFile(context!!) !=null) {
                    mCurrentPhotoFile = CommonFunctions.createImageFile(context!!)!!
                    // Continue only if the File was successfully created
                    val photoURI = FileProvider.getUriForFile(
                            context!!,
                            "com.androidnetworking.provider",
                            mCurrentPhotoFile)
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    // The result returns to onActivityResult under CAMERA_REQUEST, which reads
                    // mCurrentPhotoFile rather than the returned data.
                    startActivityForResult(takePictureIntent,AppConstants.CAMERA_REQUEST)
                }
            }
            else {
                Toast.makeText(context!!, "No Camera App Found", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Restricts the picker to images; the chosen item comes back in onActivityResult under
     * GALLERY_REQUEST.
     */
    fun openGallery() {
        val photoPicker = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        photoPicker.type = "image/*"
        startActivityForResult(photoPicker,AppConstants.GALLERY_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored for both requests, so dpFile keeps its earlier
        // value.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                AppConstants.CAMERA_REQUEST -> try {
                    // mCurrentPhotoFile is set in openCamera, or restored in onCreate when this
                    // screen was re-created meanwhile. If it was never set, reading it throws, and
                    // the catch below absorbs that.
                    dpFile = mCurrentPhotoFile
                    if (Uri.fromFile(dpFile) != null) {
                        uploadPhoto()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                AppConstants.GALLERY_REQUEST -> try {
                    // A null data intent ends the gallery branch without a message.
                    if (data!= null) {
                        val selectedImageUri: Uri? = data.data
                        // FilePath.getPath turns the returned content Uri into a file path. Below
                        // KitKat the path stays null, which leads to the "Please select valid
                        // file" toast.
                        val selectedImagePath: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            FilePath.getPath(this, selectedImageUri!!)
                        } else {
                            null
                        }

                        // An empty path, or one FilePath could not resolve, counts as invalid.
                        if (selectedImagePath != null && !selectedImagePath.equals("", ignoreCase = true)) {
                            dpFile = File(selectedImagePath)
                            if (Uri.fromFile(dpFile) != null) {
                                uploadPhoto()
                            }

                        } else {
                            Toast.makeText(
                                    this,
                                    "Please select valid file",
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the restore in onCreate, so the camera branch of onActivityResult can still
        // find its file.
        if (::mCurrentPhotoFile.isInitialized) outState.putString("photoFile", mCurrentPhotoFile.path)
    }

    /**
     * Replaces the adapter made in onCreate with a fresh one holding the Point Chart and Ideal
     * Salary pages.
     */
    private fun setViewPager() {
        adapter = ViewPagerAdapter(supportFragmentManager)
        adapter!!.addFragment(PointChartFragment(), "Point Chart")
        adapter!!.addFragment(IdealSalaryFragment(), "Ideal Salary")
        tlPoints.setupWithViewPager(vpPoints)
        // A limit of 2 keeps both pages loaded while either one is on screen.
        vpPoints!!.offscreenPageLimit = 2
        vpPoints!!.adapter = adapter
    }
}

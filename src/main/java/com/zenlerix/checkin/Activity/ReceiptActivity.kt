/*
 * Collects a receipt for a visited lead and submits it to the server as a new customer. onCreate
 * reads the stored login credentials and an optional lead passed as JSON, fills the identity and
 * template fields, and wires the form's listeners. Choosing one of the lead's plans fetches that
 * plan's details through HomeApis and fills the template, amount, credits and an optional
 * roka_charge field. A photo from the camera or gallery is kept in dpFile and previewed with
 * Glide. On save, validate gates addNewCustomer, which posts the form and photo through
 * MultipartApi and, on success, opens AddClientActivity with the lead's contact details.
 */
package com.zenlerix.checkin.Activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.intentfilter.androidpermissions.PermissionManager
import com.zenlerix.Adapter.AdapterPlan
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Apis.MultipartApi
import com.zenlerix.Helper.FilePath
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Helper.RecyclerItemClickListenr
import com.zenlerix.Model.ApiMarkVisited
import com.zenlerix.Model.ApiPlanDetails
import com.zenlerix.Model.TableMarkPlans
import com.zenlerix.Model.TablePlan
import com.zenlerix.checkin.Helper.AppConstants
import com.zenlerix.checkin.Helper.CommonFunctions
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.Model.UserTable
import com.zenlerix.checkin.R

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_receipt.*
import org.jetbrains.anko.toast

class ReceiptActivity : AppCompatActivity() {


    private lateinit var context: Context
    /**
     * Holds -1 when the launching intent carries no "clientId" extra.
     */
    private var clientId: Int? = null
    private var user: UserTable? = null
    /**
     * Lead parsed from the "markVisited" extra, or null without one; it supplies the identity
     * number, the template and the plan list shown in showPlansDialog.
     */
    private var markVisiteLead: ApiMarkVisited? = null
    private var credit: OtpModel? = null
    private var planSelected: Int = 0
    private var listOver = false
    /**
     * Grows only through onPlansFound, which appends each non-empty batch; listOver turns true
     * once an empty batch arrives.
     */
    private val planLists: ArrayList<TablePlan> = ArrayList()
    private var planId: Int? = 0
    /**
     * Image to upload as "picUrl"; stays null until a camera or gallery result succeeds, and a
     * later success replaces it.
     */
    private var dpFile: File? = null
    var imagePicker: Dialog? = null
    /**
     * Assigned in openCamera just before the camera is launched, because the camera result carries
     * no data and the result branch reads the photo from this file.
     */
    lateinit var mCurrentPhotoFile: File
    /**
     * Assigned in showPlansDialog only when the lead has plans; the dialog's item click indexes
     * into it.
     */
    private lateinit var plansList: ArrayList<TableMarkPlans>

    private lateinit var preferenceManager: PreferenceManager
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Shared by showPlansDialog, which builds it, and onPlansFound, which notifies it of inserted
     * rows; null until a lead with plans opens the dialog.
     */
    private var adapter: AdapterPlan? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipt)
        context = this

        clientId = intent.getIntExtra("clientId", -1)
        setSupportActionBar(toolbar_home)
        this!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar_home.setNavigationOnClickListener { onBackPressed() }
        this!!.supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tbTitle.text = "Generate Receipt"


        preferenceManager = PreferenceManager(context)
        customProgressDialog = CustomProgressDialog(context)

        // The stored JSON is parsed twice, once to test and once to keep; with no credentials,
        // user stays null and the !! on user in addNewCustomer throws, and that method's catch
        // absorbs it.
        if (Gson().fromJson(preferenceManager.loginCredentials, OtpModel::class.java) != null) {
            credit = Gson().fromJson(preferenceManager.loginCredentials, OtpModel::class.java)
            user = credit!!.user
        }

        // The lead's identity number is saved to preferences before the form fields are filled
        // from it.
        if (intent.hasExtra("markVisited") && intent.getStringExtra("markVisited") != null) {
            markVisiteLead = Gson().fromJson(intent.getStringExtra("markVisited"), ApiMarkVisited::class.java)
            preferenceManager.saveIdentityNumber(markVisiteLead!!.identity_number)
            setMarkLeadValues()
        }

        etPlanOpted.setOnClickListener {
            showPlansDialog()
        }

        // Only the Online option shows llSample, the photo section; Cash and Cheque hide it. Each
        // choice writes its title into the field, which validate requires to be non-empty.
        etPaymentMethods.setOnClickListener {
            val popup = PopupMenu(context, etPaymentMethods)
            val inflater = popup!!.menuInflater
            inflater.inflate(R.menu.payment_method_menu, popup.menu)
            popup!!.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.nvCash -> {
                            llSample.visibility = View.GONE
                        }
                        R.id.nvCheque -> {
                            llSample.visibility = View.GONE
                        }
                        R.id.nvOnline -> {
                            llSample.visibility = View.VISIBLE

                        }
                        else -> {

                        }
                    }

                    etPaymentMethods.setText(item.title)
                    return true

                }
            })
            popup.show()
        }

        // Comments are shown only while upgrade is checked, matching addNewCustomer, which sends
        // commentText only in that case.
        cbUpgrade.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                tlComments.visibility = View.VISIBLE

            } else {
                tlComments.visibility = View.GONE

            }
        }

        tvSample.setOnClickListener {
            openImagePickerDialog()
        }
        // Each permission is requested separately with empty callbacks, so a grant or denial
        // changes nothing on this screen.
        val permissionManager = PermissionManager.getInstance(context)

        permissionManager.checkPermissions(setOf(Manifest.permission.READ_EXTERNAL_STORAGE), object : PermissionManager.PermissionRequestListener {
            override fun onPermissionGranted() {}
            override fun onPermissionDenied() {}
        })
        permissionManager.checkPermissions(setOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionManager.PermissionRequestListener {
            override fun onPermissionGranted() {}
            override fun onPermissionDenied() {}
        })
        permissionManager.checkPermissions(setOf(Manifest.permission.CAMERA), object : PermissionManager.PermissionRequestListener {
            override fun onPermissionGranted() {}
            override fun onPermissionDenied() {}
        })

        // Nothing is sent unless every check in validate passes.
        btnSaveReceipt.setOnClickListener {
            validate()

        }

    }

    /**
     * A new dialog is built on every call. The adapter is rebuilt only when the lead carries a
     * plan list; otherwise the adapter assigned by an earlier call is reused, and with none the
     * list is empty.
     */
    private fun showPlansDialog() {
        // A fresh dialog is built on every call, and its layout is set before the recycler is
        // looked up, since findViewById needs the content view in place.
        val dialog = Dialog(context)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_plans)
        dialog.window!!.setLayout(GlobalMethods.getDialogWidth(context), WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()

        val plansRecycler: RecyclerView = dialog.findViewById(R.id.recyclerPlans)
        plansRecycler.setHasFixedSize(true)
        plansRecycler.layoutManager = LinearLayoutManager(context)


        if (markVisiteLead != null) {

            if (markVisiteLead!!.plans != null) {
                plansList = markVisiteLead!!.plans!!
                adapter = AdapterPlan(context, plansList)
            }
        }
        plansRecycler.adapter = adapter

        val listener = object : RecyclerItemClickListenr.OnItemClickListener {
            override fun onItemLongClick(view: View, position: Int) {

            }

            override fun onItemClick(view: View, position: Int) {
                // The tapped row's type drives both the detail request and the field text, so a
                // row with a null type throws here.
                getPlanMsg(plansList[position].type!!)
                etPlanOpted.setText(plansList[position].type)
                dialog.dismiss()
            }
        }
        plansRecycler.addOnItemTouchListener(RecyclerItemClickListenr(context, plansRecycler, listener))


    }

    private fun setMarkLeadValues() {
        etIdentity.setText(markVisiteLead!!.identity_number)
        etTemplate.setText(markVisiteLead!!.template)

    }

    /**
     * Appends a batch after the current rows and notifies only that range; with 5 rows held and 3
     * new plans, rows 5 to 7 are reported as inserted.
     */
    private fun onPlansFound(plans: List<TablePlan>) {
        try {
            if (plans.isNotEmpty()) {
                GlobalMethods.AppLogger("Client list not empty")
                val count = planLists.size
                planLists.addAll(plans)
                adapter?.notifyItemRangeInserted(count, plans.size)
                listOver = false
            } else {
                listOver = true
            }
        } catch (e: Exception) {
            GlobalMethods.AppLogger("on plans found error : $e")
        }

    }

    /**
     * The progress dialog shown here is dismissed by callBackPlanMsg, or at once when offline.
     */
    private fun getPlanMsg(planType: String) {
        // The dialog is shown before the connectivity check, so the offline branch has to dismiss
        // it itself.
        customProgressDialog!!.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context)) {

                val hashMapHeader = HashMap<String, String>()
                val hashMapParams = HashMap<String, String>()
                // The plan type is the only parameter, and the header map is sent empty.
                hashMapParams["plan_name"] = planType
                val homeApis = HomeApis(hashMapHeader, hashMapParams)
                CommonFunctions.logData("Params", hashMapParams.toString())
                homeApis.execute(HomeApis.PLAN_MSG, callBackPlanMsg)

            } else {
                customProgressDialog.dismiss()
                Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Parses the reply as ApiPlanDetails and fills the form; the progress dialog is dismissed on
     * success and again in the catch, so a malformed reply does not leave it open.
     */
    private val callBackPlanMsg = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val responseData = Gson().fromJson(result, ApiPlanDetails::class.java)
                if (responseData != null) {
                    setPlanMsgData(responseData)
                }
                customProgressDialog.dismiss()


            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog.dismiss()

            }
        }
    }

    /**
     * A null plan_details throws at the first line, which the caller's catch absorbs. Only an
     * exact empty roka_charge hides its field; for example, "500" shows it with that text.
     */
    private fun setPlanMsgData(data: ApiPlanDetails) {
        etTemplate.setText(data.plan_details!!.text)
        etAmountCollected.setText(data.amount)
        etCredits.setText(data.credit)
        if (data.roka_charge != "") {
            tlAfterRoka.visibility = View.VISIBLE
            etAfterRoka.setText(data.roka_charge)
        } else {
            tlAfterRoka.visibility = View.GONE

        }
    }

    /**
     * A new picker dialog replaces imagePicker on each call; each option launches its flow first
     * and then dismisses the dialog.
     */
    fun openImagePickerDialog() {
        this!!.imagePicker = Dialog(this)
        this!!.imagePicker!!.setContentView(R.layout.dialog_photo_option)
        val llCamera = this!!.imagePicker!!.findViewById(R.id.llCamera) as LinearLayout
        val llGallery = this!!.imagePicker!!.findViewById(R.id.llGallery) as LinearLayout
        llCamera.setOnClickListener {
            openCamera()

            this!!.imagePicker!!.dismiss()
        }

        llGallery.setOnClickListener {
            openGallery()

            this!!.imagePicker!!.dismiss()
        }
        this!!.imagePicker!!.show()
    }

    private fun openCamera() {
        try {
            // Gives up with a toast when no app on the device can take the photo, as
            // resolveActivity returns null.
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Ensure that there's a camera activity to handle the intent
            if (cameraIntent.resolveActivity(packageManager) != null) {
                // Before open camera , first, create the File where the photo should go
                if (CommonFunctions.createImageFile(context) != null) {
                    // The file handed to the camera comes from a second call to createImageFile,
                    // and the first call only acts as a null check.
                    mCurrentPhotoFile = CommonFunctions.createImageFile(context)!!
                    // The authority string must match a FileProvider declared for the app, or
                    // getUriForFile throws and the catch below absorbs it.
                    val mImageUri = FileProvider.getUriForFile(
                            context,
                            "com.zenlerix.checkin.provider",
                            mCurrentPhotoFile)
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
                    startActivityForResult(cameraIntent, AppConstants.CAMERA_REQUEST)
                }

            } else {
                Toast.makeText(context, "No Camera App Found", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun openGallery() {
        // ACTION_PICK on the external image store, limited to image types, returns a content Uri
        // that the gallery branch of onActivityResult resolves to a path.
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        galleryIntent.type = "image/*"
        startActivityForResult(galleryIntent, AppConstants.GALLERY_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so dpFile keeps any earlier image.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                AppConstants.CAMERA_REQUEST -> try {

                    // The camera wrote the full image to mCurrentPhotoFile through EXTRA_OUTPUT,
                    // so this branch ignores the returned intent.
                    dpFile = mCurrentPhotoFile
                    //Converting the photo file to a Uri
                    val myUri = Uri.fromFile(dpFile)
                    //loading the image into ivSample with Glide
                    if (myUri != null) {
                        Glide.with(context).load(myUri).into(ivSample)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                AppConstants.GALLERY_REQUEST -> {
                    if (data == null) {
                        return
                    }
                    try {
                        val filePath: String?

                        // Get the Uri of the selected file
                        val uri = data.data
                        // A file path is resolved only on API 19 and above; below that the path
                        // stays null and the user is told to pick a valid file.
                        filePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Use the new method for Android SDK >=  19
                            FilePath.getPath(this@ReceiptActivity, uri!!)
                        } else {
                            null
                        }
                        // A null or empty path leaves dpFile and the preview unchanged.
                        if (filePath != null && !filePath.equals("", ignoreCase = true)) {
                            dpFile = File(filePath)
                            //Converting the selected file to a Uri
                            val myUri = Uri.fromFile(dpFile)
                            //loading the image into ivSample with Glide
                            if (myUri != null) {
                                Glide.with(context).load(myUri).into(ivSample)
                            }

                        } else {
                            Toast.makeText(this, "Please select valid file", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one field error shows at a time.
     * Mobile and WhatsApp numbers must pass isValidContact and be at least 10 characters; for
     * example, a 9-digit number fails. The name check is an exact empty match, so spaces pass.
     */
    private fun validate() {
        if (etName.text.toString() == "") {
            etName.error = "Enter Name"
        } else if (!CommonFunctions.isValidContact(etMobile.text.toString()) || etMobile.text!!.length < 10) {
            etMobile.error = "Enter Valid Mobile Number"

        } else if (!CommonFunctions.isValidContact(etWhatsMobile.text.toString()) || etWhatsMobile.text!!.length < 10) {
            etWhatsMobile.error = "Enter Valid Whatsapp Number"

        } else if (etEmail.text.toString() == "" || !CommonFunctions.isValidEmail(etEmail.text.toString())) {
            etEmail.error = "Enter Valid Email"

        } else if (etPaymentMethods.text.toString() == "") {
            etPaymentMethods.error = "Select Payment Method"

        } else {
            addNewCustomer()

        }


    }


    private fun addNewCustomer() {
        try {
            if (ConnectionDetector.isConnectingToInternet(context)) {

                // The image map holds at most one entry, "picUrl", and only when a photo was
                // chosen.
                val hashMapImages = HashMap<String, Any>()
                val hashMapParams = HashMap<String, String>()

                hashMapParams["template"] = etTemplate.text.toString()
                hashMapParams["mobNum"] = etMobile.text.toString()
                hashMapParams["newIds"] = etIdentity.text.toString()
                hashMapParams["name"] = etName.text.toString()
                hashMapParams["amount_collected"] = etAmountCollected.text.toString()
                // Upgrade is sent as "on" when checked and as an empty string otherwise;
                // commentText is absent in the second case.
                if (cbUpgrade.isChecked) {
                    hashMapParams["upgrade"] = "on"
                    hashMapParams["commentText"] = etComments.text.toString()
                } else {
                    hashMapParams["upgrade"] = ""
                }
                hashMapParams["whatsapp"] = etWhatsMobile.text.toString()
                hashMapParams["pay_method"] = etPaymentMethods.text.toString()
                hashMapParams["select_plan"] = etPlanOpted.text.toString()
                hashMapParams["credits"] = etCredits.text.toString()
                // Comes from the stored login user; both that user and its temple_id must be
                // non-null, or the !! throws into the catch below.
                hashMapParams["temple_id"] = user!!.temple_id!!
                hashMapParams["email"] = etEmail.text.toString()
                if (dpFile != null) {

                    hashMapImages["picUrl"] = dpFile!!

                }

                val multipartApi = MultipartApi(hashMapParams, hashMapImages, context)
                CommonFunctions.logData("Params", hashMapParams.toString())
                multipartApi.execute(MultipartApi.ADD_NEW_CUSTOMER, callBackAddNewCustomer)

            } else {
                Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Status 1 saves the returned identity number and opens AddClientActivity as a lead, carrying
     * the name, mobile and WhatsApp numbers typed here. Any other status only shows the server
     * message, and this screen stays open for another try.
     */
    private val callBackAddNewCustomer = object : NetworkInterface {
        override fun callback(result: String) {
            try {

                val responseData = Gson().fromJson(result, ApiMarkVisited::class.java)
                if (responseData != null) {
                    if (responseData.status == 1) {
                        preferenceManager.saveIdentityNumber(responseData.identityNum)
                        val intent = Intent(context, AddClientActivity::class.java)
                        intent.putExtra("isLead", true)
                        intent.putExtra("lead_name", etName.text.toString())
                        intent.putExtra("lead_phone", etMobile.text.toString())
                        intent.putExtra("whatsappNumber", etWhatsMobile.text.toString())
                        startActivity(intent)
                    } else {
                        val context: Context = this@ReceiptActivity
                        context.toast(responseData.message)

                    }
                }
                customProgressDialog.dismiss()

            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog.dismiss()

            }
        }
    }

    private fun saveReceiptDetails() {

    }


}

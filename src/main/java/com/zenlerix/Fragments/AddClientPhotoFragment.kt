/*
 * Lets the user pick and crop three photos, then uploads them with the profile's fields as one
 * multipart request, and moves to the preference step when the server accepts. Each pick sets
 * picIndex before the crop screen opens, and onActivityResult reads picIndex to decide which slot
 * (dpFile, dpFile1 or dpFile2) and which preview gets the cropped image. The Next button runs
 * validate, which calls savePersonalDetails only once all three slots are filled. The multipart
 * reply comes back through callBackSavePersonal, which dismisses the progress dialog and, on
 * status 1, stores the identity number and replaces this fragment.
 */
package com.zenlerix.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.soltaNix.fragment.AddClientPreferenceFragment
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.zenlerix.Apis.MultipartApi
import com.zenlerix.Helper.FileUtil
import com.zenlerix.Model.ApiMarkVisited
import com.zenlerix.Model.Profile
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

import org.jetbrains.anko.toast

/**
 * Collects up to three photos for the profile passed in, uploads them with the profile's fields,
 * and then moves on to the preference step. The profile travels in the arguments, so a step the
 * system re-creates still has it.
 */
class AddClientPhotoFragment() : Fragment() {
    /**
     * Stores the profile as JSON under the "profile" key, so the framework can re-create the
     * fragment through the no-argument constructor and still find the profile.
     */
    constructor(profile: Profile) : this() { arguments = Bundle().apply { putString("profile", Gson().toJson(profile)) } }
    /**
     * Parsed on first use only. requireArguments throws if the fragment was built without
     * arguments.
     */
    private val profile: Profile by lazy { Gson().fromJson(requireArguments().getString("profile"), Profile::class.java) }

    /**
     * Set only by openCamera. Reading it before a camera launch throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mCurrentPhotoFile: File
    private var preferenceManager: PreferenceManager? = null
    private var user: UserTable? = null
    private var credit: OtpModel? = null
    private val gson = Gson()
    private var clientId: Int = 0
    /**
     * 1, 2 or 3 names the slot the next crop result fills. The initial 0 matches no branch in
     * onActivityResult, so a result arriving then is dropped.
     */
    private var picIndex: Int = 0
    private var mImageUri: Uri? = null
    /**
     * Slot 1, cropped at a fixed 1:1 ratio. dpFile1 and dpFile2 are slots 2 and 3 with free
     * cropping.
     */
    private var dpFile: File? = null
    private var dpFile1: File? = null
    private var dpFile2: File? = null
    private var data: String = ""
    private var currentClientData: Profile? = null
    var imagePicker: Dialog? = null
    private var customProgressDialog: CustomProgressDialog? = null
    private var profilePic: File? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.add_client_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preferenceManager = PreferenceManager(context!!)
        customProgressDialog = CustomProgressDialog(context!!)
        // The credentials are parsed here and again below. When they don't parse, credit and user
        // stay null.
        if (gson.fromJson(
                preferenceManager!!.loginCredentials,
                OtpModel::class.java
            ) != null
        ) {
            credit =
                gson.fromJson(preferenceManager!!.loginCredentials, OtpModel::class.java)
            user = credit!!.user
        }

        // Each slot has two triggers, a text label and its preview image, and both launch the same
        // crop with the same index. Slots 2 and 3 repeat this pattern at 98/116 and 104/122.
        requireView()?.findViewById<TextView>(R.id.tvChoosePhoto)!!.setOnClickListener {
            picIndex = 1
            // Passing this fragment to start sends the crop result to this fragment's
            // onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1)
                .start(requireContext(), this)
        }

        requireView()?.findViewById<TextView>(R.id.tvChoosePic1)!!.setOnClickListener {
            picIndex = 2
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                .start(requireContext(), this)
        }

        requireView()?.findViewById<TextView>(R.id.tvChoosePic2)!!.setOnClickListener {
            picIndex = 3
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                .start(requireContext(), this)
        }

        requireView()?.findViewById<ImageView>(R.id.ivAddClientPhoto)!!.setOnClickListener {
            picIndex = 1
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1)
                .start(requireContext(), this)
        }

        requireView()?.findViewById<ImageView>(R.id.ivAddPhoto1)!!.setOnClickListener {
            picIndex = 2
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                .start(requireContext(), this)
        }

        requireView()?.findViewById<ImageView>(R.id.ivAddPhoto2)!!.setOnClickListener {
            picIndex = 3
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                .start(requireContext(), this)
        }

        requireView()?.findViewById<CardView>(R.id.btnNextClientPhoto)!!.setOnClickListener {
            validate()
        }
    }

    /**
     * Shows a small dialog offering camera or gallery. Each option starts its intent and then
     * closes the dialog.
     */
    fun openImagePickerDialog() {
        imagePicker = Dialog(requireContext())
        imagePicker!!.setContentView(R.layout.dialog_photo_option)
        val llCamera = imagePicker!!.findViewById<LinearLayout>(R.id.llCamera)
        val llGallery = imagePicker!!.findViewById<LinearLayout>(R.id.llGallery)
        llCamera!!.setOnClickListener {
            openCamera()
            imagePicker!!.dismiss()
        }
        llGallery!!.setOnClickListener {
            openGallery()
            imagePicker!!.dismiss()
        }
        imagePicker!!.show()
    }

    private fun openCamera() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Without an app that can handle ACTION_IMAGE_CAPTURE the user gets a toast and
            // nothing starts.
            if (intent.resolveActivity(requireActivity()!!.packageManager) != null) {
                if (CommonFunctions.createImageFile(requireContext()) != null) {
                    mCurrentPhotoFile = CommonFunctions.createImageFile(requireContext())!!
                    // Wraps the file in a content URI through the app's FileProvider authority, so
                    // the camera app can write the full-size photo into mCurrentPhotoFile.
                    val mPhotoURI = FileProvider.getUriForFile(
                        requireContext(),
                        "com.zenlerix.checkin.provider",
                        mCurrentPhotoFile
                    )
                    // take photo using camera
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoURI)
                    // The result returns under AppConstants.CAMERA_REQUEST.
                    startActivityForResult(intent, AppConstants.CAMERA_REQUEST)
                }
            } else {
                Toast.makeText(requireContext(), "No Camera App Found", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openGallery() {
        // Limits the picker to images from shared storage. The result returns under
        // AppConstants.GALLERY_REQUEST.
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        photoPickerIntent.type = "image/*"
        startActivityForResult(photoPickerIntent, AppConstants.GALLERY_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only crop results reach the slot logic. Any other request code passes through to the
        // super call alone.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            // A cancelled crop matches neither result branch, so the slot keeps its previous
            // image, or stays null.
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri

                when (picIndex) {
                    1 -> {
                        requireView()?.findViewById<ImageView>(R.id.ivAddClientPhoto)!!.setImageURI(resultUri)
                        // The cropped image is turned into a File through FileUtil. That File is
                        // what validate checks and what the upload sends.
                        dpFile = FileUtil.from(context, resultUri)
                    }
                    2 -> {
                        requireView()?.findViewById<ImageView>(R.id.ivAddPhoto1)!!.setImageURI(resultUri)
                        dpFile1 = FileUtil.from(context, resultUri)
                    }
                    3 -> {
                        requireView()?.findViewById<ImageView>(R.id.ivAddPhoto2)!!.setImageURI(resultUri)
                        dpFile2 = FileUtil.from(context, resultUri)
                    }
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                requireContext().toast("Something went wrong with the upload.")
            }
        }
    }

    private fun loadPreferenceFragment() {
        // Connectivity is checked again before navigating. Offline, the user only gets a toast and
        // stays on this step.
        if (ConnectionDetector.isConnectingToInternet(context!!)) {
            // Replaces the content of frame_add_client without adding to the back stack, so Back
            // does not return to this step.
            requireActivity()!!.supportFragmentManager
                .beginTransaction()
                .replace(R.id.frame_add_client, AddClientPreferenceFragment())
                .commit()
        } else {
            requireContext()!!.toast("Check your internet connection")
        }
    }

    /**
     * The progress dialog is dismissed when the device is offline, when an exception is thrown, or
     * in callBackSavePersonal once the reply comes, parsed or empty.
     */
    private fun savePersonalDetails() {
        customProgressDialog!!.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                // Fields go into params as text. The three photos go into files under the part
                // names self1, self2 and more_photo.
                val files = HashMap<String, File>()
                val params = HashMap<String, String>()
                params["identity_number"] = profile.identityNumber
                params["temple_id"] = user!!.temple_id!!
                params["name"] = profile!!.name!!
                params["birth_place"] = profile!!.birth_place!!
                params["birth_time"] = profile!!.birth_time!!
                params["birth_date"] = profile!!.birth_date!!
                params["weight"] = profile.weight
                // Height is the one field converted with toString. The others are put in as they
                // are.
                params["height"] = profile.height.toString()
                params["aadhar"] = profile.aadhar
                params["is_invisible"] = profile.is_invisible
                params["education"] = profile!!.education!!
                params["degree"] = profile!!.degree!!
                params["college"] = profile!!.college!!
                params["occupation"] = profile!!.occupation!!
                params["sub_occupation"] = profile!!.sub_occupation!!
                params["working_city"] = profile.working_city
                params["disability"] = profile!!.disability!!
                params["company_name"] = profile.company
                // disabled_part is sent only when disability is neither "No" nor empty. For
                // example, "Yes" includes it and "No" leaves the key out.
                if (profile!!.disability != "No" && profile!!.disability != "") {
                    params["disabled_part"] = profile!!.disabled_part!!
                }
                params["food_choice"] = profile!!.food_choice!!
                params["manglik"] = profile!!.manglik!!
                params["monthly_income"] = profile!!.yearly_income!!
                params["marital_status"] = profile!!.marital_status!!
                params["citizenship"] = profile!!.citizenship!!
                params["office_address"] = profile!!.office_address!!
                params["about"] = profile.about

                // Only self1 has a null check. self2 and more_photo are asserted, since validate
                // only calls this method once all three slots are set.
                if (dpFile != null)
                    files["self1"] = dpFile!!
                files["self2"] = dpFile1!!
                files["more_photo"] = dpFile2!!

                // MultipartApi gets the fields, the files and a context, and execute names the
                // endpoint by MultipartApi.SAVE_PERSONAL. The reply is delivered to
                // callBackSavePersonal.
                val task = MultipartApi(params, files, requireContext())
                CommonFunctions.logData("Params", params.toString())
                task.execute(MultipartApi.SAVE_PERSONAL, callBackSavePersonal)
            } else {
                customProgressDialog!!.dismiss()
                Toast.makeText(
                    requireContext(),
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            customProgressDialog!!.dismiss()
        }
    }

    /**
     * Checks the slots in order and reports only the first empty one. For example, with slot 1
     * filled and slots 2 and 3 empty, the toast is "Select Image 2". The upload starts only when
     * every slot is filled.
     */
    private fun validate() {
        when {
            dpFile == null -> {
                context!!.toast("Select Image 1")
            }
            dpFile1 == null -> {
                context!!.toast("Select Image 2")
            }
            dpFile2 == null -> {
                context!!.toast("Select Image 3")
            }
            else -> {
                savePersonalDetails()
            }

        }
    }

    /**
     * Kept as a property so MultipartApi can call back into this fragment once the request
     * finishes.
     */
    private val callBackSavePersonal = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val response = Gson().fromJson(result, ApiMarkVisited::class.java)
                // The dialog is dismissed before the status is checked, so every outcome after a
                // successful parse closes it.
                customProgressDialog!!.dismiss()
                if (response != null) {
                    // Status 1 counts as success. The identity number from the reply is stored
                    // before navigating, so later steps can read it. Any other status shows the
                    // server's message and keeps the user here.
                    if (response.status == 1) {
                        preferenceManager!!.saveIdentityNumber(response.identityNum)
                        requireContext().toast(response.getMessage())
                        loadPreferenceFragment()
                    } else {
                        requireContext().toast(response.getMessage())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog!!.dismiss()
            }
        }
    }
}

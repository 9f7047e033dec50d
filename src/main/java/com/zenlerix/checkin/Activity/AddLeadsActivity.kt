/*
 * Runs a form that either creates a lead or edits an existing one, and fills two spinners with
 * caste and temple lists fetched from the server. onCreate reads the stored login credentials,
 * optionally pre-fills the form from a "convertLead" or "checkExists" intent extra, and starts
 * both list requests. The save button goes through validate, which calls addLeads only when every
 * required field passes. addLeads posts to the add or the edit endpoint depending on whether an
 * existing lead was passed in. A successful edit chains a mark-visited request, whose success
 * opens a dialog leading to a receipt screen or the dashboard. The spinner and popup listeners
 * record their choices in selectedTemplePos, selectedCastePos and selectedHeight, and addLeads
 * reads these fields when it builds the request.
 */
package com.zenlerix.checkin.Activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.intentfilter.androidpermissions.PermissionManager
import com.zenlerix.Adapter.CustomSpinnerAdapter
import com.zenlerix.Adapter.CustomTempleSpinnerAdapter
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.ApiAllTemples
import com.zenlerix.Model.ApiMarkVisited
import com.zenlerix.Model.BaseModel
import com.zenlerix.Model.TableFreshLeads
import com.zenlerix.Model.TableTemple
import com.zenlerix.checkin.Helper.AppConstants
import com.zenlerix.checkin.Helper.CommonFunctions
import com.zenlerix.checkin.Helper.CommonFunctions.Companion.logData
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.LoginTable
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.Model.TableLeads
import com.zenlerix.checkin.Model.UserTable
import com.zenlerix.checkin.R

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_add_leads.*
import org.jetbrains.anko.toast

class AddLeadsActivity : AppCompatActivity() {
    /**
     * Passed to Places.initialize the first time placePicker runs, and only if Places has not
     * already been initialised.
     */
    private val GOOGLE_MAP_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY"
    /**
     * Assigned in onCreate before any request or callback uses it.
     */
    lateinit var preferenceManager: PreferenceManager
    lateinit var customProgressDialog: CustomProgressDialog
    lateinit var context: Context
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Caste names from the caste response. selectedCastePos indexes into this list when the caste
     * is sent.
     */
    var allCaste = ArrayList<String>()
    /**
     * Replaced by the all_temples list from the temple response. validate treats a null or empty
     * list as "not assigned" and blocks saving.
     */
    var allTemples: ArrayList<TableTemple>? = ArrayList()
    /**
     * Index into allTemples, set by the assign-to spinner listener. It stays null until the
     * spinner reports a selection, and validate refuses to save while it is null.
     */
    var selectedTemplePos: Int? = null
    /**
     * Fresh lead parsed from the "convertLead" extra. When it is set, the phone and created date
     * are pre-filled and the temple spinner defaults to the user's own temple.
     */
    private var selectedLead: TableFreshLeads? = null
    /**
     * Existing lead parsed from the "checkExists" extra. When it is non-null, addLeads sends its
     * lead_id and uses the edit endpoint instead of the add endpoint.
     */
    var selectedExistingLead: TableLeads? = null
    /**
     * Taken from the stored credentials. temple_id is sent as assign_by and is also used by
     * markVisited and the default temple selection.
     */
    var user: UserTable? = null
    /**
     * Parsed login credentials. The token becomes the "Token <token>" Authorization header in
     * addLeads.
     */
    private var credit: OtpModel? = null
    /**
     * Successful mark-visited response, kept so the payment dialog can pass it as JSON to
     * ReceiptActivity.
     */
    private var markVisitedLead: ApiMarkVisited? = null
    /**
     * Mirrors the "no caste bar" checkbox. When true, addLeads sends caste "All" instead of the
     * spinner's choice.
     */
    private var noCasteBar: Boolean = false
    /**
     * Height in inches (53 to 84), set from the height popup. It is null until a height is picked
     * from the popup.
     */
    var selectedHeight: Int? = null
    var selectedCastePos: Int? = null
    /**
     * Wires up the toolbar, the list requests, the pre-fill paths and every field's click handler.
     * The callbacks of the two requests started here also read user, selectedLead and
     * selectedExistingLead, which this method assigns only after starting the requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_leads)
        context = this
        preferenceManager = PreferenceManager(context)
        customProgressDialog = CustomProgressDialog(context)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The non-null assertion holds because setSupportActionBar has just installed the toolbar
        // as the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val tbTitle = findViewById<TextView>(R.id.tbTitle)
        tbTitle.text = "Add Lead"
        // Both requests show the shared progress dialog. Their callbacks fill the spinners and
        // choose the default temple.
        getAllCastes()
        getAllTemples()
        // credit and user are assigned only when the stored credentials parse to an object.
        // Otherwise they remain null.
        if (Gson().fromJson(preferenceManager.loginCredentials, OtpModel::class.java) != null) {
            credit = Gson().fromJson(preferenceManager.loginCredentials, OtpModel::class.java)
            user = credit!!.user
        }
        // Converting a fresh lead pre-fills only the phone and the created date.
        if (intent.hasExtra("convertLead") && intent.getStringExtra("convertLead") != null) {
            selectedLead = Gson().fromJson(
                intent.getStringExtra("convertLead"),
                TableFreshLeads::class.java
            )
            setSelectedLeadData(selectedLead!!)
        }
        // Editing pre-fills every stored field. If both extras are present, this runs second, so
        // its non-empty values overwrite the phone and created date set by the fresh lead.
        if (intent.hasExtra("checkExists") && intent.getStringExtra("checkExists") != null) {
            selectedExistingLead =
                Gson().fromJson(intent.getStringExtra("checkExists"), TableLeads::class.java)
            setSelectedExistingLeadData(selectedExistingLead!!)

        }
        // Fine location is requested, but both outcomes are no-ops, and nothing else in this class
        // depends on the result.
        PermissionManager.getInstance(context)
            .checkPermissions(
                setOf(Manifest.permission.ACCESS_FINE_LOCATION),
                object : PermissionManager.PermissionRequestListener {
                    override fun onPermissionGranted() {

                    }

                    override fun onPermissionDenied() {

                    }
                })
        // Saving always goes through validate, which calls addLeads only after all required checks
        // pass.
        btnSave.setOnClickListener {
            validate()
        }
        // The city field is filled from the Places autocomplete result in onActivityResult, not by
        // typing.
        etCity.setOnClickListener {
            placePicker()
        }
        etFollowDate.setOnClickListener {
            CommonFunctions.getDateFull(etFollowDate, context)
        }
        // Reveals the optional gender, age, height and manglik section. setInvisibleFields opens
        // it the same way when an existing lead is loaded.
        tvAddMore.setOnClickListener {
            tvAddMore.visibility = View.GONE
            llAddMore.visibility = View.VISIBLE
        }
        // Hiding the caste spinner and setting the flag go together, so addLeads sends "All" while
        // the box is checked.
        cbCasteNoBar.setOnCheckedChangeListener { _, isChecked ->
            noCasteBar = if (isChecked) {
                etCaste.visibility = View.GONE
                true
            } else {
                etCaste.visibility = View.VISIBLE
                false
            }
        }
        // Only a brand-new lead defaults its created date to today. Both pre-fill paths take the
        // date from the lead instead.
        if (selectedLead == null && selectedExistingLead == null) {
            etCreatedAt.text = CommonFunctions.getCurrentDate()
        }
        // Each popup writes the chosen item's title into its field. The interest level text is
        // sent to the server as "speed".
        etInterestLevel.setOnClickListener {
            val popupMenu = PopupMenu(context, etInterestLevel)
            popupMenu.menuInflater.inflate(R.menu.menu_interest_level, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    etInterestLevel.setText(item.title)
                    return true
                }
            })
            popupMenu.show()
        }
        etGender.setOnClickListener {
            val popupMenu = PopupMenu(context, etGender)
            popupMenu.menuInflater.inflate(R.menu.gender_menu, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    etGender.setText(item.title)
                    return true
                }
            })
            popupMenu.show()
        }
        etManglik.setOnClickListener {
            val popupMenu = PopupMenu(context, etManglik)
            popupMenu.menuInflater.inflate(R.menu.manlik_menu, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    etManglik.setText(item.title)
                    return true
                }
            })
            popupMenu.show()
        }
        // The height popup maps the clicked menu id to inches for the server and shows the item
        // title in the field. For example, menu_height_65 stores 65. An unrecognised id stores
        // null.
        etHeight.setOnClickListener {
            val popupMenu = PopupMenu(context, etHeight)
            popupMenu.menuInflater.inflate(R.menu.popup_height, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    selectedHeight = when (item.itemId) {
                        R.id.menu_height_53 -> 53
                        R.id.menu_height_54 -> 54
                        R.id.menu_height_55 -> 55
                        R.id.menu_height_56 -> 56
                        R.id.menu_height_57 -> 57
                        R.id.menu_height_58 -> 58
                        R.id.menu_height_59 -> 59
                        R.id.menu_height_60 -> 60
                        R.id.menu_height_61 -> 61
                        R.id.menu_height_62 -> 62
                        R.id.menu_height_63 -> 63
                        R.id.menu_height_64 -> 64
                        R.id.menu_height_65 -> 65
                        R.id.menu_height_66 -> 66
                        R.id.menu_height_67 -> 67
                        R.id.menu_height_68 -> 68
                        R.id.menu_height_69 -> 69
                        R.id.menu_height_70 -> 70
                        R.id.menu_height_71 -> 71
                        R.id.menu_height_72 -> 72
                        R.id.menu_height_73 -> 73
                        R.id.menu_height_74 -> 74
                        R.id.menu_height_75 -> 75
                        R.id.menu_height_76 -> 76
                        R.id.menu_height_77 -> 77
                        R.id.menu_height_78 -> 78
                        R.id.menu_height_79 -> 79
                        R.id.menu_height_80 -> 80
                        R.id.menu_height_81 -> 81
                        R.id.menu_height_82 -> 82
                        R.id.menu_height_83 -> 83
                        R.id.menu_height_84 -> 84
                        else -> null
                    }
                    etHeight.setText(item.title)
                    return true
                }
            })
            popupMenu.show()
        }

    }

    /**
     * Builds the lead request from the form and sends it to the add or the edit endpoint. The
     * progress dialog shown here is dismissed by the chosen callback, or right away when offline.
     */
    private fun addLeads() {
        customProgressDialog.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context)) {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Token " + credit!!.token
                val params = HashMap<String, String>()
                // lead_id is included only when editing, so the server can tell which lead to
                // update.
                if (selectedExistingLead != null) {
                    params["id"] = selectedExistingLead!!.lead_id
                }
                params["name"] = etTempleName.text.toString()
                params["assign_by"] = user!!.temple_id.toString()
                // This relies on validate having checked that allTemples is non-empty and
                // selectedTemplePos is non-null.
                params["assign_to"] = allTemples!![selectedTemplePos!!].temple_id.toString()
                params["followup_call_on"] = etFollowDate.text.toString()
                params["is_done"] = "0"
                params["mobile"] = etPhone.text.toString()
                params["comments"] = etComment.text.toString()
                params["speed"] = etInterestLevel.text.toString()
                params["city"] = etCity.text.toString()
                // alt_mobile is always present in the request, as an empty string when the field
                // is blank.
                if (etAltPhone.text.toString() != "") {
                    params["alt_mobile"] = etAltPhone.text.toString()
                } else {
                    params["alt_mobile"] = ""
                }
                // Gender, age and manglik are sent only when filled, so blank optional fields are
                // left out of the request.
                if (etGender.text.toString() != "") {
                    params["gender"] = etGender.text.toString()
                }
                if (etAge.text.toString() != "") {
                    params["age"] = etAge.text.toString()
                }
                // A height picked from the popup is sent in inches. When editing without picking a
                // new height, the lead's stored height string is sent back unchanged. For example,
                // a stored "65" that shows as 5'5" is resent as "65".
                if (selectedHeight != null) {
                    if (etHeight.text.toString() != "") {
                        params["height"] = selectedHeight.toString()
                    }
                } else if (selectedExistingLead != null) {
                    params["height"] = selectedExistingLead!!.height
                }
                if (etManglik.text.toString() != "") {
                    params["manglik"] = etManglik.text.toString()
                }
                // Caste is sent only after the caste list has loaded and the spinner has reported
                // a position. The no-bar checkbox overrides the spinner choice with "All".
                if (allCaste != null && allCaste.isNotEmpty() && selectedCastePos != null) {
                    if (noCasteBar) {
                        params["caste"] = "All"
                    } else {
                        params["caste"] = allCaste[selectedCastePos!!]
                    }
                }
                val callService = HomeApis(headers, params)
                logData("Params", params.toString())
                // The presence of selectedExistingLead alone decides between add and edit, and
                // each endpoint has its own callback.
                if (selectedExistingLead == null) {
                    callService.execute(HomeApis.ADDLEAD, callBackAddLead)
                } else {
                    callService.execute(
                        HomeApis.EDIT_EXISTING_LEAD,
                        callBackEditExisting
                    )
                }
            } else {
                Toast.makeText(
                    context,
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                ).show()
                customProgressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the add-lead response. The progress dialog is dismissed on every path, including a
     * parse failure.
     */
    private val callBackAddLead: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            val gson = Gson()
            try {
                val loginTable = gson.fromJson(result, LoginTable::class.java)
                if (loginTable != null) {
                    // Only save_status "Y" counts as success.
                    if (loginTable.save_status == "Y") {
                        Toast.makeText(context, "Lead Added Successfully", Toast.LENGTH_LONG).show()
                        val intent = Intent(context, BottomNavigationActivity::class.java)
                        // Opens BottomNavigationActivity on success. This activity is not finished
                        // here.
                        startActivity(intent)
                    } else {
                        context.toast(loginTable.message)
                    }
                }
                customProgressDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog.dismiss()
            }
        }
    }

    /**
     * Handles the edit response. On status 1 it chains markVisited with the phone field's current
     * text.
     */
    private val callBackEditExisting: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            val gson = Gson()
            try {
                val baseModel = gson.fromJson(result, BaseModel::class.java)
                if (baseModel != null) {
                    if (baseModel.status == 1) {
                        Toast.makeText(context, "Lead Update Successfully", Toast.LENGTH_LONG).show()
                        markVisited("${etPhone.text}")
                    } else {
                        context.toast(baseModel.message)
                    }
                }
                // The dialog closes here even while markVisited is still pending, because
                // markVisited does not show it again.
                customProgressDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog.dismiss()
            }
        }
    }

    /**
     * Opens full-screen Places autocomplete, asking for ID, name, address and coordinates. The
     * chosen place comes back through onActivityResult under PLACE_PICKER_REQUEST.
     */
    private fun placePicker() {
        if (!Places.isInitialized()) {
            Places.initialize(context, GOOGLE_MAP_API_KEY)
        }
        val fields =
            listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)
        val intent = Autocomplete.IntentBuilder(
            AutocompleteActivityMode.FULLSCREEN, fields
        ).build(context)
        startActivityForResult(intent, AppConstants.PLACE_PICKER_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the place request is handled. The place's address, not its
        // name, goes into the city field, which addLeads sends as "city".
        if (resultCode == Activity.RESULT_OK && requestCode == AppConstants.PLACE_PICKER_REQUEST) {
            val place = Autocomplete.getPlaceFromIntent(data!!)
            etCity?.setText(place.address)
        }
    }


    /**
     * Parses a JSON array of caste names, fills the caste spinner and records the selected
     * position in selectedCastePos.
     */
    private val callBackAllCastes: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val gson = Gson()
                val type = object : TypeToken<ArrayList<String?>?>() {}.type
                val allCastes = gson.fromJson<ArrayList<String>>(result, type)
                if (allCastes != null) {
                    allCaste = allCastes
                    etCaste.adapter = CustomSpinnerAdapter(context, allCastes)
                    etCaste.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            selectedCastePos = position
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                            TODO("not implemented")
                        }
                    }
                    // When editing, the spinner is set to the lead's stored caste by looking it up
                    // in the list with indexOf.
                    if (selectedExistingLead != null) {
                        if (selectedExistingLead!!.caste != "") {
                            etCaste.setSelection(allCastes.indexOf(selectedExistingLead!!.caste))
                        }
                    }
                    // The dialog is dismissed here only when the list parsed to a non-null value.
                    // The catch block dismisses it on exceptions.
                    customProgressDialog.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog.dismiss()
            }
        }
    }

    private fun getAllCastes() {
        // Castes and temples are both requested from onCreate, and each request shows this dialog.
        // Each callback dismisses it when its response arrives; offline, it is dismissed at once.
        customProgressDialog.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context)) {
                // Neither list request sends an Authorization header or any parameters.
                val headers = HashMap<String, String>()
                val params = HashMap<String, String>()
                val callService = HomeApis(headers, params)
                logData("Params", params.toString())
                callService.execute(HomeApis.ALLCASTES, callBackAllCastes)
            } else {
                Toast.makeText(
                    context,
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                ).show()
                customProgressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the assign-to spinner from the temple response and picks a default temple. When
     * converting a fresh lead or creating a new one, the default is the user's own temple. When
     * editing, it is the lead's stored temple_id.
     */
    private val callBackAllTemples: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val apiTemples = Gson().fromJson(result, ApiAllTemples::class.java)
                if (apiTemples != null) {
                    allTemples = apiTemples.all_temples
                    etAssignTo.adapter = CustomTempleSpinnerAdapter(context, allTemples!!)
                    etAssignTo.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            selectedTemplePos = position
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                            TODO("not implemented")
                        }
                    }
                    // These locals shadow the fields and are parsed again from preferences. Only
                    // the new-lead branch reads the field user.
                    val credit = Gson().fromJson(preferenceManager.loginCredentials, OtpModel::class.java)
                    val user = credit.user
                    if (selectedLead != null) {

                        if (selectedExistingLead?.temple_id != "") {
                            // The loop does not stop at the first match, so if a temple_id appears
                            // twice, the last matching index is selected. If nothing matches, the
                            // spinner keeps its initial selection.
                            for ((index, temples) in allTemples!!.withIndex()) {
                                if (temples.temple_id == user!!.temple_id) {
                                    etAssignTo.setSelection(index, true)
                                }


                            }
                        }
                    } else if (selectedExistingLead != null) {
                        if (selectedExistingLead!!.temple_id != "") {
                            for ((index, temples) in allTemples!!.withIndex()) {
                                if (temples.temple_id == selectedExistingLead!!.temple_id) {
                                    etAssignTo.setSelection(index, true)
                                }
                            }
                        }
                    } else {
                        for ((index, temples) in allTemples!!.withIndex()) {
                            if (temples.temple_id == this@AddLeadsActivity.user!!.temple_id) {
                                etAssignTo.setSelection(index, true)
                            }
                        }
                    }
                    customProgressDialog.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog.dismiss()
            }

        }

    }

    /**
     * Same request pattern as getAllCastes, with callBackAllTemples filling the assign-to spinner.
     */
    private fun getAllTemples() {
        customProgressDialog.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context)) {
                val headers = HashMap<String, String>()
                val params = HashMap<String, String>()
                val callService = HomeApis(headers, params)
                logData("Params", params.toString())
                callService.execute(HomeApis.ALLTEMPLES, callBackAllTemples)
            } else {
                Toast.makeText(
                    context,
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                ).show()
                customProgressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On status 1, stores the response and opens the payment dialog. Any other status shows the
     * server message.
     */
    private val callBackMarkVisted: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val apiMarkVisted = Gson().fromJson(result, ApiMarkVisited::class.java)
                if (apiMarkVisted != null && apiMarkVisted.status == 1) {
                    markVisitedLead = apiMarkVisted
                    showPaymentDialog()
                    context.toast("Marked Visited")
                } else {
                    context.toast(apiMarkVisted.message)
                }
                customProgressDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog.dismiss()
            }
        }
    }


    /**
     * Marks the given mobile number as visited for the current user's temple. It is only reached
     * after a successful edit, with no header and without showing the progress dialog.
     */
    private fun markVisited(mobile: String) {
        try {
            if (ConnectionDetector.isConnectingToInternet(context)) {
                val headers = HashMap<String, String>()
                val params = HashMap<String, String>()
                params["mobile"] = mobile
                params["temple_id"] = user!!.temple_id
                val callService = HomeApis(headers, params)
                logData("Params", params.toString())
                callService.execute(HomeApis.VISITED, callBackMarkVisted)
            } else {
                Toast.makeText(
                    context,
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The checks run in order and stop at the first failure, so one tap shows at most one error.
     * For example, a 9-character phone fails the length check even if isValidContact accepts it.
     */
    fun validate() {
        if (etTempleName.text.toString() == "") {
            etTempleName.error = "Enter Temple Name"
        } else if (!CommonFunctions.isValidContact(etPhone.text.toString()) || etPhone.text.length < 10) {
            etPhone.error = "Enter Valid Mobile Number"
        } else if (etFollowDate.text.toString() == "") {
            etFollowDate.error = "Select Follow-up Date"
        } else if (allTemples == null || allTemples!!.isEmpty() || selectedTemplePos == null) {
            context.toast("Please assign the lead")
        } else if (etInterestLevel.text.toString() == "") {
            etInterestLevel.error = "Select interest level"
        } else if (etComment.text.toString() == "") {
            etComment.error = "Add a comment"
        } else {
            addLeads()
        }
    }

    /**
     * Uses mobile when it is non-null and user_phone otherwise. created_at is copied whole, unlike
     * the existing-lead path, which keeps only the date part.
     */
    private fun setSelectedLeadData(selectedLead: TableFreshLeads) {
        etPhone.setText(if (selectedLead.mobile != null) {
            selectedLead.mobile
        } else selectedLead.user_phone)
        etCreatedAt.text = selectedLead.created_at
    }

    // Converts a height in inches to feet/inches notation
    private fun convertHeight(height: Int?): String {
        // The inverse of the height popup mapping, at 12 inches per foot. For example, 65 becomes
        // 5'5" and 72 becomes 6' with no inches part. Null or any value outside 53 to 84 gives "".
        return when (height) {
            53 -> "4'5\""
            54 -> "4'6\""
            55 -> "4'7\""
            56 -> "4'8\""
            57 -> "4'9\""
            58 -> "4'10\""
            59 -> "4'11\""
            60 -> "5'"
            61 -> "5'1\""
            62 -> "5'2\""
            63 -> "5'3\""
            64 -> "5'4\""
            65 -> "5'5\""
            66 -> "5'6\""
            67 -> "5'7\""
            68 -> "5'8\""
            69 -> "5'9\""
            70 -> "5'10\""
            71 -> "5'11\""
            72 -> "6'"
            73 -> "6'1\""
            74 -> "6'2\""
            75 -> "6'3\""
            76 -> "6'4\""
            77 -> "6'5\""
            78 -> "6'6\""
            79 -> "6'7\""
            80 -> "6'8\""
            81 -> "6'9\""
            82 -> "6'10\""
            83 -> "6'11\""
            84 -> "7'"
            else -> ""
        }
    }


    /**
     * Copies an existing lead into the form. Text fields are set only when non-empty, and the
     * optional fields reveal the add-more section.
     */
    private fun setSelectedExistingLeadData(selectedLead: TableLeads) {
        GlobalMethods.logData("Lead Data", selectedLead.created_at.split(" ")[0])
        setEditTextValue(selectedLead.name, etTempleName)
        setEditTextValue(selectedLead.mobile, etPhone)
        setEditTextValue(selectedLead.alt_mobile, etAltPhone)
        setEditTextValue(selectedLead.locality, etCity)
        // Splitting on a space keeps only the text before the first space as the created date.
        setTextValue(selectedLead.created_at.split(" ")[0], etCreatedAt)
        setTextValue(selectedLead.follow_call_date, etFollowDate)
        setEditTextValue(selectedLead.speed, etInterestLevel)
        setEditTextValue(selectedLead.comments, etComment)
        setInvisibleFields(selectedLead.gender, etGender)
        setInvisibleFields(selectedLead.age, etAge)
        // A stored height that is not numeric becomes null, then "", so the height field is left
        // untouched.
        setInvisibleFields(convertHeight(selectedLead.height.toIntOrNull()), etHeight)
        setInvisibleFields(selectedLead.manglik, etManglik)
    }

    /**
     * Only an empty string is skipped, so a blank stored value never overwrites the field's
     * current text.
     */
    private fun setEditTextValue(value: String?, editText: EditText) {
        if (value != "") {
            editText.setText(value)
        }
    }

    private fun setTextValue(value: String?, editText: TextView) {
        if (value != "") {
            editText.text = value
        }
    }

    /**
     * Expands the optional section on the first call, even when the value is empty, so editing
     * always shows those fields.
     */
    private fun setInvisibleFields(value: String?, editText: EditText) {
        if (tvAddMore.visibility == View.VISIBLE) {
            tvAddMore.visibility = View.GONE
            llAddMore.visibility = View.VISIBLE
        }
        if (value != "") {
            editText.setText(value)
        }
    }

    /**
     * Non-cancelable, so the user must pick an option. Yes opens ReceiptActivity with the
     * mark-visited response as JSON under "markVisited". No opens DashboardActivity.
     */
    private fun showPaymentDialog() {
        val dialog = Dialog(context, android.R.style.ThemeOverlay_Material_Dialog_Alert);
        dialog.setContentView(R.layout.payment_dialog)
        dialog.setCancelable(false)
        dialog.findViewById<Button>(R.id.btnYes).setOnClickListener {
            val intent = Intent(context, ReceiptActivity::class.java)
            intent.putExtra("markVisited", Gson().toJson(markVisitedLead))
            startActivity(intent)
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.btnNo).setOnClickListener {
            val intent = Intent(context, DashboardActivity::class.java)
            // CLEAR_TASK with NEW_TASK clears the task's existing activities, so Back from the
            // dashboard does not return to this form.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            dialog.dismiss()
        }
        dialog.show()

    }
}

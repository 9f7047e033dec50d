/*
 * Collects a client's partner preferences on one form and posts them to the server as the text
 * shown in each field. When the view is created it reads the stored identity number and login
 * credentials, then requests the caste list and the caste mapping groups, whose callbacks fill
 * allCaste and casteMapping. Popup menus fill the single-choice fields, and the multi-select caste
 * dialog produces a comma-joined selection that its dismiss listener may widen to a whole mapping
 * group. The "no caste bar" checkbox hides the caste field and sets caste to "all". The register
 * button runs validate, which calls savePreferenceDetail only when its checks pass, and a reply
 * with status 1 opens the dashboard as a fresh task.
 */
package com.soltaNix.fragment

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment

import com.abdeveloper.library.MultiSelectModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Helper.MultiSelectCasteDialog
import com.zenlerix.Model.ApiCasteMapping
import com.zenlerix.Model.ApiMarkVisited
import com.zenlerix.checkin.Activity.DashboardActivity
import com.zenlerix.checkin.Helper.CommonFunctions
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.Model.UserTable
import com.zenlerix.checkin.R

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.add_client_preference.*

import org.jetbrains.anko.toast

/**
 * Keeps the two server lists and the caste strings that the checkbox listener, the caste dialog,
 * validate and savePreferenceDetail all read or write.
 */
class AddClientPreferenceFragment : Fragment() {
    /**
     * Companion values are held once for the class, so every instance of this fragment shares the
     * same bonus and clientAdded.
     */
    companion object {
        var bonus: Int = 0
        var clientAdded = false
    }

    private var max_age: String? = null
    private var min_age: String? = null
    private var clientId: Int = 0
    private var min_income: Int? = null
    private var max_income: Int? = null
    var casteListMain: ArrayList<String>? = null
    private var manglik: Int? = null
    private var marital_status: Int? = null
    private var occupation: Int? = null
    /**
     * The height popups set these to the number in the chosen item's id, from 53 to 84. They stay
     * null until a height is picked.
     */
    private var maxHeight: Int? = null
    private var minHeight: Int? = null
    private var foodChoice: Int? = null
    /**
     * The citizenship popup sets this: null for "doesn't matter" or before any pick, 1 for the yes
     * item, 0 for the Indian item.
     */
    private var citizenship: Int? = null
    private var user: UserTable? = null
    private var currentClientData: ContactsContract.Profile? = null
    private var preferenceManager: PreferenceManager? = null
    private var credit: OtpModel? = null
    private var customProgressDialog: CustomProgressDialog? = null
    /**
     * Replaced by the parsed reply of the caste list request and handed to the caste dialog when
     * it opens. It stays empty until that reply parses.
     */
    private var allCaste: ArrayList<String> = ArrayList()
    private var data: String = ""
    /**
     * validate and savePreferenceDetail treat only the exact value "all" specially. That value is
     * set while the no-caste-bar box is ticked.
     */
    private var caste: String = ""
    /**
     * The trimmed, comma-joined names from the last caste dialog selection, read by that dialog's
     * dismiss listener.
     */
    private var newcaste: String = ""
    var choosenFromCasteDialogue = false
    var checkIt = 0
    private lateinit var casteString: String
    /**
     * Filled by convertCasteModel with one model per caste, using the caste's position as its id.
     */
    private val casteList: ArrayList<MultiSelectModel> = ArrayList()
    private val casteListCustom: ArrayList<String> = ArrayList()

    private val gson: Gson = Gson()
    /**
     * Mapping groups from the server, each holding a comma-separated caste list. It stays empty
     * until that reply parses, and while empty the dismiss listener keeps the picked castes
     * unchanged.
     */
    private var casteMapping: ArrayList<ApiCasteMapping> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.add_client_preference, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preferenceManager = PreferenceManager(context!!)
        // Prefills the identity field only when an identity number is stored. Otherwise the field
        // keeps its layout default.
        if (preferenceManager!!.getIdentityNumber() != null) {
            etIdentity.setText(preferenceManager!!.getIdentityNumber())
        }
        // Gson returns null for a null or empty credential string, so credit and user then stay
        // null. When the parse succeeds, the second parse supplies the objects that are kept.
        if (gson.fromJson(
                preferenceManager!!.loginCredentials, OtpModel::class.java
            ) != null
        ) {
            credit = gson.fromJson(
                preferenceManager!!.loginCredentials, OtpModel::class.java
            )
            user = credit!!.user
        }
        GlobalMethods.logData("Data", data)
        // The progress dialog must exist before getAllCastes runs, because that call shows it
        // straight away and the caste callback, or the offline branch, dismisses it.
        customProgressDialog = CustomProgressDialog(context!!)


        // Only the caste list request uses the progress dialog. getCasteMapping neither shows nor
        // dismisses it.
        getAllCastes()
        getCasteMapping()

        etOccupation.setOnClickListener { showOccupationPopup() }
        etMinHeight.setOnClickListener { showMinHeightPopup() }
        etMaxHeight.setOnClickListener { showMaxHeightPopup() }
        etManglik.setOnClickListener { showManglikPopup() }
        etFoodChoice.setOnClickListener { showFoodChoicePopup() }
        etCitizenship.setOnClickListener { showCitizenshipPopup() }
        etMaritalStatus.setOnClickListener { showMaritalPopup() }
        etCaste.setOnClickListener { showCastListDialog() }
        // Runs on user taps and also when callbackCasteMapping unticks the box, as long as the
        // checked state actually changes.
        cbCasteNoBar.setOnCheckedChangeListener { _, b ->
            caste = if (b) {
                // Clearing the text means that unticking the box later leaves both caste and the
                // caste field empty, so validate asks for a new pick instead of reusing an old
                // one.
                etCaste.setText("")
                tilCaste.visibility = View.GONE
                println("all sdfgfdf $caste")
                "all"
            } else {
                tilCaste.visibility = View.VISIBLE
                ""
            }
        }
        // Nothing is sent from here directly. validate decides whether savePreferenceDetail runs.
        tvRegAsFree.setOnClickListener {
            validate()

        }

    }

    private fun fillDetails() {}

    /**
     * On a parsed list, allCaste is replaced and the multi-select models are built from it before
     * the progress dialog is dismissed. An empty reply only dismisses it.
     */
    private val callBackAllCastes: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                // The TypeToken keeps the generic element type, so Gson builds an ArrayList of
                // strings rather than a raw list.
                val listType: Type = object : TypeToken<ArrayList<String?>?>() {}.type
                val fetchedCastes: ArrayList<String>? =
                    Gson().fromJson(result, listType)
                if (fetchedCastes != null) {
                    allCaste = fetchedCastes
                    // allCaste is replaced by the reply, but onListFetched appends to
                    // casteListCustom, so the models are built from everything added so far.
                    onListFetched(allCaste)
                }
                customProgressDialog!!.dismiss()
            } catch (ex: Exception) {
                ex.printStackTrace()
                customProgressDialog!!.dismiss()
            }
        }
    }

    /**
     * Sends the request with empty headers and params, and the reply is delivered to
     * callBackAllCastes. The dialog is shown first, so every path that ends the request has to
     * dismiss it.
     */
    private fun getAllCastes() {
        customProgressDialog!!.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val headers: HashMap<String, String> = HashMap()
                val params: HashMap<String, String> = HashMap()
                val task = HomeApis(headers, params)
                CommonFunctions.logData("Params", params.toString())
                task.execute(HomeApis.ALLCASTES, callBackAllCastes)
            } else {
                // Offline, no request is sent, so the dialog must be dismissed here or it would
                // stay on screen.
                customProgressDialog!!.dismiss()
                Toast.makeText(requireContext(), StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * An empty list adds nothing, but convertCasteModel still runs over whatever casteListCustom
     * already holds.
     */
    private fun onListFetched(fetchedCastes: List<String>) {
        if (!fetchedCastes.isEmpty()) {
            casteListCustom.addAll(fetchedCastes)
        }
        convertCasteModel(casteListCustom)
    }

    /**
     * Appends one model per entry with the entry's index as its id. For example, ["A","B"] adds
     * (0,"A") and (1,"B") after any models already present.
     */
    private fun convertCasteModel(castesList: ArrayList<String>) {
        try {
            for (index in castesList.indices) {
                val obj = MultiSelectModel(index, castesList[index])
                casteList.add(obj)
            }
        } catch (e: Exception) {
            GlobalMethods.AppLogger("convert cast erro : $e")
        }
    }

    /**
     * The caste field and both caste strings are cleared before the dialog opens, so closing it
     * without a selection leaves the field empty.
     */
    private fun showCastListDialog() {
        etCaste.setText("")
        newcaste = ""
        caste = ""
        // The dialog receives allCaste as it stands at the moment of the tap. If the caste reply
        // has not arrived yet, that list is still empty.
        val multiSelectCasteDialog = object : MultiSelectCasteDialog(
            requireContext(), requireActivity(), 0, allCaste
        ) {
            override fun sendCasteList(namesList: ArrayList<String>) {
                // The dismiss listener set below reads newcaste, which this loop builds from the
                // selected names.
                dismiss()
                if (namesList.size > 0) {
                    for (i in namesList.indices) {
                        // Names are trimmed and separated by commas with no trailing comma. For
                        // example, ["A ", " B"] gives "A,B".
                        newcaste += namesList[i].trim()
                        if (i < namesList.size - 1) {
                            newcaste += ","
                            caste += ","

                        }
                    }
                }
            }
        }

        // When the selection matches a caste of a mapping group, show the whole group instead
        multiSelectCasteDialog.setOnDismissListener {

            // Matching runs only when a selection was made. Each mapping group is a
            // comma-separated list, and a member must equal the whole selection string, untrimmed
            // and case-sensitive. For example, with the group "A,B,C", selecting "B" fills the
            // field with "A,B,C", while selecting "A,B" matches no single member and is shown as
            // picked. With no groups loaded the loop body never runs, so the field shows the
            // selection as picked.
            if (newcaste != "" && casteMapping != null) {
                etCaste.setText(newcaste)
                for (mappingGroup in casteMapping) {
                    val groupCastes = mappingGroup!!.castes!!.split(",")
                    for (groupCaste in groupCastes) {
                        if (groupCaste.contentEquals(newcaste)) {
                            etCaste.setText(mappingGroup.castes!!)
                            // The first group containing the selection wins. If "B" appears in
                            // both "A,B" and "B,C", the group listed first in casteMapping fills
                            // the field.
                            return@setOnDismissListener
                        } else {
                            etCaste.setText(newcaste)
                        }
                    }
                }
            }
        }
        multiSelectCasteDialog.show()


        // Posting the scroll lets it run after the current layout pass. It scrolls when the dialog
        // opens, not after a selection.
        clientPreferenceScrollView.post { clientPreferenceScrollView.fullScroll(View.FOCUS_DOWN) }


    }

    fun generateCasteIds() {}

    /**
     * Besides showing the chosen title, this stores a number in citizenship. savePreferenceDetail
     * sends the field text instead of that number.
     */
    private fun showCitizenshipPopup() {
        val citizenshipPopup = PopupMenu(requireContext(), etCitizenship)
        citizenshipPopup.menuInflater.inflate(R.menu.popup_citizenship, citizenshipPopup.menu)
        val matter = citizenshipPopup.menu.findItem(R.id.menu_doesnt_matter)
        // Forces the "doesn't matter" entry to show whatever visibility the menu resource gives
        // it.
        matter.isVisible = true
        citizenshipPopup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_doesnt_matter -> {
                    citizenship = null
                }

                R.id.menu_yes -> {
                    citizenship = 1
                }

                R.id.menu_citizenship_indian -> {
                    citizenship = 0
                }
            }
            // The title is copied for every item, including ids the when block does not list.
            // Those leave citizenship as it was.
            etCitizenship.setText(item.title)
            clientPreferenceScrollView.post { clientPreferenceScrollView.fullScroll(View.FOCUS_DOWN) }
            true
        }
        citizenshipPopup.show()
    }

    /**
     * Only the chosen item's title is kept, in the field. No number is stored, and the text is
     * what validate checks and savePreferenceDetail sends.
     */
    private fun showFoodChoicePopup() {
        val foodPopup = PopupMenu(
            requireContext(), etFoodChoice
        )
        foodPopup.menuInflater.inflate(R.menu.food_choices_menu, foodPopup.menu)
        foodPopup.setOnMenuItemClickListener { item ->
            etFoodChoice.setText(item.title)
            true
        }
        foodPopup.show()
    }

    /**
     * As with food choice, the chosen title goes straight into the field and nothing else is
     * stored.
     */
    private fun showMaritalPopup() {
        val maritalPopup = PopupMenu(
            requireContext(), etMaritalStatus
        )
        maritalPopup.menuInflater.inflate(R.menu.marital_menu, maritalPopup.menu)
        maritalPopup.setOnMenuItemClickListener { item ->
            etMaritalStatus.setText(item?.title)
            true
        }
        maritalPopup.show()
    }

    /**
     * As with food choice, the chosen title goes straight into the field and nothing else is
     * stored.
     */
    private fun showManglikPopup() {
        val manlikPopup = PopupMenu(
            requireContext(), etManglik
        )
        manlikPopup.menuInflater.inflate(R.menu.manlik_menu, manlikPopup.menu)
        manlikPopup.setOnMenuItemClickListener { item ->
            etManglik.setText(item.title)
            true
        }
        manlikPopup.show()
    }

    /**
     * As with food choice, the chosen title goes straight into the field and nothing else is
     * stored.
     */
    private fun showOccupationPopup() {
        val occupationPopup = PopupMenu(
            requireContext(), etOccupation
        )
        occupationPopup.menuInflater.inflate(R.menu.occupation_menu, occupationPopup.menu)
        occupationPopup.setOnMenuItemClickListener { item: MenuItem? ->
            etOccupation.setText(item?.title)
            true
        }
        occupationPopup.show()
    }

    /**
     * Maps each height item id to the number in its name, 53 through 84, and stores it in
     * minHeight. An id outside that set leaves minHeight unchanged.
     */
    private fun showMinHeightPopup() {
        val heightPopup = PopupMenu(
            requireContext(), etMinHeight
        )
        heightPopup.menuInflater.inflate(R.menu.popup_height, heightPopup.menu)
        heightPopup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_height_53 -> {
                    minHeight = 53
                }

                R.id.menu_height_54 -> {
                    minHeight = 54
                }

                R.id.menu_height_55 -> {
                    minHeight = 55
                }

                R.id.menu_height_56 -> {
                    minHeight = 56
                }

                R.id.menu_height_57 -> {
                    minHeight = 57
                }

                R.id.menu_height_58 -> {
                    minHeight = 58
                }

                R.id.menu_height_59 -> {
                    minHeight = 59
                }

                R.id.menu_height_60 -> {
                    minHeight = 60
                }

                R.id.menu_height_61 -> {
                    minHeight = 61
                }

                R.id.menu_height_62 -> {
                    minHeight = 62
                }

                R.id.menu_height_63 -> {
                    minHeight = 63
                }

                R.id.menu_height_64 -> {
                    minHeight = 64
                }

                R.id.menu_height_65 -> {
                    minHeight = 65
                }

                R.id.menu_height_66 -> {
                    minHeight = 66
                }

                R.id.menu_height_67 -> {
                    minHeight = 67
                }

                R.id.menu_height_68 -> {
                    minHeight = 68
                }

                R.id.menu_height_69 -> {
                    minHeight = 69
                }

                R.id.menu_height_70 -> {
                    minHeight = 70
                }

                R.id.menu_height_71 -> {
                    minHeight = 71
                }

                R.id.menu_height_72 -> {
                    minHeight = 72
                }

                R.id.menu_height_73 -> {
                    minHeight = 73
                }

                R.id.menu_height_74 -> {
                    minHeight = 74
                }

                R.id.menu_height_75 -> {
                    minHeight = 75
                }

                R.id.menu_height_76 -> {
                    minHeight = 76
                }

                R.id.menu_height_77 -> {
                    minHeight = 77
                }

                R.id.menu_height_78 -> {
                    minHeight = 78
                }

                R.id.menu_height_79 -> {
                    minHeight = 79
                }

                R.id.menu_height_80 -> {
                    minHeight = 80
                }

                R.id.menu_height_81 -> {
                    minHeight = 81
                }

                R.id.menu_height_82 -> {
                    minHeight = 82
                }

                R.id.menu_height_83 -> {
                    minHeight = 83
                }

                R.id.menu_height_84 -> {
                    minHeight = 84
                }
            }
            // The title is copied even when the id matched no branch, and the title is what gets
            // sent as height_min.
            etMinHeight.setText(item.title)
            true
        }
        heightPopup.show()
    }

    /**
     * Uses the same height menu and mapping as the minimum popup but writes maxHeight and the max
     * field. Neither popup compares its value with the other.
     */
    private fun showMaxHeightPopup() {
        val heightPopup = PopupMenu(
            requireContext(), etMaxHeight
        )
        heightPopup.menuInflater.inflate(R.menu.popup_height, heightPopup.menu)
        heightPopup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_height_53 -> {
                    maxHeight = 53
                }

                R.id.menu_height_54 -> {
                    maxHeight = 54
                }

                R.id.menu_height_55 -> {
                    maxHeight = 55
                }

                R.id.menu_height_56 -> {
                    maxHeight = 56
                }

                R.id.menu_height_57 -> {
                    maxHeight = 57
                }

                R.id.menu_height_58 -> {
                    maxHeight = 58
                }

                R.id.menu_height_59 -> {
                    maxHeight = 59
                }

                R.id.menu_height_60 -> {
                    maxHeight = 60
                }

                R.id.menu_height_61 -> {
                    maxHeight = 61
                }

                R.id.menu_height_62 -> {
                    maxHeight = 62
                }

                R.id.menu_height_63 -> {
                    maxHeight = 63
                }

                R.id.menu_height_64 -> {
                    maxHeight = 64
                }

                R.id.menu_height_65 -> {
                    maxHeight = 65
                }

                R.id.menu_height_66 -> {
                    maxHeight = 66
                }

                R.id.menu_height_67 -> {
                    maxHeight = 67
                }

                R.id.menu_height_68 -> {
                    maxHeight = 68
                }

                R.id.menu_height_69 -> {
                    maxHeight = 69
                }

                R.id.menu_height_70 -> {
                    maxHeight = 70
                }

                R.id.menu_height_71 -> {
                    maxHeight = 71
                }

                R.id.menu_height_72 -> {
                    maxHeight = 72
                }

                R.id.menu_height_73 -> {
                    maxHeight = 73
                }

                R.id.menu_height_74 -> {
                    maxHeight = 74
                }

                R.id.menu_height_75 -> {
                    maxHeight = 75
                }

                R.id.menu_height_76 -> {
                    maxHeight = 76
                }

                R.id.menu_height_77 -> {
                    maxHeight = 77
                }

                R.id.menu_height_78 -> {
                    maxHeight = 78
                }

                R.id.menu_height_79 -> {
                    maxHeight = 79
                }

                R.id.menu_height_80 -> {
                    maxHeight = 80
                }

                R.id.menu_height_81 -> {
                    maxHeight = 81
                }

                R.id.menu_height_82 -> {
                    maxHeight = 82
                }

                R.id.menu_height_83 -> {
                    maxHeight = 83
                }

                R.id.menu_height_84 -> {
                    maxHeight = 84
                }
            }
            etMaxHeight.setText(item.title)
            true
        }
        heightPopup.show()
    }

    /**
     * Replaces casteMapping only when the reply parses to a non-null list. A failed parse is
     * printed and the list keeps its previous contents.
     */
    private val callbackCasteMapping: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {

                val listType: Type = object : TypeToken<ArrayList<ApiCasteMapping?>?>() {}.type

                // Gson builds an ArrayList for this type token, which is why the cast to ArrayList
                // holds.
                val recive = Gson().fromJson<List<ApiCasteMapping>>(
                    result, listType
                ) as ArrayList<ApiCasteMapping>?
                if (recive != null) {
                    // Unticking resets caste to "" and shows the caste field through the checkbox
                    // listener, but only if the box was ticked.
                    cbCasteNoBar.isChecked = false
                    casteMapping = recive
                    GlobalMethods.logData("casteMappingggg", casteMapping.toString())
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }


    /**
     * Requests the mapping groups with empty headers and params, and the reply goes to
     * callbackCasteMapping.
     */
    private fun getCasteMapping() {

        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {

                val headers = HashMap<String, String>()
                val params = HashMap<String, String>()

                val task = HomeApis(headers, params)
                GlobalMethods.logData("Params", params.toString())
                task.execute(HomeApis.CASTE_MAPPING, callbackCasteMapping)

            } else {

                // Offline, this toast shows in addition to the one from getAllCastes, because both
                // requests are started from onViewCreated.
                requireContext().toast("Connection Error")

            }

        } catch (ex: Exception) {

            ex.printStackTrace()
        }
    }

    /**
     * Checks the fields in a fixed order and marks only the first empty one, so the user fixes one
     * field per tap. The request is sent only when all of them hold text; the caste may stay empty
     * when "no caste bar" is ticked.
     */
    private fun validate() {

        if (etManglik.text.toString() == "") {
            etManglik.error = "Select Manglik Status"
        } else if (etMaritalStatus.text.toString() == "") {
            etMaritalStatus.error = "Select Marital Status"
        } else if (etFoodChoice.text.toString() == "") {
            etFoodChoice.error = "Select Food Choice"
        } else if (etOccupation.text.toString() == "") {
            etOccupation.error = "Select Occupation"
        } else if (etCitizenship.text.toString() == "") {
            etCitizenship.error = "Enter CitizenShip"
        } else if (etAboutPreference.text.toString() == "") {
            etAboutPreference.error = "Enter About"
        } else if (etMinAge.text.toString() == "") {
            etMinAge.error = "Select Min Age"
        } else if (etMaxAge.text.toString() == "") {
            etMaxAge.error = "Select Max Age"
        } else if (etMinHeight.text.toString() == "") {
            etMinHeight.error = "Select Min Height"
        } else if (etMaxHeight.text.toString() == "") {
            etMaxHeight.error = "Select Max Height"
        } else if (etMinIncome.text.toString() == "") {
            etMinIncome.error = "Select Min Income"
        } else if (etMaIncome.text.toString() == "") {
            etMaIncome.error = "Select Max Income"
        } else if (etCaste.text.toString() == "" && caste != "all") {
            etCaste.error = "Select Caste"
        } else {
            savePreferenceDetail()
        }
    }

    /**
     * Parses the save reply. A status of 1 counts as success, and any other status only shows the
     * server's message.
     */
    private val callBackSavePreferences: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val msg = Gson().fromJson<ApiMarkVisited>(result, ApiMarkVisited::class.java)
                // A reply that parses to null shows nothing. The dialog is still dismissed below
                // in that case.
                if (msg != null) {
                    if (msg.getStatus() == 1) {
                        requireContext().toast(msg.getMessage())
                        val i = Intent(requireContext(), DashboardActivity::class.java)
                        // Starting the dashboard with these flags clears the existing task, so
                        // Back does not return to this form.
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(i)
                    } else {
                        requireContext().toast(msg.getMessage())
                    }
                }
                customProgressDialog!!.dismiss()

            } catch (ex: Exception) {
                ex.printStackTrace()
                customProgressDialog!!.dismiss()
            }
        }
    }

    /**
     * Every value is sent as the text shown in its field, not as the numbers kept by the popups.
     * For example, the heights go as the menu titles, not as minHeight or maxHeight. The caste goes
     * as "all" when "no caste bar" is ticked.
     */
    private fun savePreferenceDetail() {
        // If the login credentials did not parse, user is null and user!! throws. The catch only
        // prints it, so no request goes out and no message is shown.
        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val headers: HashMap<String, String> = HashMap()
                val params: HashMap<String, String> = HashMap()

                // Keys are the server's parameter names. Every value is a string, so empty fields
                // would be sent as "", but validate has already rejected empty ones before this
                // runs.
                params["identity_number"] = preferenceManager!!.getIdentityNumber().toString()
                params["temple_id"] = user!!.temple_id
                params["manglik"] = etManglik.text.toString()
                params["marital_status"] = etMaritalStatus.text.toString()
                params["food_choice"] = etFoodChoice.text.toString()
                params["occupation"] = etOccupation.text.toString()
                params["citizenship"] = etCitizenship.text.toString()
                params["about"] = etAboutPreference.text.toString()
                params["age_min"] = etMinAge.text.toString()
                params["age_max"] = etMaxAge.text.toString()
                params["height_min"] = etMinHeight.text.toString()
                params["height_max"] = etMaxHeight.text.toString()
                params["income_min"] = etMinIncome.text.toString()
                params["income_max"] = etMaIncome.text.toString()
                params["caste"] = if (caste == "all") caste else etCaste.text.toString()

                val task = HomeApis(headers, params)
                CommonFunctions.logData("Params", params.toString())
                // The reply is handled by callBackSavePreferences, which decides between the
                // dashboard and a message.
                task.execute(HomeApis.SAVE_PREFERENCES, callBackSavePreferences)
            } else {
                Toast.makeText(requireContext(), StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun saveClientPreferences() {}


}

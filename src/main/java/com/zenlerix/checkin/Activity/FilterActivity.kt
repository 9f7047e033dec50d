/*
 * Collects a client's details and a set of partner preferences, then runs a match search and opens
 * a results screen. On creation it requests the full caste list and the caste-group mapping in
 * parallel. When the mapping arrives, a client passed in the "filterClient" extra is loaded into
 * the form. The apply button works in two phases: the first valid press has showPreferences derive
 * suggested age, height and income ranges, and later presses send either getSamples or
 * getVIPSamples depending on showJs. Both searches record what they sent in shareParam, which the
 * callbacks forward as JSON with the results, and onResume prompts a check-in when none is stored
 * or the stored one is more than fifteen minutes old.
 */
package com.zenlerix.checkin.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.PopupMenu
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.abdeveloper.library.MultiSelectModel
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Helper.GlobalMethodsJava
import com.zenlerix.Helper.MultiSelectCasteDialog
import com.zenlerix.Model.ApiCasteMapping
import com.zenlerix.Model.ApiFilter
import com.zenlerix.Model.ApiMatches
import com.zenlerix.Model.ApiVipMatches
import com.zenlerix.Model.TableFilter
import com.zenlerix.checkin.Helper.CommonFunctions
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.R

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_filter.*
import org.jetbrains.anko.toast

class FilterActivity : AppCompatActivity() {
    private var context: Context? = null
    private var preferenceManager: PreferenceManager? = null
    private var customProgressDialog: CustomProgressDialog? = null
    private var maxHeight: Int? = null
    private var selectedCastePos: Int? = null
    private var minHeight: Int? = null
    private var casteId: String? = null
    /**
     * Copy of the filter values sent by the latest search, rebuilt on each search. The result
     * callbacks serialize it as the "shareData" extra.
     */
    private var shareParam: ApiFilter? = null
    /**
     * Stays null until the jsprofilescb checkbox is first toggled. showPreferences treats null the
     * same as "NOJS".
     */
    private var showJs: String? = null
    /**
     * Holds "All" while the no-bar checkbox is checked and is empty otherwise. validate and both
     * searches test it before falling back to the etClientCaste text.
     */
    private var caste: String? = ""
    /**
     * Caste names from the ALLCASTES response, handed to the multi-select dialog. It stays empty
     * until that response parses.
     */
    private var allCaste: ArrayList<String>? = ArrayList()
    /**
     * Accumulates every fetched caste list. convertCasteModel turns it into casteList entries.
     */
    private var casteListCustom = ArrayList<String>()
    private val casteList = ArrayList<MultiSelectModel>()
    /**
     * Comma-joined selection built by the caste dialog and read by the dialog's dismiss listener.
     */
    private var newcaste: String? = ""
    /**
     * Caste groups from the CASTE_MAPPING response. Each entry's castes field is a comma-separated
     * group, used to widen a single selected caste to its whole group.
     */
    private var casteMapping: ArrayList<ApiCasteMapping>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        // context is assigned first because PreferenceManager, CustomProgressDialog and the
        // network helpers below all dereference it with !!.
        context = this@FilterActivity
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar!!.setNavigationOnClickListener { view -> onBackPressed() }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tbTitle!!.text = "Client Details"
        preferenceManager = PreferenceManager(context!!)
        customProgressDialog = CustomProgressDialog(context!!)
        // getAllCastes needs customProgressDialog, so it runs after the dialog is created. The two
        // requests are not ordered relative to each other, and only the mapping callback applies
        // the filterClient extra.
        getAllCastes()
        getCasteMapping()
        // All three height fields share showHeightPopup, which stores the chosen value in
        // minHeight whichever field was tapped.
        etHeight.setOnClickListener {
            showHeightPopup(etHeight)
        }
        etMinHeight.setOnClickListener {
            showHeightPopup(etMinHeight)
        }
        etMaxHeight.setOnClickListener {
            showHeightPopup(etMaxHeight)
        }
        etManglik.setOnClickListener {
            showManglikPopup()
        }
        etFoodChoice.setOnClickListener {
            showFoodChoicePopup()
        }
        etMaritalStatus.setOnClickListener {
            showMaritalPopup()
        }
        // Gender also decides whether the occupation and citizenship inputs are shown. getSamples
        // sends those two only when the gender is not Male.
        etGender.setOnClickListener {
            showGenderPopup()
        }
        etClientCaste.setOnClickListener {
            showCastListDialog()
        }
        etOccupation.setOnClickListener {
            val popup = PopupMenu(this@FilterActivity.applicationContext, tilOccupation)
            popup.menuInflater.inflate(R.menu.pref_occupation_menu, popup.menu)
            popup.setOnMenuItemClickListener { item ->
                etOccupation.setText(item.title)
                true
            }
            popup.show()
        }
        etCitizen.setOnClickListener {
            val popup = PopupMenu(this@FilterActivity.applicationContext, tilCitizen)
            popup.menuInflater.inflate(R.menu.pref_popup_citizenship, popup.menu)
            popup.setOnMenuItemClickListener { item ->
                etCitizen.setText(item.title)
                true
            }
            popup.show()
        }
        // Checking "no bar" sets caste to "All", which validate accepts in place of a client caste
        // and both searches send as the caste filter. Unchecking clears it and shows etCaste
        // again.
        cbCasteNoBar.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                caste = "All"
                etCaste.visibility = View.GONE
            } else {
                caste = ""
                etCaste.visibility = View.VISIBLE
            }
        }
        // The value only matters at search time: showPreferences routes "JS" to getVIPSamples and
        // anything else to getSamples.
        jsprofilescb.setOnCheckedChangeListener { compoundButton, b ->

            if (b) {
                showJs = "JS"
            } else {
                showJs = "NOJS"
            }
        }
        // Validation runs on every press, so both the suggestion phase and the search phase
        // require the client fields.
        btnApplyFilter.setOnClickListener {
            validate(showJs)
        }
        shareSample.setOnClickListener {
            shareSample()
        }
    }

    /**
     * Fills the tapped field with the menu item's title and stores the matching number of inches
     * in minHeight. An item id outside the when leaves minHeight unchanged. For example, picking
     * menu_height_64 sets minHeight to 64, which showPreferences later offsets to 66 and 72 for a
     * female client.
     */
    private fun showHeightPopup(textInputEditText: TextInputEditText) {
        val popup = PopupMenu(applicationContext, textInputEditText)
        popup.menuInflater.inflate(R.menu.popup_height, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_height_53 -> minHeight = 53
                R.id.menu_height_54 -> minHeight = 54
                R.id.menu_height_55 -> minHeight = 55
                R.id.menu_height_56 -> minHeight = 56
                R.id.menu_height_57 -> minHeight = 57
                R.id.menu_height_58 -> minHeight = 58
                R.id.menu_height_59 -> minHeight = 59
                R.id.menu_height_60 -> minHeight = 60
                R.id.menu_height_61 -> minHeight = 61
                R.id.menu_height_62 -> minHeight = 62
                R.id.menu_height_63 -> minHeight = 63
                R.id.menu_height_64 -> minHeight = 64
                R.id.menu_height_65 -> minHeight = 65
                R.id.menu_height_66 -> minHeight = 66
                R.id.menu_height_67 -> minHeight = 67
                R.id.menu_height_68 -> minHeight = 68
                R.id.menu_height_69 -> minHeight = 69
                R.id.menu_height_70 -> minHeight = 70
                R.id.menu_height_71 -> minHeight = 71
                R.id.menu_height_72 -> minHeight = 72
                R.id.menu_height_73 -> minHeight = 73
                R.id.menu_height_74 -> minHeight = 74
                R.id.menu_height_75 -> minHeight = 75
                R.id.menu_height_76 -> minHeight = 76
                R.id.menu_height_77 -> minHeight = 77
                R.id.menu_height_78 -> minHeight = 78
                R.id.menu_height_79 -> minHeight = 79
                R.id.menu_height_80 -> minHeight = 80
                R.id.menu_height_81 -> minHeight = 81
                R.id.menu_height_82 -> minHeight = 82
                R.id.menu_height_83 -> minHeight = 83
                R.id.menu_height_84 -> minHeight = 84
            }


            textInputEditText.setText(item.title)
            true
        }
        popup.show()
    }

    /**
     * Shows occupation and citizenship for the nvFemale item and hides them for nvMale. Any other
     * item id leaves their visibility as it was, and the field text is set to the item title in
     * every case.
     */
    private fun showGenderPopup() {
        val popup = PopupMenu(applicationContext, tiGender)
        popup.menuInflater.inflate(R.menu.gender_menu, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.nvMale -> {
                    tilOccupation.visibility = View.GONE
                    tilCitizen.visibility = View.GONE
                }
                R.id.nvFemale -> {
                    tilOccupation.visibility = View.VISIBLE
                    tilCitizen.visibility = View.VISIBLE
                }

            }
            etGender.setText(item.title)
            true
        }
        popup.show()
    }

    /**
     * The manglik, food and marital popups only copy the chosen item title into their field and
     * touch no other state. validate checks just that the text is non-empty.
     */
    private fun showManglikPopup() {
        val popup = PopupMenu(applicationContext, tilManglik)
        popup.menuInflater.inflate(R.menu.manlik_menu, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            etManglik.setText(item.title)
            true
        }
        popup.show()

    }

    private fun showFoodChoicePopup() {
        val popup = PopupMenu(applicationContext, tilFoodChoice)
        popup.menuInflater.inflate(R.menu.food_choices_menu, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            etFoodChoice.setText(item.title)
            true
        }
        popup.show()
    }

    private fun showMaritalPopup() {
        val popup = PopupMenu(applicationContext, tilMaritalStatus)
        popup.menuInflater.inflate(R.menu.pref_marital_menu, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            etMaritalStatus.setText(item?.title)
            true

        }
        popup.show()
    }

    /**
     * Requests the full caste list with an empty parameter map. The answer arrives in
     * callBackAllCastes.
     */
    private fun getAllCastes() {
        // The progress dialog is shown before the connectivity check. The offline branch dismisses
        // it.
        customProgressDialog!!.show()
        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val params = HashMap<String, String>()


                val homeApis = HomeApis(HashMap(), params)
                CommonFunctions.logData("Params", params.toString())
                homeApis.execute(HomeApis.ALLCASTES, callBackAllCastes)
            } else {
                customProgressDialog!!.dismiss()
                Toast.makeText(
                    context!!,
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parses the response as a JSON array of strings. On success it replaces allCaste and feeds
     * the list to onListFetched, which builds casteList; a null parse result leaves allCaste as it
     * was.
     */
    private val callBackAllCastes: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val type = object : TypeToken<ArrayList<String>>() {
                }.type
                val list = Gson().fromJson<ArrayList<String>>(result, type)
                if (list != null) {
                    allCaste = list
                    onListFetched(allCaste!!)
                }
                // The dialog is dismissed whether or not a list came back. A parse exception also
                // dismisses it.
                customProgressDialog!!.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog!!.dismiss()
            }
        }
    }

    /**
     * Acts on the button label. While the label reads "Next", it fills suggested preference ranges
     * and relabels the button so the next valid press runs a search; otherwise it searches. The
     * suggestion phase needs etAge to parse as an integer and etIncome as a number, and minHeight
     * must already be set.
     */
    private fun showPreferences(showJs: String?) {
        if (btnApplyFilter.text == "Next") {
            // First press fills in suggested preference ranges from the client's details
            btnApplyFilter.text = "Find Matches"
            llPref.visibility = View.VISIBLE
            // Female example: age 28, minHeight 64 and income 10 give ages 30 to 34 and heights of
            // 66 and 72 inches passed through inchesToFeet. The incomes come out as "14.0" and
            // "20.0" because the sums are Floats.
            if (etGender.text.toString() == "Female") {
                etMinAge.setText((etAge.text.toString().toInt() + 2).toString())
                etMaxAge.setText((etAge.text.toString().toInt() + 6).toString())
                etMinHeight.setText(GlobalMethods.inchesToFeet(minHeight!! + 2))
                etMaxHeight.setText(GlobalMethods.inchesToFeet(minHeight!! + 8))
                etMinIncome.setText((etIncome.text.toString().toFloat() + 4).toString())
                etMaIncome.setText((etIncome.text.toString().toFloat() + 10).toString())

            } else {
                // Male example: age 30 and minHeight 70 give ages 24 to 28 and heights of 63 and
                // 68 inches. Income runs from "0" up to the client's own income text, unchanged.
                etMinAge.setText((etAge.text.toString().toInt() - 6).toString())
                etMaxAge.setText((etAge.text.toString().toInt() - 2).toString())
                etMinHeight.setText(GlobalMethods.inchesToFeet(minHeight!! - 7))
                etMaxHeight.setText(GlobalMethods.inchesToFeet(minHeight!! - 2))
                etMinIncome.setText("0")
                etMaIncome.setText(etIncome.text.toString())
            }

            // Hiding llMain leaves the preference section as the visible part of the form. The
            // client fields are no longer shown once the suggestions are filled.
            llMain.visibility = View.GONE
        } else {

            if (showJs == null || showJs == "NOJS") {
                getSamples()
            } else {
                getVIPSamples()
            }
        }
    }

    /**
     * Builds the getVIPSamples search from the preference fields and posts it to
     * GET_OTHERS_PROFILE_MATCHES. Unlike getSamples, it sends the client's gender as entered and
     * an empty caste_exception, and it omits occupation, citizenship and working.
     */
    private fun getVIPSamples() {

        try {
            Log.e("here", "injsprofiles")
            customProgressDialog!!.show()
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val params = HashMap<String, String>()
                // A fresh ApiFilter is created per search, so values from an earlier search do not
                // carry into the extra.
                shareParam = ApiFilter()

                // Any non-empty caste wins over the client caste field. In this class caste is
                // only ever assigned "All" or "".
                if (caste != null && caste != "") {
                    params["caste"] = caste.toString()
                    shareParam!!.caste = caste!!
                } else {
                    params["caste"] = etClientCaste.text.toString()
                    shareParam!!.caste = etClientCaste.text.toString()
                }
                params["marital_status"] = etMaritalStatus.text.toString()
                params["manglik"] = etManglik.text.toString()
                params["food_choice"] = etFoodChoice.text.toString()
                shareParam!!.marital_status = etMaritalStatus.text.toString()
                shareParam!!.manglik = etManglik.text.toString()
                shareParam!!.food_choice = etFoodChoice.text.toString()
                params["gender"] = etGender.text.toString()
                shareParam!!.gender = etGender.text.toString()

                params["income_min"] = etMinIncome.text.toString()
                params["income_max"] = etMaIncome.text.toString()

                params["age_min"] = etMinAge.text.toString()
                params["age_max"] = etMaxAge.text.toString()

                // The height fields hold feet-form text, which feetToInches converts back to
                // inches before sending. shareParam gets the same inch values.
                params["height_min"] =
                    GlobalMethods.feetToInches(etMinHeight.text.toString()).toString()
                params["height_max"] =
                    GlobalMethods.feetToInches(etMaxHeight.text.toString()).toString()
                params["caste_exception"] = ""



                shareParam!!.income_min = etMinIncome.text.toString()
                shareParam!!.income_max = etMaIncome.text.toString()
                shareParam!!.age_min = etMinAge.text.toString()
                shareParam!!.age_max = etMaxAge.text.toString()
                shareParam!!.height_min =
                    GlobalMethods.feetToInches(etMinHeight.text.toString()).toString()
                shareParam!!.height_max =
                    GlobalMethods.feetToInches(etMaxHeight.text.toString()).toString()


                val homeApis = HomeApis(HashMap(), params)
                CommonFunctions.logData("Params", params.toString())
                Log.e("params", params.toString())
                homeApis.execute(HomeApis.GET_OTHERS_PROFILE_MATCHES, callBackVIPSamples)

            } else {
                customProgressDialog!!.dismiss()
                Toast.makeText(
                    context!!,
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the normal search and posts it to FILTERMATCHES. The result is handled in
     * callBackSamples.
     */
    private fun getSamples() {
        try {
            customProgressDialog!!.show()
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val params = HashMap<String, String>()
                shareParam = ApiFilter()

                // Only the exact value "All" overrides the client caste. Otherwise the
                // etClientCaste text is sent, which may be a whole group such as "X,Y,Z" after
                // mapping.
                params["caste"] = if (caste == "All") "All" else etClientCaste.text.toString()
                shareParam!!.caste = params["caste"]


                params["marital_status"] = etMaritalStatus.text.toString()
                params["manglik"] = etManglik.text.toString()
                params["food_choice"] = etFoodChoice.text.toString()
                shareParam!!.marital_status = etMaritalStatus.text.toString()
                shareParam!!.manglik = etManglik.text.toString()
                shareParam!!.food_choice = etFoodChoice.text.toString()
                // The request asks for the opposite gender: "Male" sends "Female", and any other
                // text, including "Female", sends "Male". shareParam keeps the client's own
                // gender.
                if (etGender.text.toString() == "Male") {
                    params["gender"] = "Female"
                } else {
                    params["gender"] = "Male"
                }
                shareParam!!.gender = etGender.text.toString()

                params["income_min"] = etMinIncome.text.toString()
                params["income_max"] = etMaIncome.text.toString()

                params["age_min"] = etMinAge.text.toString()
                params["age_max"] = etMaxAge.text.toString()

                params["height_min"] =
                    GlobalMethods.feetToInches(etMinHeight.text.toString()).toString()
                params["height_max"] =
                    GlobalMethods.feetToInches(etMaxHeight.text.toString()).toString()

                shareParam!!.income_min = etMinIncome.text.toString()
                shareParam!!.income_max = etMaIncome.text.toString()
                shareParam!!.age_min = etMinAge.text.toString()
                shareParam!!.age_max = etMaxAge.text.toString()
                shareParam!!.height_min =
                    GlobalMethods.feetToInches(etMinHeight.text.toString()).toString()
                shareParam!!.height_max =
                    GlobalMethods.feetToInches(etMaxHeight.text.toString()).toString()

                // Male clients get working = "Doesn't Matter" and no occupation or citizenship.
                // For everyone else, those two fields are sent and copied into shareParam even
                // when they are empty.
                if (etGender.text.toString() == "Male") {
                    params["working"] = "Doesn't Matter"
                } else {
                    params["occupation"] = etOccupation.text.toString()
                    params["citizenship"] = etCitizen.text.toString()

                    shareParam!!.occupation = etOccupation.text.toString()
                    shareParam!!.citizenship = etCitizen.text.toString()

                }

                val homeApis = HomeApis(HashMap(), params)
                CommonFunctions.logData("Params", params.toString())
                Log.e("param", params.toString())
                homeApis.execute(HomeApis.FILTERMATCHES, callBackSamples)


            } else {
                customProgressDialog!!.dismiss()
                Toast.makeText(
                    context!!,
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Parses the response as ApiMatches and, if it is non-null, opens FindMatchActivity with the
     * result and shareParam, both as JSON strings. The progress dialog shown in getSamples is
     * dismissed on every path, including a parse failure.
     */
    private val callBackSamples: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                Log.e("result", result)
                val gson = Gson()
                val sampleData = gson.fromJson(result, ApiMatches::class.java)
                if (sampleData != null) {
                    val i = Intent(context!!, FindMatchActivity::class.java)
                    i.putExtra("sampleData", Gson().toJson(sampleData))
                    i.putExtra("shareData", Gson().toJson(shareParam))

                    startActivity(i)
                }
                customProgressDialog!!.dismiss()

            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog!!.dismiss()
            }

        }
    }
    /**
     * Follows the same flow for the getVIPSamples search: ApiVipMatches goes to
     * FindVipMatchActivity under the same two extra keys.
     */
    private val callBackVIPSamples: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                Log.e("here", "" + result)
                val gson = Gson()
                val sampleData = gson.fromJson(result, ApiVipMatches::class.java)
                if (sampleData != null) {
                    val i = Intent(context!!, FindVipMatchActivity::class.java)
                    i.putExtra("sampleData", Gson().toJson(sampleData))
                    i.putExtra("shareData", Gson().toJson(shareParam))

                    startActivity(i)
                }
                customProgressDialog!!.dismiss()

            } catch (e: Exception) {
                e.printStackTrace()
                customProgressDialog!!.dismiss()
            }

        }
    }

    /**
     * Checks the client fields in a fixed order and reports only the first gap, so a user who
     * fixes one error sees the next one on the following press. The caste check passes when caste
     * is "All" or etClientCaste has text.
     */
    private fun validate(showJs: String?) {
        if (etGender.text.toString() == "") {
            etGender.error = "Select Gender"
        } else if (etManglik.text.toString() == "") {
            etManglik.error = "Select Manglik Status"
        } else if (etMaritalStatus.text.toString() == "") {
            etMaritalStatus.error = "Select Marital Status"
        } else if (caste == "" && etClientCaste.text.toString() == "") {
            context!!.toast("Select Caste")
        } else if (etFoodChoice.text.toString() == "") {
            etFoodChoice.error = "Select Food Choice"
        } else if (etAge.text.toString() == "") {
            etAge.error = "Select Both Age Prefs"
        } else if (etIncome.text.toString() == "") {
            etIncome.error = "Select Both Income Prefs"
        } else if (etHeight.text.toString() == "") {
            etHeight.error = "Select Both Height Prefs"
        } else {
            showPreferences(showJs)
        }


    }

    /**
     * Appends to casteListCustom rather than replacing it, then rebuilds the models from the whole
     * list. An empty response adds nothing but still calls convertCasteModel.
     */
    private fun onListFetched(castes: List<String>) {

        if (!castes.isEmpty()) {
            this.casteListCustom.addAll(castes)
        }

        convertCasteModel(casteListCustom)


    }

    /**
     * The parameter shadows the casteList field, so this.casteList is the MultiSelectModel list.
     * Each model's id is its index: ["A","B"] gives (0,"A") and (1,"B"). New models are appended
     * to whatever casteList already holds.
     */
    private fun convertCasteModel(casteList: ArrayList<String>) {

        try {
            for (i in casteList.indices) {

                val multiSelectModel = MultiSelectModel(i, casteList[i])
                this.casteList.add(multiSelectModel)

            }
        } catch (e: Exception) {
            GlobalMethods.AppLogger("convert cast erro : $e")
        }

    }

    /**
     * Clears the current selection and caste, then opens the multi-select dialog over allCaste.
     * Because caste is cleared, an earlier "All" from the no-bar checkbox no longer applies to
     * validate or the searches until that checkbox changes again.
     */
    private fun showCastListDialog() {
        etClientCaste.setText("")
        newcaste = ""
        caste = ""
        val casteDialog =
            object : MultiSelectCasteDialog(context!!, this@FilterActivity, 0, allCaste!!) {
                // Joins the chosen names, each one trimmed, with commas and no spaces: [" A", "B
                // "] becomes "A,B". An empty list leaves newcaste empty, and the dismiss listener
                // then ignores it.
                override fun sendCasteList(casteList: ArrayList<String>) {
                    dismiss()
                    if (casteList.size > 0) {
                        for (i in casteList.indices) {
                            newcaste += casteList[i].trim()

                            if (i < casteList.size - 1) {
                                newcaste += ","
                            }

                        }
                    }


                }
            }
        casteDialog.setOnDismissListener {
            if (newcaste != "" && casteMapping != null) {
                // Until a group matches, the field shows the raw selection. A match replaces it
                // with the whole group and stops. With an empty casteMapping the field keeps the
                // raw selection.
                etClientCaste.setText(newcaste)
                for (mapping in casteMapping!!) {
                    // The test is an exact comparison against single entries of the group, so it
                    // succeeds only when newcaste equals one name as split from the group. A
                    // joined selection like "A,B" never equals one entry. Example: group "X,Y,Z"
                    // with selection "Y" shows "X,Y,Z".
                    if (mapping.castes!!.split(",").contains(newcaste!!)) {
                        etClientCaste.setText(mapping.castes!!)
                        break
                    }

                }
            }
        }
        casteDialog.show()
        // The scroll is posted to the view's queue, so it runs after the current main-thread work
        // and brings the bottom of the form into view.
        svFilter.post {
            svFilter.fullScroll(ScrollView.FOCUS_DOWN)
        }


    }

    /**
     * Shares a blank client-details template as plain text. Html.fromHtml turns the <br> tags into
     * line breaks before the text is passed to shareItem.
     */
    fun shareSample() {
        val text =
            "<p>CLIENT DETAILS</p>" +
                    "Name : <br>" +
                    "Gender : <br>" +
                    "Age : <br>" +
                    "Height : <br>" +
                    "Caste : <br>" +
                    "Food Choice : <br>" +
                    "Marital Status : <br>" +
                    "Manglik Status : <br>" +
                    "Income in LPA : <br>" +
                    "</p>"
        val result: Spanned = Html.fromHtml(text)
        GlobalMethodsJava().shareItem(this@FilterActivity, "", result.toString(), context)
    }

    /**
     * Requests the caste-group mapping with no parameters and without the progress dialog. When
     * offline, it only shows a toast.
     */
    private fun getCasteMapping() {
        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val params = HashMap<String, String>()


                val homeApis = HomeApis(HashMap(), params)
                GlobalMethods.logData("Params", params.toString())
                homeApis.execute(HomeApis.CASTE_MAPPING, callbackCasteMapping)
            } else {
                context!!.toast("Connection Error")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Parses an array of ApiCasteMapping. If the no-bar box was checked, unchecking it runs its
     * listener, which clears caste and shows etCaste. The filterClient extra is applied only here,
     * after casteMapping is set, because setFilterValue walks casteMapping. A missing, null or
     * empty extra leaves the form blank.
     */
    private val callbackCasteMapping: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val type = object : TypeToken<ArrayList<ApiCasteMapping>?>() {}.type
                val mappings = Gson().fromJson<ArrayList<ApiCasteMapping>>(result, type)
                if (mappings != null) {
                    cbCasteNoBar.isChecked = false
                    casteMapping = mappings
                    GlobalMethods.logData("casteMappingggg", casteMapping.toString())

                    if (intent.hasExtra("filterClient")) {
                        if (intent.getStringExtra("filterClient") != null && intent.getStringExtra(
                                "filterClient"
                            ) != ""
                        ) {
                            val filter = Gson().fromJson(
                                intent.getStringExtra("filterClient"),
                                TableFilter::class.java
                            )
                            setFilterValue(filter)
                        }
                    }


                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Copies a saved client into the form and sets minHeight from profile.height. The suggestion
     * phase of showPreferences can then run without a height being picked again.
     */
    private fun setFilterValue(profile: TableFilter) {
        etAge.setText(profile.age)
        etFoodChoice.setText(profile.food_choice)
        etGender.setText(profile.gender)
        etMaritalStatus.setText(profile.marital_status)
        etHeight.setText(profile.height_feet)
        minHeight = profile.height.toInt()
        etIncome.setText(profile.income)
        etManglik.setText(profile.manglik)

        // The client caste is shown as the first mapping group containing it, or left as
        // profile.caste, also when the mapping is empty.
        etClientCaste.setText(profile.caste)
        for (mapping in casteMapping!!) {
            if (mapping.castes!!.split(",").contains(profile.caste)) {
                etClientCaste.setText(mapping.castes!!)
                break
            }

        }

    }

    /**
     * Runs on every return to the screen. The current time is reduced to whole minutes and
     * compared with checkInData on that scale: a stored 1000 and a current 1016 differ by 16,
     * which is over 15, so the check-in dialog appears, while a difference of exactly 15 does not.
     * With no stored value, it always asks the user to check in.
     */
    override fun onResume() {
        super.onResume()

        if (preferenceManager!!.checkInData != null) {
            val c = Calendar.getInstance()

            val min = c.timeInMillis / 60000
            if ((min - preferenceManager!!.checkInData!!.toLong()) > 15) {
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

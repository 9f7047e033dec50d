/*
 * Collects the client's family details and posts them as a multipart save request. On view
 * creation it reads the logged-in user from the stored login JSON, starts fetching the caste list,
 * and wires the caste field and the Next button. The caste dialog opens only once the fetch has
 * filled allCaste. Next runs validate, which requires caste, father status and mother status
 * before saveFamilyDetails builds the parameters. The save's callback stores the identity number
 * the server returns and asks AddClientActivity to show its personal step;
 * AddClientPersonalFragment reads that number back through getIdentityNumber when it fills its
 * Profile.
 */
package com.soltaNix.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Apis.MultipartApi
import com.zenlerix.Model.ApiMarkVisited
import com.zenlerix.checkin.Activity.AddClientActivity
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

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.add_client_family.*

import org.jetbrains.anko.toast

/**
 * First step of the add-client wizard: the client's family. The caste is picked from the list
 * fetched on open. Next saves the step for the stored identity number and goes on to the
 * activity's personal step.
 */
class AddClientFamilyFragment : Fragment() {

    /**
     * Null until the ALLCASTES response parses, and while null, tapping the caste field does
     * nothing. A failed parse or an offline start leaves it null for the fragment's life, since
     * the fetch runs only from onViewCreated.
     */
    var allCaste: ArrayList<String>? = null
    private var preferenceManager: PreferenceManager? = null
    /**
     * Parsed from the stored login JSON; saveFamilyDetails takes temple_id from it. If the
     * credentials parse to null, this stays null, and the user!! there throws inside its try,
     * which only dismisses the progress dialog.
     */
    private var user: UserTable? = null
    /**
     * Shown while the save request runs; it is dismissed by the save callback or by the catch in
     * saveFamilyDetails.
     */
    private var customProgressDialog: CustomProgressDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.add_client_family, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The context!! calls assume the fragment is attached, which holds inside onViewCreated.
        preferenceManager = PreferenceManager(context!!)
        user = Gson().fromJson(preferenceManager!!.loginCredentials, OtpModel::class.java)?.user
        customProgressDialog = CustomProgressDialog(context!!)
        // The fetch starts before the listeners are set, but the caste field responds only after
        // the response arrives.
        getAllCastes()
        etCaste.setOnClickListener { showCasteDialog() }
        btnNextFamily.setOnClickListener { validate() }
    }

    private fun getAllCastes() {
        if (ConnectionDetector.isConnectingToInternet(context!!)) {
            // Both the header map and the parameter map are empty, so the caste list is requested
            // without a token; the reply is read as a JSON array of strings.
            HomeApis(HashMap(), HashMap()).execute(HomeApis.ALLCASTES, object : NetworkInterface {
                override fun callback(result: String) {
                    try {
                        // A reply that is not a string array throws here and leaves allCaste as it
                        // was.
                        allCaste = Gson().fromJson(result, object : TypeToken<ArrayList<String>>() {}.type)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
        } else {
            Toast.makeText(requireContext(), StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
        }
    }

    /** The dialog sets casteText to the picked caste; closing it shows the choice. */
    private fun showCasteDialog() {
        if (allCaste == null) return
        // Ref.ObjectRef is a mutable box shared with the dialog. It starts as the current text, so
        // if the dialog leaves it untouched, dismissing writes the old caste back.
        val casteText = Ref.ObjectRef<String>()
        casteText.element = etCaste.text.toString()
        val dialog = CasteSelectDialog(this, casteText, requireContext(), requireActivity(), "Select Caste", allCaste!!)
        // The field is rewritten on every dismissal, whether or not a caste was picked.
        dialog.setOnDismissListener { etCaste.setText(casteText.element) }
        dialog.show()
    }

    private fun validate() {
        // Checks run in order and stop at the first empty field, so one error shows at a time.
        // Gotra, occupations, family type, income, hometown and locality may be empty.
        if (etCaste.text.toString() == "") {
            etCaste.error = "Select Caste"
        } else if (etFatherStatus.text.toString() == "") {
            etFatherStatus.error = "Enter Father Status"
        } else if (etMotherStatus.text.toString() == "") {
            etMotherStatus.error = "Enter Mother Status"
        } else {
            saveFamilyDetails()
        }
    }

    private fun saveFamilyDetails() {
        // The dialog is shown before the parameters are built, so any exception below still
        // reaches the catch that dismisses it.
        customProgressDialog!!.show()
        try {
            val params = HashMap<String, String>()
            // Sends the identity number saved by an earlier successful save; the callback replaces
            // it with the one the server returns.
            params["identity_number"] = preferenceManager!!.getIdentityNumber().toString()
            params["temple_id"] = user!!.temple_id
            params["caste"] = etCaste.text.toString()
            params["gotra"] = etGotra.text.toString()
            params["father_status"] = etFatherStatus.text.toString()
            params["father_occupation"] = etFatherOccupation.text.toString()
            params["mother_status"] = etMotherStatus.text.toString()
            params["mother_occupation"] = etMotherOccupation.text.toString()
            params["family_type"] = etFamilyType.text.toString()
            params["family_income"] = etFamilyIncome.text.toString()
            params["hometown"] = etHometown.text.toString()
            params["locality"] = etLocality.text.toString()
            CommonFunctions.logData("Params", params.toString())
            // The file map is empty, so the multipart request carries only text fields.
            MultipartApi(params, HashMap<String, File>(), requireContext()).execute(MultipartApi.SAVE_FAMILY, callBackSaveFamily)
        } catch (e: Exception) {
            e.printStackTrace()
            customProgressDialog!!.dismiss()
        }
    }

    /**
     * Kept as a property, so one listener object serves every save; it is initialised with the
     * fragment, before any click can reach it.
     */
    private val callBackSaveFamily = object : NetworkInterface {
        override fun callback(result: String) {
            // Dismissed before parsing, so a bad reply still clears the spinner.
            customProgressDialog!!.dismiss()
            try {
                // A null parse returns silently, with no toast.
                val response = Gson().fromJson(result, ApiMarkVisited::class.java) ?: return
                requireContext().toast(response.message ?: "")
                // Only status 1 advances; any other status keeps the user on this step to try
                // again.
                if (response.status == 1) {
                    // Stored before switching steps, so the next step reads the new number.
                    preferenceManager!!.saveIdentityNumber(response.identityNum)
                    val activity = requireActivity() as AddClientActivity
                    activity.loadFragment(activity.addClientPersonalFragment)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

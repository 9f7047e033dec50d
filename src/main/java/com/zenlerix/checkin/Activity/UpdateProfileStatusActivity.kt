/*
 * Shows the pending premium profiles for one profile id passed in the intent. The list is drawn
 * first from a response cached in preferences, then from a network fetch whose result replaces it
 * and is cached again. onCreate takes the auth token from stored login credentials and asks for
 * call-log and phone permissions on Android M and later. getToUpdateProfiles sends the request,
 * and callBackUpdate parses the reply and hands it to setAdapter. While this app is the default
 * dialer, back and destroy offer to hand that role to a saved call package, and onActivityResult
 * then closes the screen.
 */
package com.zenlerix.checkin.Activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.os.StrictMode.VmPolicy
import android.telecom.TelecomManager
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.zenlerix.Adapter.PendingPremiumAdapter
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.ApiPending
import com.zenlerix.checkin.Helper.CommonFunctions
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.R

import kotlinx.android.synthetic.main.activity_update_profile_status.*

import java.util.Calendar

class UpdateProfileStatusActivity : AppCompatActivity() {

    /**
     * Parsed from the stored login credentials JSON in onCreate and dereferenced with !! there, so
     * the screen requires saved credentials before it opens.
     */
    private var credentials: OtpModel? = null
    /**
     * The "Token" extra is assigned here first, but onCreate overwrites it with the credentials
     * token, and that value goes into the Authorization header.
     */
    private var credit: String? = null
    private var preferenceManager: PreferenceManager? = null
    private var customProgressDialog: CustomProgressDialog? = null
    private var context: Context? = null
    /**
     * Taken from the "pendingProfileId" extra. It serves as the cache key prefix and as the
     * user_id parameter, and setAdapter passes it through toInt, which throws for a non-numeric
     * id.
     */
    private var profileId = ""

    /**
     * The request code that onRequestPermissionsResult matches to recognise its own permission
     * answer.
     */
    val REQUEST_ID_MULTIPLE_PERMISSIONS = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_profile_status)
        context = this@UpdateProfileStatusActivity
        preferenceManager = PreferenceManager(this@UpdateProfileStatusActivity)
        customProgressDialog = CustomProgressDialog(this)
        checkAndroidVersion()
        setSupportActionBar(toolbar_home)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar_home.setNavigationOnClickListener { onBackPressed() }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tbTitle.text = "Pending Premium Profiles"
        // A builder with no detections enabled yields an empty VM policy, so any VM checks set
        // earlier no longer apply.
        StrictMode.setVmPolicy(VmPolicy.Builder().build())

        if (this.intent.hasExtra("Token") && this.intent.getStringExtra("Token") != null)
            credit = this.intent.getStringExtra("Token")

        val gson = Gson()
        credentials = gson.fromJson(preferenceManager!!.loginCredentials, OtpModel::class.java)

        credit = credentials!!.token
        // A missing extra becomes an empty string, which skips both the cache read and the fetch
        // below.
        profileId = this.intent.getStringExtra("pendingProfileId") ?: ""

        if (profileId.isNotEmpty()) {
            // A response cached under "<profileId>updatepremium" is shown first, and the fetch
            // below then replaces it.
            if (preferenceManager!!.getDataList("${profileId}updatepremium") != null) {
                val data = Gson().fromJson<ApiPending>(
                    preferenceManager!!.getDataList("${profileId}updatepremium"),
                    ApiPending::class.java
                )
                setAdapter(data)
            }
        }
        // Without an id the fetch never runs, so the progress bar is never shown and the list
        // stays empty.
        if (profileId.isNotEmpty())
            getToUpdateProfiles()
    }

    private fun checkAndroidVersion() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            checkAndRequestPermissions()
        }
    }

    /**
     * Both missing permissions are requested together under one code, and the answer arrives in
     * onRequestPermissionsResult. The Boolean only reports whether both were already granted, and
     * checkAndroidVersion discards it.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val callLogPerdmission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_CALL_LOG
        )
        val phonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)


        val listPermissionsNeeded = ArrayList<String>()

        if (callLogPerdmission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CALL_LOG)
        }
        if (phonePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_MULTIPLE_PERMISSIONS
            )
            return false
        }

        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Log.e("reqcode", requestCode.toString())
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {

            // Both entries start as granted, so a permission left out of the request (already
            // granted before) still passes the check. For example, if only CALL_PHONE was
            // requested and granted, WRITE_CALL_LOG keeps its default and the grant branch runs.
            val perms = HashMap<String, Int>()
            // Initialize the map with both permissions
            perms[Manifest.permission.WRITE_CALL_LOG] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.CALL_PHONE] = PackageManager.PERMISSION_GRANTED
            // Fill with actual results from user
            if (grantResults.isNotEmpty()) {
                for (i in permissions.indices)
                    perms[permissions[i]] = grantResults[i]
                // Check for both permissions
                if (perms[Manifest.permission.WRITE_CALL_LOG] == PackageManager.PERMISSION_GRANTED
                    && perms[Manifest.permission.CALL_PHONE] == PackageManager.PERMISSION_GRANTED
                ) {
                    Log.d(
                        "in fragment on request",
                        "CAMERA & WRITE_EXTERNAL_STORAGE READ_EXTERNAL_STORAGE permission granted"
                    )
                } else {
                    Log.d("in fragment on request", "Some permissions are not granted ask again ")

                    // Permission denied without "never ask again": explain the usage and ask again
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.WRITE_CALL_LOG
                        ) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.CALL_PHONE
                        )
                    ) {
                        showDialogOK("Camera and Storage Permission required for this app",
                            DialogInterface.OnClickListener { dialog, which ->
                                when (which) {
                                    // OK re-runs the check, which requests only the permissions
                                    // still missing; Cancel leaves them denied.
                                    DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                                    DialogInterface.BUTTON_NEGATIVE ->
                                        Unit
                                }
                            })
                    } // Permission denied with "never ask again" checked
                    else {
                        Toast.makeText(
                            this,
                            "Go to settings and enable permissions",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which value it receives.
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", okListener).create().show()
    }

    /**
     * Receives the raw response string from HomeApis. A parse failure is caught and only hides the
     * progress bar, so any list already shown from the cache stays on screen.
     */
    private val callBackUpdate = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val gson = Gson()

                val data = gson.fromJson(result, ApiPending::class.java)
                // Gson yields null for empty input. In that case nothing is cached, and only the
                // progress bar is hidden.
                if (data != null) {
                    // The raw string is stored rather than the parsed object, so onCreate can
                    // parse it the same way on the next visit.
                    preferenceManager!!.saveDataList("${profileId}updatepremium", result)
                    setAdapter(data)
                }
                pbUpdate.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
                pbUpdate.visibility = View.GONE
            }
        }
    }

    private fun getToUpdateProfiles() {
        // Hidden again by callBackUpdate, or at once in the offline branch.
        pbUpdate.visibility = View.VISIBLE
        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Token $credit"
                val params = HashMap<String, String>()
                params["user_id"] = profileId
                val apis = HomeApis(headers, params)
                CommonFunctions.logData("Params", params.toString())
                apis.execute(HomeApis.GET_TO_UPDATE_PENDING_PROFILES_LIST, callBackUpdate)
            } else {
                Toast.makeText(
                    context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    Toast.LENGTH_SHORT
                ).show()
                pbUpdate.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Each call builds a new adapter and layout manager, so the fetched response replaces the
     * cached list wholesale. The name and image extras default to empty strings.
     */
    private fun setAdapter(data: ApiPending) {
        val profileName = this.intent.getStringExtra("pendingProfileName") ?: ""
        val profileImage = this.intent.getStringExtra("pendingProfileImage") ?: ""
        val adapter =
            PendingPremiumAdapter(context!!, this, 1, profileId.toInt(), profileName, profileImage)
        rvUpdate.layoutManager = LinearLayoutManager(context)
        rvUpdate.adapter = adapter
        // A null profiles list shows as an empty one.
        adapter.setData(data.profiles ?: ArrayList())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request that returns RESULT_OK, including the dialer change (22), closes the screen
        // through the back handling below. A refused dialer change closes it too.
        if (resultCode == Activity.RESULT_OK) {
            onBackPressed()
        } else if (requestCode == 22) {
            finish()
        }

    }

    /**
     * Acts only while this app is the default dialer and a call package is saved. It asks the
     * system to make that saved package the default, and onActivityResult handles the answer under
     * code 22.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun offerReplacingDefaultDialer2() {
        val callPackage = preferenceManager!!.callPackage
        // Now check if my app is set as default dialer
        val telecomManager = getSystemService(TelecomManager::class.java)


        if (telecomManager.defaultDialerPackage == packageName) {

            // With no saved callPackage, nothing is launched; back then leaves at once.
            if (callPackage != null) {
                val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(
                        TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                        callPackage
                    )
                startActivityForResult(intent, 22)
            }

        }

    }

    /**
     * Reaching destroy without going through back, for example via finish, still offers the dialer
     * hand-off while this app holds the role.
     */
    override fun onDestroy() {
        val telcom = getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        if (telcom.defaultDialerPackage == packageName) {
            offerReplacingDefaultDialer2()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The check-in state is examined only when storage write permission is granted; otherwise
        // no dialog appears.
        if (ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (preferenceManager!!.checkInData != null) {
                val calendar = Calendar.getInstance()
                // Whole minutes since the epoch, compared with checkInData as a minute count of
                // the same kind. For example, with 1000 stored and 1016 now, the difference is 16
                // and exceeds 15, so the checked-out dialog shows; at 1015 it does not.
                val currentMinutes = calendar.timeInMillis / (1000 * 60)
                val checkInData = preferenceManager!!.checkInData
                // toLong on the stored value is not guarded, so a non-numeric entry throws here.
                if ((currentMinutes - checkInData!!.toLong()) > 15) {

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

    override fun onBackPressed() {
        val telcom = getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        // While this app is the default dialer and a package is saved, back does not finish the
        // screen. It offers to hand the role to that package first; the request's result closes it.
        if (telcom.defaultDialerPackage == packageName && preferenceManager!!.callPackage != null) {
            offerReplacingDefaultDialer2()
        } else {
            super.onBackPressed()
        }

    }
}

/*
 * Shows the pending premium profiles for the logged-in user's temple. It first shows a JSON copy
 * cached in preferences, then makes a network request whose reply replaces both the list and the
 * cache. onCreate must run first, because it sets the nullable fields that the other methods
 * dereference with !!. It also asks for call permissions and, on resume, shows a check-in dialog
 * when the stored check-in is missing or stale. While the app is the default dialer, Back and
 * destroy first request handing that role to a saved package, and onActivityResult closes the
 * screen from the result.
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
import android.telecom.TelecomManager
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class PendingPremiumActivity : AppCompatActivity() {

    private var context: Context? = null
    private var preferenceManager: PreferenceManager? = null
    private var customProgressDialog: CustomProgressDialog? = null
    /**
     * Parsed from the stored login JSON in onCreate; its temple_id is part of the cache key and
     * its token becomes the API credential.
     */
    private var credentials: OtpModel? = null
    /**
     * Sent as "Token <credit>" in the Authorization header; credentials.token overwrites it in
     * onCreate.
     */
    private var credit: String? = null
    /**
     * Ties the request in checkAndRequestPermissions to the branch in onRequestPermissionsResult
     * that handles it.
     */
    val REQUEST_ID_MULTIPLE_PERMISSIONS = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pending_premium)
        context = this
        preferenceManager = PreferenceManager(context!!)
        customProgressDialog = CustomProgressDialog(context!!)
        checkAndroidVersion()
        setSupportActionBar(findViewById(R.id.toolbar_home))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar_home).setNavigationOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tbTitle).text = "Pending Premium Profiles"
        // Installs a VM policy with no detections enabled, which replaces any VM policy already
        // active in the process.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        if (intent.hasExtra("Token") && intent.getStringExtra("Token") != null) {
            credit = intent.getStringExtra("Token")!!
        }
        val gson = Gson()
        credentials = gson.fromJson(preferenceManager!!.loginCredentials, OtpModel::class.java)
        // This assignment replaces any value taken from the Token extra above, so the header
        // always uses the stored login token.
        credit = credentials!!.token
        // The key is the temple id followed by "pendingpremium", the same key the network callback
        // writes. A reply saved on an earlier visit is shown at once, before the refresh below
        // finishes.
        if (preferenceManager!!.getDataList("${credentials!!.user!!.temple_id}pendingpremium") != null) {
            val gson = Gson()
            val data: ApiPending? =
                gson.fromJson(preferenceManager!!.getDataList("${credentials!!.user!!.temple_id}pendingpremium"), ApiPending::class.java)
            setAdapter(data)
        }
        getPendingProfiles()
    }

    private fun checkAndroidVersion() {
        // Below API 23, permissions are granted at install, so nothing is requested at runtime.
        if (Build.VERSION.SDK_INT >= 23) {
            checkAndRequestPermissions()
        }
    }

    /**
     * Asks only for the permissions not yet held, e.g. if CALL_PHONE is held, only WRITE_CALL_LOG
     * is requested. Returns true when nothing needed asking.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val writeCallLogPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG)
        val callPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
        val listPermissionsNeeded = ArrayList<String>()
        if (writeCallLogPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CALL_LOG)
        }
        if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.e("reqcode", "" + requestCode)
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {

                // Both entries start as granted, so a permission left out of the request because
                // it was already held still counts as granted once results are merged.
                val perms = HashMap<String, Int>()
                // Initialize the map with both permissions
                perms[Manifest.permission.WRITE_CALL_LOG] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.CALL_PHONE] = PackageManager.PERMISSION_GRANTED
                // An empty result array, which is what a cancelled request returns, skips all
                // handling.
                if (grantResults.size > 0) {
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]
                    if (perms[Manifest.permission.WRITE_CALL_LOG] == PackageManager.PERMISSION_GRANTED
                        && perms[Manifest.permission.CALL_PHONE] == PackageManager.PERMISSION_GRANTED
                    ) {
                        Log.d("in fragment on request", "CAMERA & WRITE_EXTERNAL_STORAGE READ_EXTERNAL_STORAGE permission granted")
                    } else {
                        Log.d("in fragment on request", "Some permissions are not granted ask again ")
                        // The rationale check is true after a plain denial, so the dialog offers
                        // to ask again. False usually means "don't ask again" was chosen, which
                        // leaves only the settings toast.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALL_LOG)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)
                        ) {
                            showDialogOK("Camera and Storage Permission required for this app", DialogInterface.OnClickListener { dialog, which ->
                                when (which) {
                                    // Both buttons share this listener, but only OK re-requests;
                                    // Cancel just closes the dialog.
                                    DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                                }
                            })
                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                }
            }
        }
    }

    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", okListener)
            .create()
            .show()
    }

    private fun getPendingProfiles() {
        // The spinner is hidden by the offline branch or by the callback once a reply is handled.
        findViewById<ProgressBar>(R.id.pbPending).visibility = View.VISIBLE
        try {
            if (ConnectionDetector.isConnectingToInternet(context!!)) {
                val headers: HashMap<String, String> = HashMap()
                headers.put("Authorization", "Token $credit")
                val params: HashMap<String, String> = HashMap()
                // The parameter map stays empty; only the Authorization header identifies the
                // caller.
                val pendingPremium = HomeApis(headers, params)
                CommonFunctions.logData("Params", "$params")
                pendingPremium.execute(HomeApis.GET_PENDING_PERSONALIZED, callBackPending)
            } else {
                Toast.makeText(context!!, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
                findViewById<ProgressBar>(R.id.pbPending).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the reply to GET_PENDING_PERSONALIZED. A reply that Gson parses to null is neither
     * cached nor shown. Malformed JSON, or a non-numeric count in setAdapter, lands in the catch,
     * which still hides the spinner.
     */
    private val callBackPending = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                val data: ApiPending? = Gson().fromJson(result, ApiPending::class.java)
                if (data != null) {
                    // The raw reply string is cached, not the parsed object, so onCreate can parse
                    // it again on the next visit.
                    preferenceManager!!.saveDataList("${credentials!!.user!!.temple_id}pendingpremium", result)
                    setAdapter(data)
                }
                findViewById<ProgressBar>(R.id.pbPending).visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
                findViewById<ProgressBar>(R.id.pbPending).visibility = View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result, such as an accepted dialer change, re-runs Back. With the role gone, that
        // call reaches super and closes the screen. A refused dialer change closes it too.
        if (resultCode == Activity.RESULT_OK) {
            onBackPressed()
        } else if (requestCode == 22) {
            finish()
        }
    }

    private fun setAdapter(data: ApiPending?) {
        // Sums the profiles_count strings as integers, e.g. ["3","5"] gives the title "Pending
        // Premium Profiles( 8 )". A null data or list gives 0. A non-numeric entry throws.
        var pendingCount = 0
        if (data != null)
            data.profiles_count.let { it?.forEach { count -> pendingCount += count.toInt() } }
        findViewById<TextView>(R.id.tbTitle).text = "Pending Premium Profiles( $pendingCount )"

        // Each call builds a new adapter and layout manager, so a network refresh fully replaces
        // the list shown from the cache.
        val adapter = PendingPremiumAdapter(context!!, this, 0, 0, "", "", data?.profiles_count ?: ArrayList<String>())
        findViewById<RecyclerView>(R.id.rvPending).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvPending).adapter = adapter

        // A missing profiles list shows as an empty one.
        adapter.setData(data?.profiles ?: ArrayList())
    }

    // While this app is the default dialer, asks to hand the role back to the saved call package
    private fun offerReplacingDefaultDialer2(){
        // Makes the request only when both checks hold: this app is the default dialer and a
        // package is saved. Otherwise it does nothing. Request code 22 is the one onActivityResult
        // closes the screen on when the result is not OK.
        val callPackage : String? = preferenceManager!!.callPackage

        val telecomManager = getSystemService(TelecomManager::class.java)
        if(telecomManager.defaultDialerPackage == packageName){
            if(callPackage!=null){
                val addCallIntent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, callPackage)
                startActivityForResult(addCallIntent, 22)
            }
        }
    }

    override fun onDestroy() {
        // Runs on every destroy, including the finish() after a refused change. Holding the role
        // is checked here and again inside offerReplacingDefaultDialer2, which also requires a
        // saved package.
        var tm=getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        if(tm.defaultDialerPackage==packageName){
            offerReplacingDefaultDialer2()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The whole check-in check, including the dialog for missing data, runs only while
        // WRITE_EXTERNAL_STORAGE is granted.
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (preferenceManager!!.checkInData != null) {
                // Both values are whole minutes, e.g. stored 28000000 and now 28000016 gives 16 >
                // 15, so the checked-out dialog appears. A difference of exactly 15 does not
                // trigger it.
                val currentTime= Calendar.getInstance().timeInMillis/60000
                if (currentTime-preferenceManager!!.checkInData!!.toLong()>15) {
                    GlobalMethods.showCheckInDialog(context!!,"You Have been checked out,Please Check In to continue using the app")
                }
            }else{
                GlobalMethods.showCheckInDialog(context!!,"Check In to Continue using the app")
            }
        }
    }

    /**
     * While this app holds the default dialer role and a call package is saved, Back first asks to
     * hand the role back, and the request's result closes the screen. Otherwise it leaves.
     */
    override fun onBackPressed() {
        var tm=getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        // After an OK result, onActivityResult calls this method again. Once the role has moved,
        // this test fails and super closes the screen.
        if(tm.defaultDialerPackage==packageName && preferenceManager!!.callPackage!=null){
            offerReplacingDefaultDialer2()
        }else {
            super.onBackPressed()
        }
    }
}

/*
 * Shows a client's chat profiles as tabs, one ChatResponseFragment per category, built from the
 * client id, phone, personalized flag and category counts read from the launching intent. On
 * creation it asks for the call-log-write and call permissions. On each resume it shows a check-in
 * dialog when no check-in is stored or the stored one is more than 15 minutes old. While this app
 * holds the default dialer role and a previous dialer package is stored in preferences, pressing
 * back or destroying the screen asks to hand the role back, and the answer to that request (code
 * 22) closes the screen.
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
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.zenlerix.Adapter.ViewPagerAdapter
import com.zenlerix.Fragments.ChatResponseFragment
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class ChatProfilesActivity : AppCompatActivity(){
    private var context:Context?=null
    /**
     * Request code for the permission request; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    val REQUEST_ID_MULTIPLE_PERMISSIONS = 7
    private var preferenceManager:PreferenceManager?=null
    private var clientId:String?=null
    private var clientPhone:String?=null
    /**
     * Decides whether the PENDING tab exists, and is passed on to every fragment.
     */
    private var personalizedStatus = false
    /**
     * The four counts appear only inside tab titles; a missing extra stays null and shows as
     * "null" in its title.
     */
    private var contactedCount:String?=null
    private var shortlistCount:String?=null
    private var shortedCount:String?=null
    private var rejectedCount:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_profiles)
        // Must be set before checkAndroidVersion, because the permission check dereferences
        // context with !!.
        context = this
        checkAndroidVersion()
        preferenceManager = PreferenceManager(context!!)
        setSupportActionBar(findViewById<View>(R.id.toolbar_home) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar_home).setNavigationOnClickListener {
            onBackPressed()
        }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tbTitle).text = "Profiles"
        clientId = intent.getStringExtra("clientId")
        clientPhone = intent.getStringExtra("clientPhone")
        personalizedStatus = intent.getBooleanExtra("is_personalized",false)
        contactedCount = intent.getStringExtra("contacted")
        shortlistCount = intent.getStringExtra("shortlist")
        shortedCount = intent.getStringExtra("shorted")
        rejectedCount = intent.getStringExtra("rejected")
        println(clientId)
        // Runs after the extras are read, since every fragment is built from clientId, clientPhone
        // and personalizedStatus.
        setViewPager()
        // An empty builder gives a VM policy with no detections, which replaces whatever VM policy
        // was in place.
        val builder:StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
    }
    /**
     * Builds the tabs in a fixed order: Contacted, Pending only when personalized, I Liked, Liked
     * Me, Others, Rejected, giving five or six pages. If clientId or clientPhone was absent from
     * the intent, the !! throws, the catch prints the trace and the pager gets no adapter.
     */
    private fun setViewPager() {
        try{
            val viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
            viewPagerAdapter.addFragment(ChatResponseFragment("contacted",clientId!!,clientPhone!!,personalizedStatus),"Contacted (" + contactedCount + ")")
            if(personalizedStatus) {
                viewPagerAdapter.addFragment(
                    ChatResponseFragment("pending", clientId!!, clientPhone!!, personalizedStatus),
                    "PENDING"
                )
            }
            viewPagerAdapter.addFragment(ChatResponseFragment("liked",clientId!!,clientPhone!!,personalizedStatus),"I LIKED (" + shortlistCount + ")")
            viewPagerAdapter.addFragment(ChatResponseFragment("liked_me",clientId!!,clientPhone!!,personalizedStatus),"LIKED ME (" + shortedCount + ")")
            viewPagerAdapter.addFragment(ChatResponseFragment("others",clientId!!,clientPhone!!,personalizedStatus),"OTHERS ")
            viewPagerAdapter.addFragment(ChatResponseFragment("rejected",clientId!!,clientPhone!!,personalizedStatus),"REJECTED (" + rejectedCount + ")")
            // setupWithViewPager follows later adapter changes, so the tabs are filled when the
            // adapter is assigned two lines below.
            findViewById<TabLayout>(R.id.tlChat).setupWithViewPager(findViewById(R.id.vpChat))
            findViewById<ViewPager>(R.id.vpChat).offscreenPageLimit = 0
            findViewById<ViewPager>(R.id.vpChat).adapter = viewPagerAdapter
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    /**
     * Runtime permission requests exist only from API 23; on older versions permissions are
     * granted at install time.
     */
    private fun checkAndroidVersion() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkAndRequestPermissions()
        }
    }

    /**
     * Returns true when both permissions are already granted. Otherwise it requests only the
     * missing ones and returns false, and the user's answer arrives later in
     * onRequestPermissionsResult under code 7.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val CallLog = ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_CALL_LOG)
        val Call = ContextCompat.checkSelfPermission(context!!, Manifest.permission.CALL_PHONE)
        val listPermissionsNeeded = ArrayList<String>()

        if (CallLog != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CALL_LOG)
        }
        if (Call != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE)
        }

        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result closes the screen. After the dialer-change request (code 22) succeeds,
        // this app is no longer default, so onBackPressed falls through to super and finishes.
        // Refused, the screen closes all the same.
        if (resultCode == Activity.RESULT_OK) {
            onBackPressed()
        } else if (requestCode == 22) {
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.e("reqcode", requestCode.toString())
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            // Both entries start as granted, so a permission that was not requested, and is
            // therefore missing from the result arrays, still counts as granted; the loop
            // overwrites each one that was asked for.
            val perms = HashMap<String, Int>()
            perms[Manifest.permission.WRITE_CALL_LOG] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.CALL_PHONE] = PackageManager.PERMISSION_GRANTED

            // An empty result means the request was interrupted, and nothing further happens.
            if (grantResults.isNotEmpty()) {
                var i = 0
                val len = permissions.size
                while (i < len) {
                    perms[permissions[i]] = grantResults[i]
                    i++
                }
                if (perms[Manifest.permission.WRITE_CALL_LOG] == PackageManager.PERMISSION_GRANTED
                    && perms[Manifest.permission.CALL_PHONE] == PackageManager.PERMISSION_GRANTED
                ) {
                    Log.d("in fragment on request", "CAMERA & WRITE_EXTERNAL_STORAGE READ_EXTERNAL_STORAGE permission granted")
                } else {
                    Log.d("in fragment on request", "Some permissions are not granted ask again ")
                    // The rationale check is true when the user denied without choosing never to
                    // ask again; then a dialog offers to ask again. Otherwise only a toast
                    // pointing to settings appears.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALL_LOG)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                        showDialogOK("Camera and Storage Permission required for this app", DialogInterface.OnClickListener { dialog, which ->
                            when (which) {
                                // Both dialog buttons share this listener, but only OK asks again;
                                // Cancel just dismisses the dialog.
                                DialogInterface.BUTTON_POSITIVE -> this.checkAndRequestPermissions()
                            }
                        })
                    } else {
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show()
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
    /**
     * Asks the user to make this app the default dialer when it is not; it is started without a
     * result, so no callback follows.
     */
    private fun offerReplacingDefaultDialer() {
        val isDefault = getSystemService<TelecomManager>(TelecomManager::class.java!!).getDefaultDialerPackage() == packageName

        if (!isDefault) {
            val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    packageName)
            startActivity(intent)
        }
    }
    /**
     * Reverse of the method above: only when this app is the default and a previous dialer package
     * is stored, it asks to give the role to that package. The answer comes back to
     * onActivityResult with code 22.
     */
    private fun offerReplacingDefaultDialer2() {
        val callPackage = preferenceManager!!.callPackage
        val isDefault = getSystemService<TelecomManager>(TelecomManager::class.java!!).getDefaultDialerPackage() == packageName

        if (isDefault && callPackage!=null) {
            val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    callPackage)
            startActivityForResult(intent,22)
        }
    }


    /**
     * Logs the current default dialer package each time the screen starts.
     */
    override fun onStart() {
        super.onStart()
        val telecomManager = getSystemService(TELECOM_SERVICE) as TelecomManager
        val default = (telecomManager.defaultDialerPackage)
        Log.e("default","isDefault: "+default.toString())
    }
    override fun onDestroy() {
        val telecomManager = getSystemService(TELECOM_SERVICE) as TelecomManager
        val default = (telecomManager.defaultDialerPackage)

        // When the screen is destroyed while still the default dialer, it asks to return the role;
        // without a stored package nothing is started.
        if (default == packageName) {
           offerReplacingDefaultDialer2()
        }
        super.onDestroy()
    }
    override fun onResume() {
        super.onResume()
        // The check-in test runs only when storage-write permission is granted; otherwise resuming
        // shows no dialog.
        if(ContextCompat.checkSelfPermission(context!!,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
            if (preferenceManager!!.checkInData != null) {
                val calendar = Calendar.getInstance()
                val timeInMillis = calendar.timeInMillis
                // Minutes elapsed since the stored check-in time
                val elapsedMinutes = timeInMillis / (60 * 1000) - preferenceManager!!.checkInData!!.toLong()
                // The stored value is treated as minutes since the epoch: stored 1000 and now 1016
                // give 16, which shows the checked-out dialog, while exactly 15 does not.
                if (elapsedMinutes > 15) {
                    GlobalMethods.showCheckInDialog(
                        context!!,
                        "You Have been checked out,Please Check In to continue using the app"
                    )
                }
            } else {
                GlobalMethods.showCheckInDialog(context!!, "Check In to Continue using the app")
            }
        }
    }

    override fun onBackPressed() {
        val telecomManager = getSystemService(TELECOM_SERVICE) as TelecomManager
        val default = telecomManager.defaultDialerPackage
        // While this app is the default dialer and a previous dialer is stored, back offers to
        // return the role instead of leaving. The screen closes when that request comes back.
        if(default == packageName && preferenceManager!!.callPackage != null){
                offerReplacingDefaultDialer2()
        }else {
            super.onBackPressed()
        }

    }

}

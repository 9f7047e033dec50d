/*
 * Hosts the main signed-in screen, with a toolbar, a navigation drawer and a fragment container
 * that starts on the leads list. onCreate reads the stored login JSON for the token and user, asks
 * the server for the profile and points, and links drawer and header clicks to other screens.
 * Network results come back through three NetworkInterface callbacks, which update preferences and
 * views. onResume turns the stored check-in minute and count into a status and an hour total.
 * onStart and onActivityResult keep offering to hand the default dialer role back to a saved
 * package while this app holds it.
 */
package com.zenlerix.checkin.Activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telecom.TelecomManager
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.intentfilter.androidpermissions.PermissionManager
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.ApiPoints
import com.zenlerix.Model.ApiProfile
import com.zenlerix.Model.TableCheckIn
import com.zenlerix.checkin.Fragments.LeadsFragment
import com.zenlerix.checkin.Helper.CommonFunctions.Companion.logData
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.Model.UserTable
import com.zenlerix.checkin.R

import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_bottom_navigation.*
import org.jetbrains.anko.toast

class BottomNavigationActivity : AppCompatActivity() {
    private var preferenceManager: PreferenceManager?=null
    private var customProgressDialog: CustomProgressDialog?=null
    private var context: Context?=null
    /**
     * Parsed in onCreate from the JSON kept in preferences. Its token fills credit and its user
     * fills userTable.
     */
    private var credentials: OtpModel?=null
    private var userTable: UserTable?=null
    private var dialog: Dialog?=null
    /**
     * Token sent as "Token <value>" in the Authorization header by getProfileData and doCheckIn.
     * getPoints sends no header.
     */
    private var credit:String?=null
    private var permissionStatus:Boolean=false

    companion object {
        /**
         * Static, so the last check-in count outlives this activity instance. onResume refreshes
         * it from preferences and shows a toast when it is above zero.
         */
        var count:Float?=null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bottom_navigation)
        context=this@BottomNavigationActivity
        preferenceManager= PreferenceManager(context!!)
        customProgressDialog= CustomProgressDialog(context!!)
        setSupportActionBar(toolbar_home)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
         supportActionBar!!.setDisplayShowTitleEnabled(false)
         tbTitle.text="Leads"
        if (intent.hasExtra("Token") && intent.getStringExtra("Token")!=null){
            credit = intent.getStringExtra("Token")
        }

        val gson = Gson()
        credentials  = gson.fromJson(preferenceManager!!.loginCredentials, OtpModel::class.java)

        // From here on the token and user come from the stored login credentials, replacing any
        // Token extra read above.
        credit = credentials!!.token
        userTable=credentials!!.user


        // Read on each create. A null default leaves the saved package as it was.
        val telcomManager =  getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        val packageName = telcomManager.defaultDialerPackage

        Log.e("packname", packageName)

        // Remembers the current default dialer only when it is another app, so
        // offerReplacingDefaultDialer2 has a package to hand the role back to.
        if(packageName != null)
            if(packageName != this.packageName)
                preferenceManager!!.saveDefaultCallPackage(packageName)


       // With a cached profile the leads list shows at once. Otherwise callBackMyProfile loads it
       // after the first profile arrives, so only one of the two paths adds it.
       if (preferenceManager!!.profileData != null){
           loadFragment(LeadsFragment())
       }

        getProfileData()

        getPoints()

        // Passes the displayed text, such as "120 Points", not a bare number, to PointsActivity.
        pointslayout.setOnClickListener {
            val intent = Intent(this@BottomNavigationActivity,PointsActivity::class.java)
            intent.putExtra("points", tvPoints.text.toString())
            startActivity(intent)
        }

        // The toggle ties the drawer icon to dlMain, and syncState sets the icon to match the
        // drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this, dlMain, toolbar_home, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        val arrowDrawable = toggle.drawerArrowDrawable
        arrowDrawable.color = resources.getColor(R.color.white)
        toggle.syncState()
        dlMain.addDrawerListener(toggle)
         // Reads the cached profile, which may come from an earlier launch because getProfileData
         // has not answered yet. With no cache the header stays unfilled.
         val profile = Gson().fromJson(preferenceManager!!.profileData,ApiProfile::class.java)
        val hearView = navigationView.getHeaderView(0)
        if(profile?.profile!=null)
        {
            hearView.findViewById<TextView>(R.id.nvHeaderName).text =profile.profile!!.name
            val role = userTable?.role
            val nvTextRole = hearView.findViewById<TextView>(R.id.nvHeaderPosition)
            if (role!=null && role.isNotEmpty())
                // role is a string code, and toInt throws on a non-numeric value. Codes other than
                // 0, 7, 5 and 11 show an empty position.
                when (role.toInt()) {
                    0 -> nvTextRole.text = "Temple Executive"
                    7 -> nvTextRole.text = "WFH Executive"
                    5 -> nvTextRole.text = "Moderator"
                    11 -> nvTextRole.text = "Admin"
                    else -> nvTextRole.text = ""

                }
            else
                nvTextRole.text =""

            // Both memory policies skip Picasso's memory cache, so a changed photo under the same
            // name is fetched again. The image is resized to 250 by 200.
            Picasso.with(context!!).load("https://media.example/representative/"+profile.profile!!.photo).resize(250,200).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(hearView.findViewById<ImageView>(R.id.ivHeader))
        }

        navigationView.findViewById<TextView>(R.id.tvCheckIn).setOnClickListener {
            val checkInView = navigationView.findViewById<TextView>(R.id.tvCheckIn)
            // The label holds the check-in state. onResume and callBackCheckIn set it to "Checked
            // In" or "Check In", and only the latter starts a request.
            if (checkInView.text == "Checked In") {
                toast("You are already Checked In")
            } else{
                doCheckIn(context!!)
            }
        }

        // Every item closes the drawer and returns true, which marks the item as selected. Leads
        // replaces the container, while the other items open separate activities on top.
        navigationView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    when(item.itemId)
                    {
                        R.id.navDashboard ->{
                            val intent = Intent(context,DashboardActivity::class.java)

                            startActivity(intent)

                        }

                        R.id.navLeads ->{
                            tbTitle.text ="Pending Leads"
                            loadFragment(LeadsFragment())
                        }

                        R.id.navMyClients ->{
                            val intent = Intent(context,MyClientActivity::class.java)

                            startActivity(intent)
                        }


                        R.id.navProfile ->{
                            val intent = Intent(context,MyProfileFragment::class.java)

                            startActivity(intent)
                        }
                        R.id.navSamples ->{
                            val intent = Intent(context,FilterActivity::class.java)
                            startActivity(intent)
                        }
                        R.id.navTraining ->{
                            val intent = Intent(context,TrainingHomeActivity::class.java)
                            startActivity(intent)
                        }
                        R.id.navFreshLeads -> startActivity(Intent(context,FreshLeads::class.java))

                    }
                    dlMain.closeDrawer(Gravity.START)

                    return true
                }


            })
        val hearViewClick = navigationView.getHeaderView(0)
        hearViewClick.findViewById<RelativeLayout>(R.id.llProfile).setOnClickListener {
            val intent = Intent(context,MyProfileFragment::class.java)
            startActivity(intent)
        }

        // Each loadFragment adds a back stack entry, so Back steps through earlier lists. When the
        // last entry is popped the container would be empty, so the activity finishes instead.
        supportFragmentManager.addOnBackStackChangedListener(object :FragmentManager.OnBackStackChangedListener{
            override fun onBackStackChanged() {
                if (supportFragmentManager.backStackEntryCount==0)
                    finish()
            }

           })


        // A grant only sets permissionStatus. onResume checks the permission itself with
        // ContextCompat before showing check-in reminders.
        PermissionManager.getInstance(context).checkPermissions(setOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),object : PermissionManager.PermissionRequestListener {
            override fun onPermissionDenied() {}
            override fun onPermissionGranted() {
                permissionStatus = true
            }
        })

    }



    /**
     * Inflates the actionbar menu, whose ivNotify and ivPlan items are handled below.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.actionbar,menu)
        return true
    }

    /**
     * Falls through to the superclass for every item, so its result is returned even after
     * ivNotify or ivPlan has been handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.ivNotify){
            Toast.makeText(context!!,"Feature Coming Soon!!",Toast.LENGTH_SHORT).show()
        }
        if (id == R.id.ivPlan){
            val intent = Intent(this.context,PlanActivity::class.java)
            startActivity(intent)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Replaces whatever fragment is in nvFragment and records the transaction with no name, so
     * Back undoes one replace at a time.
     */
    private fun loadFragment(fragment:Fragment){
        val trasaction = supportFragmentManager.beginTransaction()
        trasaction.replace(R.id.nvFragment,fragment)
        trasaction.addToBackStack(null)
        trasaction.commit()

    }

    /**
     * Sends the token and no parameters to HomeApis.MYPROFILE, and callBackMyProfile handles the
     * reply. When offline, only a toast is shown and nothing is retried.
     */
    private fun getProfileData(){
        try {
            if(ConnectionDetector.isConnectingToInternet(context!!))
            {
                val headers = HashMap<String,String>()
                headers.put("Authorization","Token $credit")
                val params  = HashMap<String,String>()
                val api = HomeApis(headers,params)
                logData("Params",params.toString())
                api.execute(HomeApis.MYPROFILE,callBackMyProfile)

            }
            else
            {
                Toast.makeText(context!!,StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,Toast.LENGTH_SHORT).show()
            }

        }catch (e:Exception)
        {
            e.printStackTrace()
            customProgressDialog!!.dismiss()


        }
    }

    /**
     * Checks for a cached profile before saving the new one. Reversing the two steps would stop
     * the leads list from ever loading on a first launch. A reply that parses to null, or any
     * parse exception, shows a toast.
     */
    private val callBackMyProfile = object :NetworkInterface{
        override fun callback(result: String) {
            try {
                val profile = Gson().fromJson(result,ApiProfile::class.java)
                if (profile!=null) {
                    if (preferenceManager!!.profileData==null)
                       loadFragment(LeadsFragment())
                    preferenceManager!!.saveProfileData(Gson().toJson(profile))
                }
                else
                {
                   context!!.toast("Something went wrong")
                }

            }catch (e:Exception)
            {
                e.printStackTrace()
                context!!.toast("Something went wrong")
            }
        }

    }

    override fun onResume() {
        super.onResume()



        // Each check-in counts as 15 minutes, so a stored count of 6 gives 6 * 15 / 60 = 1.5 hrs.
        // The count is also copied into the shared count field.
        if (preferenceManager!!.checkInCount!=null && navigationView!=null) {
            val total = preferenceManager!!.checkInCount!!.toFloat() * 15 / 60
            count = preferenceManager!!.checkInCount!!.toFloat()

            navigationView.findViewById<TextView>(R.id.tvCheckInTotal).text = "Total Checked in : $total hrs"
        }
        // Runs whenever count is positive, including a value left from an earlier instance, and
        // repeats the hour total as a toast.
        if (count!=null && count!! > 0){

            val total = count!!*15/60
            context!!.toast("Checked In for $total Hrs")
            navigationView.findViewById<TextView>(R.id.tvCheckInTotal).text = "Total Checked in : $total hrs"


        }

        // The check-in reminder runs only after storage permission has been granted.
        if (ContextCompat.checkSelfPermission(context!!,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {

            // A check-in lasts 15 minutes. If it was stored at minute 1000, the label stays
            // Checked In up to minute 1015 and switches to Check In, with a dialog, at 1016. With
            // no stored value the dialog is shown at once.
            if (preferenceManager!!.checkInData != null) {
                // minutes since epoch, compared against the stored check-in minute
                val time = Calendar.getInstance().timeInMillis / 60000
                if (time - preferenceManager!!.checkInData!!.toLong() > 15) {
                    GlobalMethods.showCheckInDialog(context!!, "You Have been checked out,Please Check In to continue using the app")
                    navigationView.findViewById<TextView>(R.id.tvCheckIn).text = "Check In"

                } else {
                    navigationView.findViewById<TextView>(R.id.tvCheckIn).text = "Checked In"
                }
            } else {
                GlobalMethods.showCheckInDialog(context!!, "Check In to Continue using the app")
                navigationView.findViewById<TextView>(R.id.tvCheckIn).text = "Check In"

            }
        }

    }


    /**
     * On success the server's check_count sets the hour total, and the current minute is saved as
     * the check-in time that onResume measures the 15-minute window from. saveDialogShown(false)
     * resets the dialog flag. Every path dismisses the progress dialog opened by doCheckIn.
     */
    private val callBackCheckIn = object:NetworkInterface{
        override fun callback(result: String) {
            try {

               val checkin = Gson().fromJson(result,TableCheckIn::class.java)

                if (checkin!=null)
                {
                    preferenceManager!!.saveDialogShown(false)
                    context!!.toast("Checked In Successfully")
                    navigationView.findViewById<TextView>(R.id.tvCheckIn).text = "Checked In"
                    val total = checkin.check_count.toFloat()*15/60
                    navigationView.findViewById<TextView>(R.id.tvCheckInTotal).text = "Total Checked in : $total hrs"
                    val c = Calendar.getInstance()
                    val time = c.timeInMillis/60000
                   preferenceManager!!.saveCheckInData(time.toString())
                    customProgressDialog!!.dismiss()
                }
                else
                {
                    context!!.toast("Something Went Wrong")
                    customProgressDialog?.dismiss()
                }

            }catch (e:Exception)
            {
                e.printStackTrace()
               customProgressDialog!!.dismiss()

            }
        }

    }

    /**
     * Sends only the token to HomeApis.CHECKIN, so the server's reply decides the new count.
     */
    private fun doCheckIn(context: Context){
       // The dialog is shown before the connectivity check; callBackCheckIn dismisses it, or the
       // offline branch and the catch below do.
       customProgressDialog!!.show()
        try {
            if(ConnectionDetector.isConnectingToInternet(context))
            {
                val headers = HashMap<String,String>()
                headers.put("Authorization","Token $credit")
                val params  = HashMap<String,String>()
                val api = HomeApis(headers,params)
                logData("Params",params.toString())
                api.execute(HomeApis.CHECKIN,callBackCheckIn)

            }
            else
            {
                Toast.makeText(context,StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,Toast.LENGTH_SHORT).show()
                customProgressDialog!!.dismiss()
            }

        }catch (e:Exception)
        {
            e.printStackTrace()
            customProgressDialog!!.dismiss()
        }
    }



    /**
     * Unlike the other requests, this one sends no Authorization header, only the user's
     * temple_id. A null userTable throws inside the try and is caught, which leaves the points
     * text unchanged.
     */
    private fun getPoints(){
        try {
            if(ConnectionDetector.isConnectingToInternet(context!!))
            {
                val headers = HashMap<String,String>()
                val params  = HashMap<String,String>()
                params.put("temple_id",userTable!!.temple_id)
                val api = HomeApis(headers,params)
                logData("Params",params.toString())
                api.execute(HomeApis.GET_POINTS,callBackGetPoints)

            }
            else
            {
                Toast.makeText(context,StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,Toast.LENGTH_SHORT).show()
            }

        }catch (e:Exception)
        {
            e.printStackTrace()

        }
    }

    /**
     * Shows the total as "<total> Points", which the points layout later passes to PointsActivity.
     * Parse failures are caught without any message.
     */
    private val callBackGetPoints = object:NetworkInterface{
        override fun callback(result: String) {
            try {

                val point = Gson().fromJson(result, ApiPoints::class.java)
                Log.e("points", point.point!!.total)
                if (point != null) {
                    tvPoints.text = "${point.point!!.total} Points"

                } else {
                    context!!.toast("Something Went Wrong")
                }

            } catch (e: Exception) {
                e.printStackTrace()

            }
        }

    }


    /**
     * Asks the system to make the saved dialer the default again, but only while this app holds
     * the role and a saved package exists. Request code 22 is not checked in onActivityResult.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun offerReplacingDefaultDialer2() {
        val pacakageName = preferenceManager!!.callPackage
        val telecomManager  = getSystemService(TelecomManager::class.java)
        if (telecomManager.defaultDialerPackage == this.packageName && pacakageName!=null) {
            val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, pacakageName)
                startActivityForResult(intent,22)
        }


    }



    /**
     * Any cancelled result, whatever its request code, reopens the dialer prompt, so declining
     * brings it back while this app is still the default.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_CANCELED)
            offerReplacingDefaultDialer2()

    }

    /**
     * Runs on every start, so returning to the screen repeats the offer while this app remains the
     * default dialer.
     */
    override fun onStart() {
        super.onStart()

        val telcomManager =  getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        val packageName = telcomManager.defaultDialerPackage
        if (packageName == this.packageName)
        offerReplacingDefaultDialer2()
    }




}

/*
 * Hosts the add-client steps in one frame: onCreate turns the launching intent's lead extras into
 * arguments for the personal-details fragment, then on a fresh start shows the family fragment
 * through loadFragment. Each loadFragment call replaces what fills the frame and pushes the step
 * on the back stack, so Back returns to the previous step.
 */
package com.zenlerix.checkin.Activity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.soltaNix.fragment.AddClientFamilyFragment
import com.soltaNix.fragment.AddClientPersonalFragment
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

class AddClientActivity : AppCompatActivity() {

    var context: Context? = null
    private var pref: PreferenceManager? = null
    val addClientPersonalFragment: AddClientPersonalFragment =
        AddClientPersonalFragment()
    private val addClientFamilyFragment: AddClientFamilyFragment =
        AddClientFamilyFragment()
    lateinit var customProgressDialog: CustomProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_client)
        context = this
        // context was assigned just above, so these !! cannot throw.
        pref = PreferenceManager(context!!)
        customProgressDialog = CustomProgressDialog(context!!)

        /**
         * Pass the data to fragment through bundle
         */
        val bundle = Bundle()
        // Lead fields are copied only when isLead is present and true; otherwise the fragment just
        // receives isLead false.
        if (intent.hasExtra("isLead") && intent.getBooleanExtra(
                "isLead",
                false
            )
        ) {
            bundle.putBoolean("isLead", true)
            // A missing lead_id arrives as 0; a missing name or phone arrives as null.
            bundle.putInt("lead_id", intent.getIntExtra("lead_id", 0))
            bundle.putString("lead_name", intent.getStringExtra("lead_name"))
            bundle.putString("lead_phone", intent.getStringExtra("lead_phone"))
        } else {
            bundle.putBoolean("isLead", false)
        }
        addClientPersonalFragment.setArguments(bundle)

        /**
         * Load the First Fragment, unless the system re-creates the screen and puts back the step
         * that was showing
         */
        if (savedInstanceState != null) return
        if (intent.hasExtra("clientId")) {
            loadFragment(addClientFamilyFragment)
        } else {
            loadFragment(addClientFamilyFragment)
        }
    }

    /**
     * Returns true once the transaction is committed, and false for a null fragment or when
     * building or committing it throws, after printing the stack trace.
     */
    fun loadFragment(fragment: Fragment?): Boolean {
        //switching fragment
        if (fragment != null) {
            try {
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.frame_add_client, fragment)
                    .addToBackStack(null)
                    .commit()
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }


}

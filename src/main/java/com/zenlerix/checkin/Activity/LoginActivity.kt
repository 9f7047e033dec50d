/*
 * Starts a phone-number login by requesting an OTP and moves on to OTP verification when the
 * server accepts the number. When credentials were saved earlier, it skips the login form and
 * forwards the stored phone number and token to BottomNavigationActivity. A login tap shows the
 * shared progress dialog, checks connectivity and sends the number through HomeApis. The server's
 * reply comes back in callBackOtp, which parses it, stores the number and closes the dialog.
 */
package com.zenlerix.checkin.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.zenlerix.Apis.HomeApis
import com.zenlerix.checkin.Helper.CommonFunctions
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.LoginTable
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.R
import kotlinx.android.synthetic.main.activity_main.*

class LoginActivity : AppCompatActivity() {
    // Set in onCreate, so the listeners and callback below may only run after onCreate has
    // finished.
    private lateinit var context: Context
    private lateinit var preferenceManager: PreferenceManager
    private lateinit var customProgressDialog: CustomProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        context = this
        preferenceManager = PreferenceManager(context)
        customProgressDialog = CustomProgressDialog(context)

        phoneLoginBtn.setOnClickListener() {
            verify()
        }

        btnTraining.setOnClickListener() {
            val intent = Intent(context, TrainingHomeActivity::class.java)
            startActivity(intent)
        }

        // This check runs after the listeners are attached; the activity is not finished here, but
        // CLEAR_TASK with NEW_TASK removes it along with the rest of the task.
        if (preferenceManager.isSavedCredentials) {
            val intent = Intent(context, BottomNavigationActivity::class.java)
            val gson = Gson()
            // The saved credentials are stored as JSON in the OtpModel shape, and only its token
            // is passed on.
            val credentials = gson.fromJson(preferenceManager.loginCredentials, OtpModel::class.java)
            // The phone number extra is added only when one was saved by an earlier successful OTP
            // request.
            if (preferenceManager.phoneNumber != null)
                intent.putExtra("Mobile Number", preferenceManager.phoneNumber)
            intent.putExtra("Token", credentials.token)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    private fun verify() {
        // The dialog is shown before the connectivity check and is dismissed from callBackOtp, or
        // in the offline branch.
        customProgressDialog.show()
        try {
            // Offline taps never reach the server, so the dialog must be closed in this method
            // rather than in the callback.
            if (ConnectionDetector.isConnectingToInternet(context)) {
                val params = HashMap<String, String>()
                // The number is sent exactly as typed, under the key "mobile"; no empty or format
                // check is made here.
                params["mobile"] = etPhoneNumber.text.toString()
                val homeApis = HomeApis(HashMap(), params)
                CommonFunctions.logData("Params", params.toString())
                homeApis.execute(HomeApis.LOGINOTP, callBackOtp)
            } else {
                Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
                customProgressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Built when the activity is constructed, so it is ready before verify can pass it to
    // HomeApis.
    private val callBackOtp = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                // A null parse result skips both branches and falls through to the dismiss below.
                val loginModel = Gson().fromJson(result, LoginTable::class.java)
                if (loginModel != null) {
                    // Status 1 means the OTP was sent; any other status shows the server's message
                    // and leaves the user on this screen.
                    if (loginModel.status == 1) {
                        customProgressDialog.dismiss()
                        // The number is read from the field again rather than from the request, so
                        // it reflects the field at callback time.
                        preferenceManager.savePhoneNo(etPhoneNumber.text.toString())
                        Toast.makeText(context, "Otp Sent", Toast.LENGTH_SHORT).show()
                        val intent = Intent(context, OtpVerificationActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("Mobile Number", etPhoneNumber.text.toString())
                        startActivity(intent)
                    } else {
                        Toast.makeText(context, loginModel.message, Toast.LENGTH_SHORT).show()
                        customProgressDialog.dismiss()
                    }
                }
                // Dismissing here as well covers a null parse, so the dialog is closed on every
                // path that does not throw.
                customProgressDialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                // A malformed reply that makes Gson throw still closes the dialog, so the screen
                // is not left blocked.
                customProgressDialog.dismiss()
            }
        }
    }
}

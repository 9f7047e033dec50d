/*
 * Checks the OTP typed for the mobile number passed in the "Mobile Number" extra. verifyOtp
 * rejects empty input, then sends mobile and otp to HomeApis with OTPVERIFICATION while a progress
 * dialog shows. On status 1, callBackVerify saves the whole OtpModel as JSON through
 * PreferenceManager and opens BottomNavigationActivity as a fresh task. Otherwise it shows the
 * server's message in a toast.
 */
package com.zenlerix.checkin.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.zenlerix.Apis.HomeApis
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.LoginTable
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.R
import kotlinx.android.synthetic.main.activity_otp_verification.*

/**
 * Second login step: the OTP sent to the number typed on LoginActivity is checked by the server,
 * and the returned token and user are saved as the login credentials.
 */
class OtpVerificationActivity : AppCompatActivity() {
    private lateinit var context: Context
    private lateinit var preferenceManager: PreferenceManager
    private lateinit var customProgressDialog: CustomProgressDialog
    // This is null when the activity starts without the extra. The label then reads "OTP sent to
    // null", and an empty mobile is sent to the server.
    private var mobile: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification)
        context = this
        preferenceManager = PreferenceManager(context)
        customProgressDialog = CustomProgressDialog(context)
        // The key must match the one the starting activity used; any other spelling yields null.
        mobile = intent.getStringExtra("Mobile Number")
        tvOtpMobile.text = "OTP sent to $mobile"

        btnVerifyOtp.setOnClickListener {
            verifyOtp()
        }
    }

    private fun verifyOtp() {
        // Only emptiness is checked here. Length and format are left to the server.
        if (etOtp.text.toString().isEmpty()) {
            etOtp.error = "Enter the OTP"
            return
        }
        if (ConnectionDetector.isConnectingToInternet(context)) {
            customProgressDialog.show()
            val params = HashMap<String, String>()
            params["mobile"] = mobile ?: ""
            params["otp"] = etOtp.text.toString()
            HomeApis(HashMap(), params).execute(HomeApis.OTPVERIFICATION, callBackVerify)
        } else {
            Toast.makeText(context, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
        }
    }

    private val callBackVerify = object : NetworkInterface {
        override fun callback(result: String) {
            // The dialog is dismissed first, so it closes on every reply, including ones that fail
            // to parse.
            customProgressDialog.dismiss()
            try {
                val otpModel = Gson().fromJson(result, OtpModel::class.java)
                // Any status other than 1, or a reply that parses to null, takes the else branch.
                if (otpModel != null && otpModel.status == 1) {
                    // This saved JSON is what PointChartFragment later parses as an OtpModel to
                    // get the user's temple_id.
                    preferenceManager.saveLoginCredentials(Gson().toJson(otpModel))
                    // As on LoginActivity's saved-login path: home replaces the login screens.
                    val intent = Intent(context, BottomNavigationActivity::class.java)
                    intent.putExtra("Mobile Number", mobile)
                    intent.putExtra("Token", otpModel.token)
                    // CLEAR_TASK together with NEW_TASK removes this screen and every earlier one.
                    // Back from home then leaves the app instead of returning to the OTP step.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } else {
                    // OtpModel carries no message, so the refusal is read as a LoginTable.
                    val message = Gson().fromJson(result, LoginTable::class.java)?.message
                    // When the refusal carries no message, StaticData.TAG_CATEGORY_B is shown
                    // instead.
                    Toast.makeText(context, if (message.isNullOrEmpty()) StaticData.TAG_CATEGORY_B else message, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // A malformed reply lands here with the dialog already closed, and no toast is
                // shown.
                e.printStackTrace()
            }
        }
    }
}

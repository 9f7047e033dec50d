/*
 * Covers sign-in end to end: the login screen sends the mobile, the OTP screen is built from the
 * Intent login started, and only the OTP the test backend issued opens home and saves credentials.
 * Robolectric records started Intents without launching them, so each step reads the last Intent
 * with started or nextStartedActivity and builds the next activity from it. Other tests check an
 * unknown mobile, the training entry, the jump to home with saved credentials, and that an offline
 * request closes its progress dialog.
 */
package com.zenlerix.checkin

import android.widget.Button
import android.widget.EditText

import backend.Backend

import com.zenlerix.checkin.Activity.BottomNavigationActivity
import com.zenlerix.checkin.Activity.LoginActivity
import com.zenlerix.checkin.Activity.OtpVerificationActivity
import com.zenlerix.checkin.Activity.TrainingHomeActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() = freshBackend()

    @Test
    fun knownMobileGetsAnOtpAndTheRightOtpLandsOnHome() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etPhoneNumber).setText("9876543210")
        login.findViewById<Button>(R.id.phoneLoginBtn).performClick()
        val otpIntent = started(login)
        assertEquals(OtpVerificationActivity::class.java.name, otpIntent.component!!.className)
        // The mobile reaches the OTP screen in the "Mobile Number" extra.
        assertEquals("9876543210", otpIntent.getStringExtra("Mobile Number"))
        assertEquals("Otp Sent", lastToast())

        val otpScreen = Robolectric.buildActivity(OtpVerificationActivity::class.java, otpIntent).setup().get()
        // The OTP the backend generated for this mobile.
        val otp = Backend.otpFor("9876543210")!!
        // A wrong OTP that is sure to differ: all ones when the real one is all zeros, otherwise
        // all zeros.
        otpScreen.findViewById<EditText>(R.id.etOtp).setText(if (otp == "000000") "111111" else "000000")
        otpScreen.findViewById<Button>(R.id.btnVerifyOtp).performClick()
        // Any toast other than the earlier one marks the refusal.
        waitFor("the refusal") { lastToast() != "Otp Sent" }
        assertEquals(null, shadowOf(otpScreen).nextStartedActivity)
        // A refused OTP starts no screen and saves no credentials.
        assertEquals(false, prefs().isSavedCredentials)

        otpScreen.findViewById<EditText>(R.id.etOtp).setText(otp)
        otpScreen.findViewById<Button>(R.id.btnVerifyOtp).performClick()
        val home = started(otpScreen)
        assertEquals(BottomNavigationActivity::class.java.name, home.component!!.className)
        // Home receives the session token in the "Token" extra.
        assertNotEquals("", home.getStringExtra("Token"))
        assertEquals(true, prefs().isSavedCredentials)
    }

    @Test
    fun unknownMobileShowsTheServersMessage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etPhoneNumber).setText("9000000001")
        login.findViewById<Button>(R.id.phoneLoginBtn).performClick()
        // The message text comes from the server, so only that one appears and that it isn't the
        // success toast are checked.
        waitFor("a toast") { lastToast() != null }
        assertNotEquals("Otp Sent", lastToast())
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun trainingOpensWithoutLoginAndSavedCredentialsGoStraightHome() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.btnTraining).performClick()
        assertEquals(TrainingHomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        // signIn saves credentials and returns the model whose token home must receive.
        val model = signIn()
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With credentials saved, setup alone starts home; no button is pressed.
        val home = shadowOf(again).nextStartedActivity
        assertEquals(BottomNavigationActivity::class.java.name, home.component!!.className)
        assertEquals(model.token, home.getStringExtra("Token"))
    }

    @Test
    fun offlineLoginClosesTheProgressDialog() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etPhoneNumber).setText("9876543210")
        // Offline is set after the number is typed but before the press, so the request itself
        // fails.
        goOffline()
        login.findViewById<Button>(R.id.phoneLoginBtn).performClick()
        // The progress dialog opened for the request is closed again.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
    }
}

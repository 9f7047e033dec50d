/*
 * Checks the home screen and its drawer: the profile header, the points line, check-in from the
 * drawer and from the stale check-in dialog, navigation to other screens, and tracking and handing
 * back the default dialer role. Every test signs in first and starts home through home(), which
 * blocks until the profile is stored and a fragment fills the container, so later reads of header
 * or fragments do not race the load. Navigation is verified by the next started intent. Check-in
 * is verified by the toast, the drawer labels and the stored preferences.
 */
package com.zenlerix.checkin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.telecom.TelecomManager
import android.widget.TextView

import com.google.android.material.navigation.NavigationView
import com.zenlerix.checkin.Activity.BottomNavigationActivity
import com.zenlerix.checkin.Activity.DashboardActivity
import com.zenlerix.checkin.Activity.FilterActivity
import com.zenlerix.checkin.Activity.MyClientActivity
import com.zenlerix.checkin.Activity.MyProfileFragment
import com.zenlerix.checkin.Activity.PlanActivity
import com.zenlerix.checkin.Activity.PointsActivity
import com.zenlerix.checkin.Activity.TrainingHomeActivity
import com.zenlerix.checkin.Fragments.LeadsFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun setUp() {
        freshBackend()
        signIn()
    }

    /** Home, once the profile it asks for has come and, on a first start, the leads list it then loads. */
    private fun home(): BottomNavigationActivity =
        Robolectric.buildActivity(BottomNavigationActivity::class.java, Intent().putExtra("Token", "")).setup().get().also {
            // Both conditions are needed, because the content fragment is only attached after the
            // profile, so waiting on the profile alone could return with an empty container.
            waitFor("the profile") { prefs().profileData != null && it.supportFragmentManager.findFragmentById(R.id.nvFragment) != null }
        }

    @Test
    fun profileIsFetchedAndKeptThenHeaderShowsNameAndRole() {
        checkedInNow()
        val first = home()
        // On a first start the container holds the leads list.
        assertTrue(first.supportFragmentManager.findFragmentById(R.id.nvFragment) is LeadsFragment)

        // A second start uses the kept profile, so its header shows the stored name and role.
        val header = home().findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
        assertEquals("Ravi Sharma", header.findViewById<TextView>(R.id.nvHeaderName).text.toString())
        assertEquals("Temple Executive", header.findViewById<TextView>(R.id.nvHeaderPosition).text.toString())
    }

    @Test
    fun pointsLineShowsTheTemplesPointsAndOpensThePointsScreen() {
        checkedInNow()
        val activity = home()
        val points = activity.findViewById<TextView>(R.id.tvPoints)
        // The points line fills in only after the points arrive, and the same text is then passed
        // on as the "points" extra.
        waitFor("the points") { points.text.toString() == "465 Points" }
        activity.findViewById<android.view.View>(R.id.pointslayout).performClick()
        // nextStartedActivity takes the intent off the shadow's queue, so each call sees a newer
        // start.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PointsActivity::class.java.name, intent.component!!.className)
        assertEquals("465 Points", intent.getStringExtra("points"))
    }

    @Test
    fun drawerCheckInChecksInAndShowsTheHours() {
        val activity = home()
        activity.findViewById<TextView>(R.id.tvCheckIn).performClick()
        waitFor("the check-in") { lastToast() == "Checked In Successfully" }
        // After a successful check-in the drawer label flips to "Checked In", the total line reads
        // 0.25 hrs, and the check-in value is stored.
        assertEquals("Checked In", activity.findViewById<TextView>(R.id.tvCheckIn).text.toString())
        assertEquals("Total Checked in : 0.25 hrs", activity.findViewById<TextView>(R.id.tvCheckInTotal).text.toString())
        assertTrue(prefs().checkInData != null)
    }

    @Test
    fun staleCheckInBringsTheDialogWhichChecksIn() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The test writes check-in time as whole minutes since the epoch, so subtracting 20 marks
        // a check-in 20 minutes old, which the screen must treat as lapsed.
        val stale = Calendar.getInstance().timeInMillis / 60000 - 20
        prefs().saveCheckInData(stale.toString())
        assertEquals("Check In", home().findViewById<TextView>(R.id.tvCheckIn).text.toString())
        // With that stale value the checked-out dialog is the latest dialog shown.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("You Have been checked out,Please Check In to continue using the app",
            dialog.findViewById<TextView>(R.id.tvCheckInStatus).text.toString())
        dialog.findViewById<TextView>(R.id.tvCheckIn).performClick()
        waitFor("the check-in") { lastToast() == "Check-In Successful" }
        // Checking in from the dialog stores a newer minute value and sets the count to "1".
        assertTrue(prefs().checkInData!!.toLong() > stale)
        assertEquals("1", prefs().checkInCount)
    }

    @Test
    fun neverCheckedInTheDrawerButtonChecksIn() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val button = home().findViewById<TextView>(R.id.tvCheckIn)
        assertEquals("Check In", button.text.toString())
        button.performClick()
        waitFor("the check-in") { lastToast() == "Checked In Successfully" }
    }

    @Test
    fun offlineCheckInClosesTheProgressDialog() {
        val activity = home()
        goOffline()
        activity.findViewById<TextView>(R.id.tvCheckIn).performClick()
        // Offline, the click must not leave the progress dialog showing.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun drawerAndToolbarItemsOpenTheirScreens() {
        checkedInNow()
        val activity = home()
        val menu = activity.findViewById<NavigationView>(R.id.navigationView).menu
        val screens = mapOf(
            R.id.navDashboard to DashboardActivity::class.java, R.id.navMyClients to MyClientActivity::class.java,
            R.id.navProfile to MyProfileFragment::class.java, R.id.navSamples to FilterActivity::class.java,
            R.id.navTraining to TrainingHomeActivity::class.java)
        // started is read right after each action, so each drawer item is matched to exactly one
        // intent.
        for ((item, screen) in screens) {
            menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, started(activity).component!!.className)
        }
        // The leads item switches content in place rather than starting an activity, so only the
        // toolbar title is checked.
        menu.performIdentifierAction(R.id.navLeads, 0)
        assertEquals("Pending Leads", activity.findViewById<TextView>(R.id.tbTitle).text.toString())
        // ivPlan is a toolbar menu item, dispatched through the shadow's menu click.
        shadowOf(activity).clickMenuItem(R.id.ivPlan)
        assertEquals(PlanActivity::class.java.name, started(activity).component!!.className)
        activity.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            .findViewById<android.view.View>(R.id.llProfile).performClick()
        assertEquals(MyProfileFragment::class.java.name, started(activity).component!!.className)
    }

    @Test
    fun homeKeepsTheDialerItFollowsAndAsksToHandTheRoleBackOnEachStart() {
        checkedInNow()
        val telecom = shadowOf(context().getSystemService(TelecomManager::class.java))
        telecom.setDefaultDialerPackage("com.android.dialer")
        // With another package as default, home starts nothing for a result and remembers that
        // package as the dialer to return to.
        assertNull(shadowOf(home()).nextStartedActivityForResult)
        assertEquals("com.android.dialer", prefs().callPackage)

        // Once the app itself is default, the remembered package stays unchanged and home asks to
        // hand the role back.
        telecom.setDefaultDialerPackage(context().packageName)
        val screen = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup()
        assertEquals("com.android.dialer", prefs().callPackage)
        val ask = askedToHandDialerBack(screen.get())
        // A refused hand-back is asked again at once, and again after stop and restart, so each
        // start repeats the request.
        shadowOf(screen.get()).receiveResult(ask, Activity.RESULT_CANCELED, null)
        askedToHandDialerBack(screen.get())
        screen.pause().stop().restart()
        askedToHandDialerBack(screen.get())
    }
}

/*
 * Opens Jitsi Meet conferences. When the screen is launched by an https link to the public Jitsi
 * host with a room in its path, it launches the call in that room at once. In every case it then
 * sets the public Jitsi server as the default and lets the user type a room code to join it or to
 * share its link through WhatsApp. Because the link check accepts only that host, the defaults set
 * for a link and those set afterwards name the same server.
 */
package com.zenlerix.checkin.Activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.textfield.TextInputEditText
import com.zenlerix.checkin.R

import java.net.MalformedURLException
import java.net.URL

import org.jitsi.meet.sdk.JitsiMeet
import org.jitsi.meet.sdk.JitsiMeetActivity
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions

class ConferenceCallActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confrence_call)
        setSupportActionBar(findViewById<View>(R.id.toolbar_home) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar_home).setNavigationOnClickListener {
            onBackPressed()
        }
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_backarrow))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tbTitle).text = "Confrence Call"
        var data: Uri? = intent.getData()
        if (data != null && isConferenceServerLink(data)) {

            Log.e("data",data.toString())
            Log.e("data",data.getScheme().toString())
            // isConferenceServerLink has already ensured a host and at least one path segment, so
            // the !! here and get(0) below do not fail.
            Log.e("data",data.getHost()!!)
            Log.e("data",data.getPathSegments().get(0))
            // The server is the link's scheme and host; its path is the room, set below.
            val serverURL = try {
                URL(data.scheme, data.host, "")
            } catch (e: MalformedURLException) {
            e.printStackTrace()
            throw RuntimeException("Invalid server URL!")
            }
            val defaultOptions = JitsiMeetConferenceOptions.Builder().setServerURL(serverURL).build()
            JitsiMeet.setDefaultConferenceOptions(defaultOptions)
            // Only the first path segment becomes the room: a path of Room1/extra joins Room1.
            val options = JitsiMeetConferenceOptions.Builder()
                .setRoom(data.pathSegments.get(0))
                .build()
            JitsiMeetActivity.launch(this, options)
        }

    val serverURL = try {
    URL("https://meet.jit.si")
} catch (e: MalformedURLException) {
    e.printStackTrace()
    throw RuntimeException("Invalid server URL!")
}
    val defaultOptions = JitsiMeetConferenceOptions.Builder().setServerURL(serverURL).build()
    JitsiMeet.setDefaultConferenceOptions(defaultOptions)


        findViewById<TextView>(R.id.shareCodeBtn).setOnClickListener{
            var i = Intent(Intent.ACTION_SEND)
            i.type = "text/plain"
            i.setPackage("com.whatsapp")

            // An empty room code still sends the bare server link.
            i.putExtra(Intent.EXTRA_TEXT,"https://meet.jit.si/"+findViewById<TextInputEditText>(R.id.roomcodeText).text)
            try {
                startActivity(i)
            } catch (ex: ActivityNotFoundException) {
                // WhatsApp is not installed
            }

        }
        findViewById<TextView>(R.id.confrenceBtn).setOnClickListener{
            val txt = findViewById<TextInputEditText>(R.id.roomcodeText)
            // Only a non-empty code launches; the room opens on the server set as default above.
            if (txt.text.toString().isNotEmpty() && txt.text.toString().length > 0){
                val options = JitsiMeetConferenceOptions.Builder()
                    .setRoom(txt.text.toString())
                    .build()
                JitsiMeetActivity.launch(this, options)
            }
        }
    }

    /**
     * Requires the https scheme, the public Jitsi host in any letter case, and a non-empty path;
     * an http link to the same host is rejected, while an upper-case host is accepted.
     */
    private fun isConferenceServerLink(data: Uri): Boolean =
        "https".equals(data.scheme, ignoreCase = true) &&
            "meet.jit.si".equals(data.host, ignoreCase = true) &&
            data.pathSegments.isNotEmpty()

}

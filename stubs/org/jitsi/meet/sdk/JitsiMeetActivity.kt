// Stand-in for the Jitsi Meet SDK's conference screen (org.jitsi.meet.sdk): a conference server is
// not rebuilt here. Shows the server and room it was asked to join and a Leave button.
package org.jitsi.meet.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class JitsiMeetActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val info = TextView(this).apply {
            text = "Server: ${intent.getStringExtra(EXTRA_SERVER)}\nRoom: ${intent.getStringExtra(EXTRA_ROOM)}"
        }
        val leave = Button(this).apply { text = "Leave"; setOnClickListener { finish() } }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            addView(info)
            addView(leave)
        })
    }

    companion object {
        private const val EXTRA_SERVER = "jitsi.server"
        private const val EXTRA_ROOM = "jitsi.room"

        /** Opens the conference; what [options] leave out comes from JitsiMeet's defaults. */
        @JvmStatic
        fun launch(context: Context, options: JitsiMeetConferenceOptions) {
            val defaults = JitsiMeet.defaults
            context.startActivity(Intent(context, JitsiMeetActivity::class.java)
                .putExtra(EXTRA_SERVER, (options.serverURL ?: defaults?.serverURL)?.toString())
                .putExtra(EXTRA_ROOM, options.room ?: defaults?.room))
        }
    }
}

package com.zenlerix.checkin.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telecom.Call
import android.telecom.VideoProfile
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zenlerix.Helper.OngoingCall
import com.zenlerix.checkin.R

import org.jetbrains.anko.makeCall

/**
 * The in-call screen while this app is the default dialer: the number and state of
 * OngoingCall.call, with Answer (while it rings) and End. Opened by a dial request instead, with no
 * call yet, it offers to call the number.
 */
class CallActivity : AppCompatActivity() {
    private val callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            show(state)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        val number = intent.data?.schemeSpecificPart.orEmpty()
        findViewById<TextView>(R.id.tvCallNumber).text = number
        val answer = findViewById<Button>(R.id.btnAnswer)
        val call = OngoingCall.call
        if (call == null) {
            answer.text = "Call"
            answer.setOnClickListener { makeCall(number); finish() }
            findViewById<Button>(R.id.btnEndCall).setOnClickListener { finish() }
        } else {
            answer.setOnClickListener { call.answer(VideoProfile.STATE_AUDIO_ONLY) }
            findViewById<Button>(R.id.btnEndCall).setOnClickListener { call.disconnect() }
            call.registerCallback(callback)
            show(call.state)
        }
    }

    private fun show(state: Int) {
        findViewById<TextView>(R.id.tvCallState).text = when (state) {
            Call.STATE_RINGING -> "Incoming call"
            Call.STATE_DIALING, Call.STATE_CONNECTING -> "Calling…"
            Call.STATE_ACTIVE -> "Connected"
            Call.STATE_HOLDING -> "On hold"
            Call.STATE_DISCONNECTING, Call.STATE_DISCONNECTED -> "Call ended"
            else -> ""
        }
        findViewById<Button>(R.id.btnAnswer).visibility = if (state == Call.STATE_RINGING) View.VISIBLE else View.GONE
        if (state == Call.STATE_DISCONNECTED) finish()
    }

    override fun onDestroy() {
        OngoingCall.call?.unregisterCallback(callback)
        super.onDestroy()
    }

    companion object {
        /** Opens the screen for a call the system added; context is a Service, hence a new task. */
        fun start(context: Context, call: Call) {
            context.startActivity(
                Intent(context, CallActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(call.details.handle)
            )
        }
    }
}

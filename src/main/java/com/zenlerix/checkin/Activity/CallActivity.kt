package com.zenlerix.checkin.Activity

import android.content.Context
import android.telecom.Call

import androidx.appcompat.app.AppCompatActivity

// SKELETON: filled in by the "Client interactions" work.
class CallActivity : AppCompatActivity() {
    companion object {
        fun start(context: Context, call: Call) {}
    }
}

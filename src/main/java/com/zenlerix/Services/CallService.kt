package com.zenlerix.Services

import android.telecom.Call
import android.telecom.InCallService

import com.zenlerix.Helper.OngoingCall
import com.zenlerix.checkin.Activity.CallActivity

class CallService : InCallService() {
    override fun onCallRemoved(call: Call) {
        // Cleared when the held call is removed, so OngoingCall stops referring to a call the
        // system has ended; removing an earlier call keeps the live one.
        if (OngoingCall.call == call) OngoingCall.call = null
    }

    override fun onCallAdded(call: Call) {
        // Only one call is held at a time; a later added call replaces the earlier one.
        OngoingCall.call = call
        CallActivity.start(this, call)
    }
}

package com.zenlerix.Helper

import android.telecom.Call

/**
 * The one call in progress, set by CallService while the app is the default dialer and shown by
 * CallActivity.
 */
object OngoingCall {
    var call: Call? = null
}

package com.zenlerix.checkin.Helper

import android.content.Context

/**
 * The connectivity check made before every request; the same test as
 * CommonFunctions.isNetworkAvailable.
 */
object ConnectionDetector {
    fun isConnectingToInternet(context: Context): Boolean {
        return CommonFunctions().isNetworkAvailable(context)
    }
}

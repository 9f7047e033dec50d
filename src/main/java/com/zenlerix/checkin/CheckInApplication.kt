package com.zenlerix.checkin

import android.app.Application

import com.androidnetworking.AndroidNetworking

/**
 * Starts, once per process, what the screens need: the download client used for ID cards and
 * PDFs.
 */
class CheckInApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AndroidNetworking.initialize(applicationContext)
    }
}

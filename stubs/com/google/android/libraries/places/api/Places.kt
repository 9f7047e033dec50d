// Stand-in for the Places SDK (com.google.android.libraries.places): its service is another
// company's server, so nothing is looked up. Only what the app calls.
package com.google.android.libraries.places.api

import android.content.Context

object Places {
    private var apiKey: String? = null

    fun isInitialized() = apiKey != null

    @Suppress("UNUSED_PARAMETER")
    fun initialize(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }
}

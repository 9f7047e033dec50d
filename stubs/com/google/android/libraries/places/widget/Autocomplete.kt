// Stand-in for the Places SDK's Autocomplete (com.google.android.libraries.places): its service is
// another company's server. Starts AutocompleteActivity and reads back what it returns.
package com.google.android.libraries.places.widget

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

object Autocomplete {
    internal const val EXTRA_FIELDS = "places.fields"
    internal const val EXTRA_NAME = "places.name"
    internal const val EXTRA_ADDRESS = "places.address"
    internal const val EXTRA_STATUS_CODE = "places.statusCode"
    internal const val EXTRA_STATUS_MESSAGE = "places.statusMessage"

    @Suppress("UNUSED_PARAMETER")
    class IntentBuilder(mode: AutocompleteActivityMode, private val fields: List<Place.Field>) {
        fun build(context: Context): Intent = Intent(context, AutocompleteActivity::class.java)
            .putExtra(EXTRA_FIELDS, fields.map { it.name }.toTypedArray())
    }

    fun getPlaceFromIntent(intent: Intent) =
        Place(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ADDRESS))

    fun getStatusFromIntent(intent: Intent) = Status(
        intent.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.ERROR), intent.getStringExtra(EXTRA_STATUS_MESSAGE)
    )
}

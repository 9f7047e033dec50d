// Stand-in for the Places SDK's Place (com.google.android.libraries.places): its service is another
// company's server. A place is what the user typed; with no lookup there is no id or coordinates.
package com.google.android.libraries.places.api.model

class Place(val name: String?, val address: String?) {
    /** No geocoding without the service: always null. */
    val latLng: Any? get() = null

    enum class Field { ID, NAME, ADDRESS, LAT_LNG }
}

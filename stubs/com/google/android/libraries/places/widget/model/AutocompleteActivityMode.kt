// Stand-in for the Places SDK (com.google.android.libraries.places): its service is another
// company's server. The one mode the app uses; the stand-in's search screen is always full screen.
package com.google.android.libraries.places.widget.model

enum class AutocompleteActivityMode { FULLSCREEN }

// Stand-in for the multi-select dialog library (com.abdeveloper.library): no registry here serves it.
// The app only builds these items (an id and a display name).
package com.abdeveloper.library

class MultiSelectModel(val id: Int, val name: String)

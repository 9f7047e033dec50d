/*
 * Holds lead fields; only mobile and user_phone are nullable and start as null, while the rest
 * start empty.
 */
package com.zenlerix.Model

class TableFreshLeads {

    var id = ""
    var assign_to = ""
    var mobile: String? = null
    var user_phone: String? = null
    var updated_at = ""
    var created_at = ""
}

/*
 * A mutable data holder for one lead record: an integer state plus string fields for identifiers,
 * assignment, contact details, dates, scores and personal details. Each field starts as zero or an
 * empty string.
 */
package com.zenlerix.checkin.Model

class TableLeads {
    var state: Int = 0
    var id: String = ""
    var temple_id: String = ""
    var temple_mobile: String = ""
    var identity_number: String = ""
    var serial_number: String = ""
    var assign_by: String = ""
    var assign_to: String = ""
    var name: String = ""
    var mobile: String = ""
    var enquiry_date: String = ""
    var followup_call_on: String = ""
    var comments: String = ""
    var by_admin_fl: String = ""
    var is_done: String = ""
    var created_at: String = ""
    var updated_at: String = ""
    var age: String = ""
    var manglik: String = ""
    var marital_status: String = ""
    var speed: String = ""
    var source: String = ""
    /**
     * This is the only nullable field in the class, so code that reads it must handle null as well
     * as an empty string.
     */
    var visited_on: String? = ""
    var offline_score: String = ""
    var online_score: String = ""
    var sent_profiles: String = ""
    var assign_to_name: String = ""
    var assign_by_name: String = ""
    var assign_by_type: String = ""
    var follow_call_date: String = ""
    var alt_mobile: String = ""
    var locality: String = ""
    var gender: String = ""
    var height: String = ""
    var caste: String = ""
    var lead_id: String = ""
}

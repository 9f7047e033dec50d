/*
 * Holds follow-up, appointment, visit, registration and fifteen-day conversion counts as strings,
 * so callers parse them before arithmetic.
 */
package com.zenlerix.Model

class LeadDataTable {
    var count_followUp : String = ""
    var appointment_count : String = ""
    var leads_visits_count : String = ""
    var today_registration_count : String = ""
    var conversion_count_last_fifteen_days : String = ""
}

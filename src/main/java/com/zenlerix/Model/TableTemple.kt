/*
 * Plain holder for one temple record, with contact, location, timing, account and status fields,
 * all kept as Strings. Latitude and longitude stay text, so callers must parse them before using
 * them as numbers.
 */
package com.zenlerix.Model

class TableTemple {
    var id: String = ""
    var temple_id: String = ""
    var name: String = ""
    var mobile: String = ""
    var representatives: String = ""
    var location: String = ""
    var latitude: String = ""
    var longitude: String = ""
    var created_at: String = ""
    var updated_at: String = ""
    /**
     * Only these four fields are nullable, although they also start as empty strings.
     */
    var detailed_address: String? = ""
    var morning: String? = ""
    var evening: String? = ""
    var dayoff: String? = ""
    var email: String = ""
    var type: String = ""
    var role: String = ""
    var data_account: String = ""
    var whatsapptoken: String = ""
    var verifyToken: String = ""
    var status: String = ""
    var checkin_enabled: String = ""
    var score_threshold: String = ""
    var last_login: String = ""
    var profile_pic: String = ""
    var about_me: String = ""
    var active_status: String = ""
    var temple_carousel: String = ""
}

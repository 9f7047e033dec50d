/*
 * Holds one user record: every field is a non-null String that starts empty and is set one by one
 * after construction.
 */
package com.zenlerix.checkin.Model

class UserTable {

    var id = ""
    var name = ""
    var email = ""
    var password = ""
    var temple_name = ""
    var temple_id = ""
    var remember_token = ""
    var created_at = ""
    var updated_at = ""
    var type = ""
    var role = ""
    var data_account = ""
    var whatsapptoken = ""
    var verifyToken =""
    var status =""
    var checkin_enabled =""
    /**
     * Numeric and flag-like values here are typed String too, so callers must parse them.
     */
    var score_threshold =""
    var morning =""
    var evening =""
    var dayoff =""
    var last_login =""


}

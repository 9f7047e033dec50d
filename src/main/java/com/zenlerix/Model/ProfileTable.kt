/*
 * Holds one profile record as mutable string fields, each starting as an empty string, so unset
 * values read as "" and never as null.
 */
package com.zenlerix.Model

class ProfileTable {

     var id = ""
     var temple_id = ""
     var name = ""
     var email = ""
     var about = ""
     var photo = ""
     var mobile = ""
     var type = ""
     var created_at = ""
     var updated_at = ""
     var off_day  = ""
     var check_in_time = ""
     var late_limit = ""
     var v_late_limit = ""
     var w_hours = ""
     var min_w_hours = ""
     var min_cash_in_hand = ""
     var temple_carousel = ""


}

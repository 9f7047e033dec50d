/*
 * A plain data holder for an integer status, message, phone number and save status.
 */
package com.zenlerix.checkin.Model

class LoginTable {
    var status: Int= 0
    var message: String = ""
    var phone_number: String= ""
    var save_status: String= ""
}

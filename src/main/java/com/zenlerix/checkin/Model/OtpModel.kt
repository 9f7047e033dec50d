/*
 * A data holder for an integer status and a token, plus a UserTable that is null until set.
 */
package com.zenlerix.checkin.Model

class OtpModel {
    var status: Int= 0
    var user: UserTable? = null
    var token: String= ""
}

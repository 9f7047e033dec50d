/*
 * Holds a last check-in time and a count, both as strings that start empty.
 */
package com.zenlerix.Model

class TableCheckIn {

    var last_checkIn_time = ""
    var check_count = ""

}

/*
 * Pairs a date with a check-in count; both are strings that start empty.
 */
package com.zenlerix.Model

class TableAttendance {

    var date = ""
    var checkInCount = ""

}

/*
 * Wraps a data list of TableAttendance rows that starts empty.
 */
package com.zenlerix.Model

import java.util.ArrayList

class ApiAttendance
{
    var data: ArrayList<TableAttendance>? = ArrayList<TableAttendance>()
}

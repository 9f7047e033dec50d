/*
 * Holds an optional PointType and a temple_id that defaults to one space rather than an empty
 * string.
 */
package com.zenlerix.Model

class ApiPoints {
    var point : PointType? = null
    var temple_id  : String = " "
}

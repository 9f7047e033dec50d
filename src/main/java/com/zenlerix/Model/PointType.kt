/*
 * Holds month, week, today and total as strings, each starting as a single space.
 */
package com.zenlerix.Model

class PointType {
    var month: String = " "
    var week: String = " "
    var today: String = " "
    var total: String = " "
}

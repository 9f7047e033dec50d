/*
 * One per-temple count row carrying the temple id and name, all stored as strings.
 */
package com.zenlerix.Model

class LeaderDetailsTable {
    var count : String = ""
    var temple_id : String = ""
    var temple_name : String = ""
}

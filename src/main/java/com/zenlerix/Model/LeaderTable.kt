/*
 * One per-temple amount entry with temple id and name, all stored as strings.
 */
package com.zenlerix.Model

class LeaderTable {
    var amount : String = ""
    var temple_id : String = ""
    var temple_name : String = ""
}

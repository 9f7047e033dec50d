/*
 * A data holder for an id, name, temple id and mobile, all empty strings by default.
 */
package com.zenlerix.checkin.Model

class TableType {
    var id: String= ""
    var name: String= ""
    var temple_id: String= ""
    var mobile: String= ""
}

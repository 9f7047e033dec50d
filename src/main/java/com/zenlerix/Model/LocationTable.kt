/*
 * Describes a location tied to a temple_id; latitude and longitude are strings, so callers must
 * parse them before any map or distance math.
 */
package com.zenlerix.Model

class LocationTable {
    var id : String = ""
    var temple_id : String = ""
    var location : String = ""
    var latitude : String = ""
    var longitude : String = ""
    var created_at : String = ""
    var updated_at : String = ""
    var detailed_address : String = ""
}

/*
 * Pairs a mapping_id with a castes string, starting at 0 and empty.
 */
package com.zenlerix.Model

class ApiCasteMapping
{
    var mapping_id : Int? = 0

    var castes: String? = ""
}

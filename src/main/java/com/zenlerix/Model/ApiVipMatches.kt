/*
 * Wraps optional TableFindings with current and last page, count and url, all kept as strings.
 */
package com.zenlerix.Model

class ApiVipMatches {
    var profiles : TableFindings? = null
    var current_page : String = ""
    var last_page : String = ""
    var count : String = ""
    var url : String = ""
}

/*
 * Holds paging fields with data left untyped as Any; every number starts null and path starts as
 * "/".
 */
package com.zenlerix.Model

class ApiHistoryPagination
{
    var current_page: Int? = null

    var data: Any? = null

    var from : Int? = null

    var last_page : Int? = null

    var next_page_url : String? = ""

    var path : String = "/"

    var per_page : Int? = null

    var prev_page_url : String? = null

    var to : Int? = null

    var total: Int? = null

}

/*
 * Holds a list of TableMatchData plus paging fields kept as strings; the list is nullable even
 * though it starts empty.
 */
package com.zenlerix.Model

class TableFindings {

    var current_page = ""
    var data: ArrayList<TableMatchData>? = arrayListOf()
    var from = ""
    var last_page = ""
    var next_page_url = ""
    var path = ""
    var per_page = ""
    var prev_page_url = ""
    var to = ""
    var total = ""

}

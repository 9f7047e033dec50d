/*
 * Holds one page of ApiChatResponse items plus page numbers, item range, page size, total and
 * neighbouring page URLs.
 */
package com.zenlerix.Model

import java.util.ArrayList

class ApiHistory
{
    var current_page: Int? = 0

    var data: ArrayList<ApiChatResponse>? = ArrayList<ApiChatResponse>()

    var from : Int? = 0

    var last_page : Int? = 0

    var next_page_url : String? = ""

    var path : String? = ""

    var per_page : Int? = 0

    var prev_page_url : String? = ""

    var to : Int? = 0

    var total: Int? = 0

}

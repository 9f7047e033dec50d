/*
 * Holds a TableFindings result with page, count and url values kept as strings.
 */
package com.zenlerix.Model

class ApiMatches
{
    var findings: TableFindings? = null

    var current_page: String = ""

    var last_page: String = ""

    var count: String = ""

    var url: String = ""

}

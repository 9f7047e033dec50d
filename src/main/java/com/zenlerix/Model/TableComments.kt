package com.zenlerix.Model

/**
 * As a data class, its equality, hashing, copy and toString all use the three string fields.
 */
data class TableComments(

    var comment : String = "",
    var meeting_date : String = "",
    var status : String = ""

)

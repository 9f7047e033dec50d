/*
 * One page of profiles with page numbers, item range, page size, total and neighbouring page
 * links, defaulting to zero or empty.
 */
package com.zenlerix.Model

/**
 * As a data class, its equality, hashCode and copy cover all ten fields.
 */
data class ApiPendingPagination(

	var current_page : Int = 0,
	var data : ArrayList<Profile> = ArrayList(),
	var from : Int = 0,
	var last_page : Int = 0,
	var next_page_url : String = "",
	var path : String = "",
	var per_page : Int = 0,
	var prev_page_url : Any = Any(),
	var to : Int = 0,
	var total : Int = 0
)

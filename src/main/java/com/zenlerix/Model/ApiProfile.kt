/*
 * Groups a profile, a client profile list, a location and shared and total integer lists, all null
 * until assigned.
 */
package com.zenlerix.Model

class ApiProfile {
    var client : ArrayList<ProfileTable>? = null
    var profile : ProfileTable? = null
    var location : LocationTable? = null
    var shared : ArrayList<Int>? = null
    var total : ArrayList<Int>? = null
}

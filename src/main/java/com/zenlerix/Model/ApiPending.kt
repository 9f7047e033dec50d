/*
 * Mutable holder for temple, moderator and profile lists, a profile id and count strings; only
 * profiles and profile_id may be set to null.
 */
package com.zenlerix.Model

import com.zenlerix.checkin.Model.TableType

class ApiPending {
    var temples : ArrayList<TableType> = ArrayList<TableType>()
    var moderators : ArrayList<TableType> = ArrayList<TableType>()
    var profiles :ArrayList<Profile>? = ArrayList<Profile>()
    var profile_id :String? = ""
    var profiles_count :ArrayList<String> = ArrayList<String>()
}

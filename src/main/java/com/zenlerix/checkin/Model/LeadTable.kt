/*
 * A mutable data holder for a response: a status, a message, a profile picture, a save status, and
 * lists of leads and typed entries, each starting empty and never null.
 */
package com.zenlerix.checkin.Model

import java.util.ArrayList

class LeadTable {
    var status: String= ""
    var leads: ArrayList<TableLeads> = ArrayList()
    var pending_leads: ArrayList<TableLeads> = ArrayList()
    var temples: ArrayList<TableType> = ArrayList()
    var moderators: ArrayList<TableType> = ArrayList()
    var assign: ArrayList<TableLeads> = ArrayList()
    var message: String = ""
    var profile_pic: String = ""
    var save_status: String= ""
}

/*
 * Holds a list of TableFreshLeads together with status and message strings.
 */
package com.zenlerix.Model

import java.util.ArrayList

class ApiFreshLeads
{
    var freshLeads: ArrayList<TableFreshLeads>? = ArrayList<TableFreshLeads>()

    var status : String = ""

    var message : String = ""
}

/*
 * Extends BaseModel with a TableLeads response, identity and premium count strings, and a
 * TableMatchData list.
 */
package com.zenlerix.Model

import com.zenlerix.checkin.Model.TableLeads

import java.util.ArrayList

class ApiLeads : BaseModel()
{
    var response: TableLeads? = null

    var identity_number: String = ""

    var premium_leads_count: String = ""

    var leads = ArrayList<TableMatchData>()
}

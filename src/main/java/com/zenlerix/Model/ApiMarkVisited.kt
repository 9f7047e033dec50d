/*
 * Extends BaseModel with a TableMarkPlans list, a template string and two identity number fields.
 */
package com.zenlerix.Model

import java.util.ArrayList

class ApiMarkVisited : BaseModel()
{
    var plans: ArrayList<TableMarkPlans>? = ArrayList<TableMarkPlans>()

    var template: String = ""

    var identity_number: String = ""

    var identityNum: String = ""

}

/*
 * Pairs optional plan details with amount, credit and roka_charge values, all kept as strings.
 */
package com.zenlerix.Model

class ApiPlanDetails {
    var plan_details: TablePlanDetails? = null
    var amount: String = ""
    var credit: String = ""
    var roka_charge: String = ""
}

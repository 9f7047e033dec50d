/*
 * Plain holder of plan detail fields, all non-null Strings that start empty, so amounts and
 * credits stay text.
 */
package com.zenlerix.Model

class TablePlanDetails {
    var plan_type: String = ""
    var id: String = ""
    var credits: String = ""
    var amount: String = ""
    var validity: String = ""
    var bonus: String = ""
    var created_at: String = ""
    var updated_at: String = ""
    var type: String = ""
    var text: String = ""
    var roka_charge: String = ""
}

/*
 * Holds one plan's values, mostly nullable, and derives display text from them: validity days as
 * whole months, charges with a rupee sign, and incomes divided by 100000. Most getters catch
 * exceptions and fall back to NA or 0.
 */
package com.zenlerix.Model

class TablePlan {
    var id: Int = 0
    var plan_name: String? = null
    var validity: Int? = null
    var meetings: Int? = null
    var before_roka_charge: Int? = null
    var meeting_charge: Int? = null
    var min_family_income: Int? = null
    var max_family_income: Int? = null

    /**
     * Integer division by 30, so 90 gives 3 Months and 45 gives 1 Months; a null validity throws,
     * since nothing here catches it.
     */
    val validityMonths: String
        get() = (validity!! / 30).toString() + " Months"


    val meetingChargeString: String
        get() {
            return try {
                "₹" + meeting_charge.toString()
            } catch (e: Exception) {
                e.printStackTrace()
                "NA"
            }

        }

    val rokaChargeString: String
        get() {
            return try {
                "₹" + before_roka_charge.toString()
            } catch (e: Exception) {
                e.printStackTrace()
                "NA"
            }

        }


    /**
     * Truncates to whole units of 100000, so 550000 gives 5; a null value is caught and leaves 0.
     */
    val minIncomeString: String
        get() {
            var minIncome = 0
            try {
                minIncome = min_family_income!! / 100000
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return minIncome.toString()
        }

    /**
     * The branch depends on min_family_income equalling 1000000; otherwise max_family_income
     * 1500000 gives 15 LPA, and a null in either field it reads yields NA.
     */
    val maxIncomeString: String
        get() {
            try {
                return if (min_family_income!! == 1000000) {
                    "10+ LPA"
                } else (max_family_income!! / 100000).toString() + " LPA"
            } catch (e: Exception) {
                e.printStackTrace()
                return "NA"
            }

        }

    fun printAll(): String {
        return "$id $plan_name $meeting_charge $before_roka_charge $validity $min_family_income $max_family_income"
    }
}

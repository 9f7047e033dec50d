/*
 * Groups three online plans and three personalized plans as nullable fields, each null until
 * assigned.
 */
package com.zenlerix.Model

class PlanModel {
    var Supreme: TableOnlinePlans? = null
    var Premium: TableOnlinePlans? = null
    var Limited: TableOnlinePlans? = null
    var PersonalizedPremium6: TablePersonalizedPlans? = null
    var PersonalizedPremium12: TablePersonalizedPlans? = null
    var PersonalizedDeluxeNRI: TablePersonalizedPlans? = null
}

/*
 * Carries filter criteria as strings, including min and max bounds for income, age and height.
 */
package com.zenlerix.Model

class ApiFilter
{
    // Only caste may be null; every other field is non-null and starts empty.
    var caste : String? = ""

    var marital_status : String = ""

    var manglik : String = ""

    var food_choice : String = ""

    var gender : String = ""

    var income_min : String = ""

    var income_max : String = ""

    var age_min : String = ""

    var age_max : String = ""

    var height_min : String = ""

    var height_max : String = ""

    var working : String = ""

    var occupation : String = ""

    var citizenship : String = ""
}

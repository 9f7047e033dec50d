package com.zenlerix.Model

/**
 * Holds filter criteria such as gender, age and caste as strings, each starting as an empty
 * string.
 */
class TableFilter {

     var gender = ""
     var manglik = ""
     var marital_status = ""
     var food_choice = ""
     var age = ""
     var income = ""
     var height_feet = ""
     var height = ""
     var caste = ""


}

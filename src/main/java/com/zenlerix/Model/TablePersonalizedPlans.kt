/*
 * Holds a plan's validity, benefits and charges as strings that start empty.
 */
package com.zenlerix.Model

class TablePersonalizedPlans {

    var Validity = ""
    var Benefits = ""
    var Charges = ""
}

/*
 * Wraps a single type string that starts empty.
 */
package com.zenlerix.Model

class TableMarkPlans {

    var type = ""

}

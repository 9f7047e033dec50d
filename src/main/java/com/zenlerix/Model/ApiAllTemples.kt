/*
 * Holds the all_temples list of TableTemple rows, which starts empty rather than null.
 */
package com.zenlerix.Model

import java.util.ArrayList

class ApiAllTemples
{
    var all_temples: ArrayList<TableTemple>? = ArrayList<TableTemple>()
}

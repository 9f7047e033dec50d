/*
 * A single-method callback that hands a String result back to its implementer.
 */
package com.zenlerix.checkin.Interfaces

interface NetworkInterface {
    fun callback(result: String)
}

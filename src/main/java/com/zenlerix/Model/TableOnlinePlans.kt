/*
 * Holds a plan's credits, previous and current amounts and validity, each as a string that starts
 * empty.
 */
package com.zenlerix.Model

class TableOnlinePlans {

     var Credits = ""
     var PrevAmt = ""
     var CurrentAmt = ""
     var Validity = ""
}

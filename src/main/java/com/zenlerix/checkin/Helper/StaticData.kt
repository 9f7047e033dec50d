/*
 * Holds shared constants: user-facing error and permission messages, the rupee sign as a Unicode
 * escape, and the integer request code 300.
 */
package com.zenlerix.checkin.Helper

object StaticData {
    val TAG_CONNECTIVITY_ERROR_MESSAGE =
        "We couldn't find an active internet connection. Please try again."
    val TAG_CATEGORY_A = "We apologise something went wrong. Please try again."
    val TAG_CATEGORY_B = "oops something went wrong..!!"
    val rupee = "\u20B9"
    val REQUEST_APP_SETTINGS = 300
    val UnAuthorisedMessage =
        "You have not authorised to access this feature, Please grant permission from your Boss..!!"

}

/*
 * Uppercases the first character and lowercases the rest in the default locale; "hELLO" becomes
 * "Hello", and an empty string stays empty.
 */
package com.zenlerix.Adapter

import android.text.TextUtils

import java.util.Locale

object CapitalizeFirst : (String) -> String {
    override fun invoke(stringToConvert: String): String {
        if (TextUtils.isEmpty(stringToConvert))
            return ""
        return stringToConvert.first().uppercaseChar() + stringToConvert.substring(1).lowercase(Locale.getDefault())
    }
}

/*
 * Gson type token for reading JSON into an ArrayList of strings.
 */
package com.soltaNix.fragment

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class StringListTypeToken : TypeToken<ArrayList<String>>()

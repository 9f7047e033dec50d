// Stand-in for Fast Android Networking's ANError (com.androidnetworking): no registry here serves it.
// The callers only print it, so it is a plain exception carrying what went wrong.
package com.androidnetworking.error

class ANError(message: String, cause: Throwable? = null) : Exception(message, cause)

// Stand-in for Fast Android Networking's Priority (com.androidnetworking): no registry here serves it.
// The one level the app uses, applied as the download thread's priority.
package com.androidnetworking.common

enum class Priority(val threadPriority: Int) {
    MEDIUM(Thread.NORM_PRIORITY)
}

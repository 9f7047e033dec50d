/*
 * Holds a recording's uri, file name and playing flag, and implements Serializable so it can go
 * through Java serialization.
 */
package com.zenlerix.Model

import java.io.Serializable

class Recording(var uri: String, var fileName : String, var isPlaying: Boolean) : Serializable {
}

// Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk): a conference server is not rebuilt here.
// Which server and room to join; only the builder calls the app makes.
package org.jitsi.meet.sdk

import java.net.URL

class JitsiMeetConferenceOptions private constructor(val serverURL: URL?, val room: String?) {
    class Builder {
        private var serverURL: URL? = null
        private var room: String? = null
        fun setServerURL(serverURL: URL?) = apply { this.serverURL = serverURL }
        fun setRoom(room: String?) = apply { this.room = room }
        fun build() = JitsiMeetConferenceOptions(serverURL, room)
    }
}

// Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk): a conference server is not rebuilt here.
// Holds the options that fill in what a launch leaves out.
package org.jitsi.meet.sdk

object JitsiMeet {
    internal var defaults: JitsiMeetConferenceOptions? = null
        private set

    fun setDefaultConferenceOptions(options: JitsiMeetConferenceOptions?) {
        defaults = options
    }
}

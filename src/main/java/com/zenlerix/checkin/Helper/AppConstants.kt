/*
 * Gathers app-wide constants in one object: three request codes, many string keys and a set of
 * integer codes. All of them except the private key are const values, so the compiler inlines them
 * at each use.
 */
package com.zenlerix.checkin.Helper

object AppConstants {

    /**
     * The request codes 101, 102 and 103 are distinct, so a result handler can tell which of the
     * three requests returned.
     */
    const val PLACE_PICKER_REQUEST = 101
    const val CAMERA_REQUEST = 102
    const val GALLERY_REQUEST = 103

    private const val GOOGLE_MAP_API_KEY = "YOUR_GOOGLE_MAP_API_KEY"

    /**
     * All the string values below are distinct, so no two of these keys collide when stored side
     * by side.
     */
    const val MARK_VISITED = "markVisited"

    const val CHECK_IN = "checkIn"

    const val CALL_APP = "call_app"


    const val CHECK_EXISTS = "checkExists"

    const val CHECK_IN_Count = "checkInCount"

    const val CUSTOMER_NUMBER = "customerNumber"

    const val TOKEN = "token"

    const val FIRST_LAUNCH = "firstLaunch"

    const val CREDENTIALS = "credentials"

    const val PHONE_NUMBER = "phone_number"

    const val PASSWORD = "password"

    const val CREDENTIALSSAVED = "credentialssaved"

    const val DIALOG_SHOWN = "dialogShown"

    const val DECIDE_FILTER2 = "decideFilter2"

    const val PROFILE_DATA = "profileData"


    /**
     * These are plain compile-time Int values. Any meaning is assigned only by the code that reads
     * them.
     */
    const val boyProfileCode = 128104
    const val girlProFileCode = 128105

    const val boyPersonalCode = 128113
    const val girlPersonalCode = 128589

    const val familyCode = 128106
    const val rightDirCode = 128073


    const val horoscope = 9803

    const val work = 128188

    const val education = 128218

    const val SCORE = "score"

    /**
     * "shorted" and "shortlist" are separate strings, so SHORTED_PROFILES and SHORTLISTED_PROFILES
     * name different entries.
     */
    const val SHORTED_PROFILES = "shorted"

    const val REJECTED_PROFILES = "rejected"

    const val CONTACTED_PROFILES = "contacted"

    const val SHORTLISTED_PROFILES = "shortlist"

    const val TOTALSCORE = "totalscore"

    const val VERIFICATION = "verification"

    const val CLIENT_IMAGE = "clientImage"

    const val CLIENT_NAME = "clientName"

    const val CLIENT_PHONE = "clientPhone"

    const val CLIENT_ID = "clientId"

    const val IDENTITY_NUMBER = "identityNumber"

    const val WHATSAPP_NUMBER = "whatsappNumber"


}

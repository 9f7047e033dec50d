/*
 * Maps integer request codes to backend endpoint URLs and sends each request through a
 * NetworkHelper, using the header and parameter maps given at construction. The companion object
 * holds one URL field and one integer constant per endpoint. Its init block assigns every URL
 * field again, partly from the Urls prefixes, and this happens when the companion is initialized,
 * before any URL can be read from outside. A caller builds a HomeApis with its maps, then calls
 * execute with one of the constants and a NetworkInterface callback. execute picks the URL and GET
 * or POST for that code, and results reach the caller only through the callback, as NetworkHelper
 * handles it.
 */
package com.zenlerix.Apis

import com.zenlerix.Helper.NetworkHelper
import com.zenlerix.Helper.Urls
import com.zenlerix.checkin.Interfaces.NetworkInterface

/**
 * Holds the header and parameter maps used by every call made through this instance. execute
 * passes both unchanged to NetworkHelper whichever code it runs, so running two codes on one
 * instance sends the same maps to both endpoints. The maps are read-only Map types here, so this
 * class never adds paging or other keys itself.
 */
class HomeApis(private val header: Map<String,String>,private val params: Map<String,String>) {

    /**
     * Each HomeApis owns its own NetworkHelper. It is created at construction and used by every
     * execute call on this instance.
     */
    private val networkHelper = NetworkHelper()

    /**
     * Shared by all instances: the URL fields and request codes live here, so the URLs are
     * computed once per class initialization, not once per HomeApis.
     */
    companion object {
        // Public getter with a private setter, so code outside this class can read the URL but not
        // replace it. Kotlin runs these initializers first, in textual order, and then the init
        // block below, which assigns every one of these fields again. A literal here therefore
        // only matters where init sets the same value.
        var LOGIN_OTP_URL : String = "https://partner.leadsapp.example/api/leads/loginOtp"
            private set
        var OTP_VERIFICATION_URL : String = "https://partner.leadsapp.example/api/leads/login"
            private set
        var ADD_LEAD_URL : String = "https://partner.leadsapp.example/api/leads/completeIncomplete"
            private set
        var GET_LEAD_URL : String = "https://partner.leadsapp.example/api/leads/allLeads"
            private set
        var UPDATE_LEAD_URL : String = "https://partner.leadsapp.example/api/leads/addNextFollowUp"
            private set
        var PENDING_LEAD_URL : String = "https://partner.leadsapp.example/api/leads/pendingLeads"
            private set
        var ALL_CATEGORIES_URL : String = "https://partner.leadsapp.example/api/categories/all"
            private set
        var CHILD_CATEGORY_URL : String = "https://partner.leadsapp.example/api/categories/childCategory"
            private set
        var ASSIGNED_URL : String = "https://partner.leadsapp.example/api/leads/assign"
            private set
        var LEADDATACOUNT_URL : String = "https://partner.leadsapp.example/api/leads/leadDataCount"
            private set
        var LEADERBOARD_URL : String = "https://partner.leadsapp.example/api/leads/leaderboard"
            private set
        var SETAPPOINTMENT_URL : String = "https://partner.leadsapp.example/api/leads/setAppointment"
            private set
        var VIEW_CENTERS_URL : String = "https://partner.leadsapp.example/api/viewCentres"
            private set
        var NEAR_BY_TEMPLE_URL : String = "https://partner.leadsapp.example/api/nearbytemple"
            private set
        var PLANS_LIST_URL : String = "https://partner.leadsapp.example/api/subscription"
            private set
        var MY_PROFILE_URL : String = "https://partner.leadsapp.example/api/leads/myProfile"
            private set
        var ID_CARD_URL : String = "https://partner.leadsapp.example/api/leads/generateIdCard"
            private set
        var FRESH_LEADS_URL : String = "https://partner.leadsapp.example/api/leads/getFreshLeads"
            private set
        var CHECK_IN_URL : String = "https://partner.leadsapp.example/api/leads/checkingIn"
            private set
        var ALL_CASTES_URL : String = "https://partner.leadsapp.example/api/getAllCaste"
            private set
        var ALL_TEMPLES_URL : String = "https://partner.leadsapp.example/api/leads/getAllTemples"
            private set
        var DELETE_FRESH_LEADS_URL : String = "https://partner.leadsapp.example/api/leads/deleteFreshLead"
            private set
        var FILTER_MATCHES_URL : String = "https://partner.leadsapp.example/api/leads/getmatch"
            private set
        var GET_PDF_URL : String = "https://partner.leadsapp.example/api/leads/sendSamplePdf"
            private set
        var CASTE_MAPPING_URL : String = "https://partner.leadsapp.example/api/caste_mapping"
            private set
        var DELETE_LEAD_URL : String = "https://partner.leadsapp.example/api/leads/deleteLead"
            private set
        var GET_ATTENDENCE_URL : String = "https://partner.leadsapp.example/api/leads/getAttendance"
            private set
        var DELETE_APPOINTED_LEAD_URL : String = "https://partner.leadsapp.example/api/leads/rejectLead"
            private set
        var CHECK_LEAD_EXISTS_URL : String = "https://partner.leadsapp.example/api/leads/leadsDataTM"
            private set
        var VISITED_URL : String = "https://partner.leadsapp.example/api/leads/markVisitedTM"
            private set
        var EDIT_EXISTING_LEAD_URL : String = "https://partner.leadsapp.example/api/leads/editLeadDetails"
            private set
        var PLAN_MSG_URL : String = "https://partner.leadsapp.example/api/leads/getPlanMsg"
            private set
        var ADD_NEW_CUSTOMER_URL : String = "https://partner.leadsapp.example/api/leads/addNewCustomerTM"
            private set
        var SAVE_PREFERENCES_URL : String = "https://partner.leadsapp.example/api/leads/savePreferences"
            private set
        var GET_ALL_PROFILES_URL : String = "https://partner.leadsapp.example/api/leads/getAllProfileLists"
            private set
        var GET_CONTACTED_PROFILES_URL : String = "https://partner.leadsapp.example/api/contactedProfiles"
            private set
        var GET_LIKED_PROFILES_URL : String = "https://partner.leadsapp.example/api/sortListProfiles"
            private set
        var GET_LIKED_ME_PROFILES_URL : String = "https://partner.leadsapp.example/api/interestReceived"
            private set
        var GET_REJECTED_PROFILES_URL : String = "https://partner.leadsapp.example/api/rejectedProfiles"
            private set
        var GET_OTHERS_PROFILES_URL : String = "https://partner.leadsapp.example/api/premiumPro"
            private set
        var GET_POINTS_URL : String = "https://partner.leadsapp.example/api/get_temple_point"
            private set
        var GET_PENDING_PERSONALIZED_URL : String = "https://partner.leadsapp.example/api/premium_pending"
            private set
        var GET_TO_UPDATE_PENDING_PROFILES_LIST_URL : String = "https://partner.leadsapp.example/api/seeProfilesSentByWhatsappAssistant"
            private set
        var UPDATE_STATUS_URL : String = "https://partner.leadsapp.example/api/updatePreMeeting"
            private set
        var SHARE_PDF_URL : String = "https://partner.leadsapp.example/api/premiumSms"
            private set
        var LOGOUT_URL : String = "https://partner.leadsapp.example/api/leads/logout"
            private set
        var GET_OTHER_PROFILE_MATCHES_URL : String = "https://partner.leadsapp.example/api/leads/getOtherProfiles"
            private set

        // Request codes for execute: each one selects one URL and one HTTP method in its when
        // block. Being const val, they are inlined at compile time, so reading one does not by
        // itself trigger the companion initializer. A new code needs both a constant here and a
        // branch in execute, or execute sends nothing for it.
        const val LOGINOTP = 1
        const val OTPVERIFICATION = 2
        const val ADDLEAD = 3
        const val GETLEAD = 4
        const val UPDATELEAD = 5
        const val PENDINGLEAD = 6
        const val ALLCATEGORIES = 7
        const val CHILDCATEGORY = 8
        const val ASSIGNED = 9
        const val LEADDATACOUNT = 10
        const val LEADERBOARD = 11
        const val SETAPPOINTMENT = 12
        const val VIEW_CENTERS = 13
        const val NEAR_BY_TEMPLE = 14
        const val PLANSLIST = 15
        const val MYPROFILE = 16
        const val IDCARD = 17
        const val FRESHLEADS = 18
        const val CHECKIN = 19
        const val ALLCASTES = 20
        const val ALLTEMPLES = 22
        const val DELETEFRESHLEADS = 23
        const val FILTERMATCHES = 24
        const val GETPDF = 25
        const val CASTE_MAPPING = 26
        const val DELETE_LEAD = 27
        const val GET_ATTENDENCE = 28
        const val DELETE_APPOINTED_LEAD = 29
        const val CHECK_LEAD_EXISTS = 30
        const val VISITED = 31
        const val EDIT_EXISTING_LEAD = 32
        const val PLAN_MSG = 33
        const val ADD_NEW_CUSTOMER = 34
        const val SAVE_PREFERENCES = 35
        const val GET_ALL_PROFILES = 36
        const val GET_CONTACTED_PROFILES = 37
        const val GET_LIKED_PROFILES = 38
        const val GET_LIKED_ME_PROFILES = 39
        const val GET_REJECTED_PROFILES = 40
        const val GET_POINTS = 41
        const val GET_PENDING_PERSONALIZED = 42
        const val GET_TO_UPDATE_PENDING_PROFILES_LIST = 43
        const val UPDATE_STATUS = 44
        const val SHARE_PDF = 45
        const val LOGOUT = 46
        // Codes 47 and 48 are separate requests despite their similar names: 47 posts to
        // GET_OTHER_PROFILE_MATCHES_URL and 48 posts to GET_OTHERS_PROFILES_URL.
        const val GET_OTHERS_PROFILE_MATCHES = 47
        const val GET_OTHERS_PROFILES = 48

        // Rebuilds most URLs from the configured prefixes, replacing the defaults above
        init {
            // Runs once, after all the field initializers above, when the companion is
            // initialized. The Urls prefixes are read at that moment only, and nothing shown here
            // recomputes the URLs later, so a prefix changed afterwards does not reach these
            // fields. Example: if Urls.APP_URL_PREFIX holds P, LOGIN_OTP_URL becomes P followed by
            // /loginOtp.
            LOGIN_OTP_URL = Urls.APP_URL_PREFIX + "/loginOtp"
            OTP_VERIFICATION_URL = Urls.APP_URL_PREFIX + "/login"
            ADD_LEAD_URL = Urls.APP_URL_PREFIX + "/completeIncomplete"
            GET_LEAD_URL = Urls.APP_URL_PREFIX + "/allLeads"
            UPDATE_LEAD_URL = Urls.APP_URL_PREFIX + "/addNextFollowUp"
            PENDING_LEAD_URL = Urls.APP_URL_PREFIX + "/pendingLeads"
            // The two category endpoints use the training prefix instead of the app prefix, so
            // they can point at a different base than the lead endpoints.
            ALL_CATEGORIES_URL = Urls.APP_TRAINING_URL_PREFIX + "/all"
            CHILD_CATEGORY_URL = Urls.APP_TRAINING_URL_PREFIX + "/childCategory"
            ASSIGNED_URL = Urls.APP_URL_PREFIX + "/assign"
            LEADDATACOUNT_URL = Urls.APP_URL_PREFIX + "/leadDataCount"
            LEADERBOARD_URL = Urls.APP_URL_PREFIX + "/leaderboard"
            SETAPPOINTMENT_URL = Urls.APP_URL_PREFIX + "/setAppointment"
            // This and the other full literals in this block match their defaults and follow
            // neither prefix, so changing a Urls prefix leaves these endpoints as they are.
            VIEW_CENTERS_URL = "https://partner.leadsapp.example/api/viewCentres"
            NEAR_BY_TEMPLE_URL = "https://partner.leadsapp.example/api/nearbytemple"
            PLANS_LIST_URL = "https://partner.leadsapp.example/api/subscription"
            MY_PROFILE_URL = Urls.APP_URL_PREFIX + "/myProfile"
            ID_CARD_URL = Urls.APP_URL_PREFIX + "/generateIdCard"
            FRESH_LEADS_URL = Urls.APP_URL_PREFIX + "/getFreshLeads"
            CHECK_IN_URL = Urls.APP_URL_PREFIX + "/checkingIn"
            ALL_CASTES_URL = "https://partner.leadsapp.example/api/getAllCaste"
            ALL_TEMPLES_URL = Urls.APP_URL_PREFIX + "/getAllTemples"
            DELETE_FRESH_LEADS_URL = Urls.APP_URL_PREFIX + "/deleteFreshLead"
            FILTER_MATCHES_URL = Urls.APP_URL_PREFIX + "/getmatch"
            GET_PDF_URL = Urls.APP_URL_PREFIX + "/sendSamplePdf"
            CASTE_MAPPING_URL = "https://partner.leadsapp.example/api/caste_mapping"
            DELETE_LEAD_URL = Urls.APP_URL_PREFIX + "/deleteLead"
            GET_ATTENDENCE_URL = Urls.APP_URL_PREFIX + "/getAttendance"
            DELETE_APPOINTED_LEAD_URL = Urls.APP_URL_PREFIX + "/rejectLead"
            CHECK_LEAD_EXISTS_URL = Urls.APP_URL_PREFIX + "/leadsDataTM"
            VISITED_URL = Urls.APP_URL_PREFIX + "/markVisitedTM"
            EDIT_EXISTING_LEAD_URL = Urls.APP_URL_PREFIX + "/editLeadDetails"
            PLAN_MSG_URL = Urls.APP_URL_PREFIX + "/getPlanMsg"
            ADD_NEW_CUSTOMER_URL = Urls.APP_URL_PREFIX + "/addNewCustomerTM"
            SAVE_PREFERENCES_URL = Urls.APP_URL_PREFIX + "/savePreferences"
            GET_ALL_PROFILES_URL = Urls.APP_URL_PREFIX + "/getAllProfileLists"
            // The four paged list URLs from here on are only bases; execute appends the caller's
            // nextUrl value to each one at request time.
            GET_CONTACTED_PROFILES_URL = "https://partner.leadsapp.example/api/contactedProfiles"
            GET_LIKED_PROFILES_URL = "https://partner.leadsapp.example/api/sortListProfiles"
            GET_LIKED_ME_PROFILES_URL = "https://partner.leadsapp.example/api/interestReceived"
            GET_REJECTED_PROFILES_URL = "https://partner.leadsapp.example/api/rejectedProfiles"
            GET_OTHERS_PROFILES_URL = "https://partner.leadsapp.example/api/premiumPro"
            GET_POINTS_URL = "https://partner.leadsapp.example/api/get_temple_point"
            GET_PENDING_PERSONALIZED_URL = "https://partner.leadsapp.example/api/premium_pending"
            GET_TO_UPDATE_PENDING_PROFILES_LIST_URL = "https://partner.leadsapp.example/api/seeProfilesSentByWhatsappAssistant"
            UPDATE_STATUS_URL = "https://partner.leadsapp.example/api/updatePreMeeting"
            SHARE_PDF_URL = "https://partner.leadsapp.example/api/premiumSms"
            LOGOUT_URL = Urls.APP_URL_PREFIX + "/logout"
            GET_OTHER_PROFILE_MATCHES_URL = "https://partner.leadsapp.example/api/leads/getOtherProfiles"
        }
    }
    /**
     * Sends the request for one code using this instance's header and params and returns Unit;
     * NetworkHelper passes any outcome to callback. The when has no else branch, so a code with no
     * matching branch, such as 0, sends no request, and this method never invokes callback for it.
     */
    fun execute(type: Int, callback: NetworkInterface){
        // Each branch passes a text label, the URL, the two maps and the callback. Branches differ
        // only in label, URL, and whether getRequest or postRequest is used, except the four paged
        // lists, which also extend the URL.
        when(type){

            // Both login steps go out as GET, so params is handed to getRequest. How the values
            // are placed on the request is decided inside NetworkHelper.
            LOGINOTP -> networkHelper.getRequest("Login Otp", LOGIN_OTP_URL, header, params, callback)

            OTPVERIFICATION -> networkHelper.getRequest("OTP Verification", OTP_VERIFICATION_URL, header, params, callback)

            // Adding and listing leads both use POST, while the branches from UPDATELEAD down to
            // ALLTEMPLES all use GET. Switching a branch's method changes which NetworkHelper path
            // encodes params.
            ADDLEAD -> networkHelper.postRequest("Add Lead", ADD_LEAD_URL, header, params, callback)

            GETLEAD -> networkHelper.postRequest("Get Lead", GET_LEAD_URL, header, params, callback)

            // Start of an unbroken run of getRequest branches that ends at ALLTEMPLES.
            UPDATELEAD -> networkHelper.getRequest("Update Lead", UPDATE_LEAD_URL, header, params, callback)

            PENDINGLEAD -> networkHelper.getRequest("Pending Lead", PENDING_LEAD_URL, header, params, callback)

            // Category lookups read the training-prefixed URLs built in init, not the app-prefixed
            // ones.
            ALLCATEGORIES -> networkHelper.getRequest("All Training Categories", ALL_CATEGORIES_URL, header, params, callback)

            CHILDCATEGORY -> networkHelper.getRequest("Child Categories", CHILD_CATEGORY_URL, header, params, callback)

            ASSIGNED -> networkHelper.getRequest("Assigned", ASSIGNED_URL, header, params, callback)

            // Labels such as this one and the trailing-space labels below are just the first
            // string handed to NetworkHelper; the URL argument alone decides the endpoint.
            LEADDATACOUNT -> networkHelper.getRequest("LEADDATACOUNT", LEADDATACOUNT_URL, header, params, callback)

            LEADERBOARD -> networkHelper.getRequest("LEADERBOARD ", LEADERBOARD_URL, header, params, callback)

            SETAPPOINTMENT -> networkHelper.getRequest("SET APPOINTMENT ", SETAPPOINTMENT_URL, header, params, callback)

            // VIEW_CENTERS, NEAR_BY_TEMPLE, PLANSLIST, ALLCASTES and CASTE_MAPPING use fixed full
            // URLs, so they reach the same host whatever the Urls prefixes hold.
            VIEW_CENTERS -> networkHelper.getRequest("VIEW CENTERS", VIEW_CENTERS_URL, header, params, callback)

            NEAR_BY_TEMPLE -> networkHelper.getRequest("NEAR BY TEMPLE", NEAR_BY_TEMPLE_URL, header, params, callback)

            PLANSLIST -> networkHelper.getRequest("PLAN LIST", PLANS_LIST_URL, header, params, callback)

            MYPROFILE -> networkHelper.getRequest("MY PROFILE", MY_PROFILE_URL, header, params, callback)

            IDCARD -> networkHelper.getRequest("ID CARD", ID_CARD_URL, header, params, callback)

            FRESHLEADS -> networkHelper.getRequest("FRESH LEADS", FRESH_LEADS_URL, header, params, callback)

            // Check-in uses GET with the instance's params, so any values the endpoint needs must
            // already be in the map passed to the constructor.
            CHECKIN -> networkHelper.getRequest("CHECK IN", CHECK_IN_URL, header, params, callback)

            ALLCASTES -> networkHelper.getRequest("ALL CASTES", ALL_CASTES_URL, header, params, callback)

            ALLTEMPLES -> networkHelper.getRequest("ALL TEMPLES", ALL_TEMPLES_URL, header, params, callback)

            // From here to the end, every branch uses POST except CASTE_MAPPING and PLAN_MSG.
            DELETEFRESHLEADS -> networkHelper.postRequest("DELETE FRESH LEADS", DELETE_FRESH_LEADS_URL, header, params, callback)

            FILTERMATCHES -> networkHelper.postRequest("FILTER MATCHES", FILTER_MATCHES_URL, header, params, callback)

            GETPDF -> networkHelper.postRequest("GET PDF", GET_PDF_URL, header, params, callback)

            // CASTE_MAPPING keeps GET in the middle of the POST group and uses a fixed URL rather
            // than a prefix.
            CASTE_MAPPING -> networkHelper.getRequest("CASTE MAPPING", CASTE_MAPPING_URL, header, params, callback)

            DELETE_LEAD -> networkHelper.postRequest("DELETE LEAD", DELETE_LEAD_URL, header, params, callback)

            GET_ATTENDENCE -> networkHelper.postRequest("GET ATTENDENCE", GET_ATTENDENCE_URL, header, params, callback)

            DELETE_APPOINTED_LEAD -> networkHelper.postRequest("DELETE APPOINTED LEAD", DELETE_APPOINTED_LEAD_URL, header, params, callback)

            CHECK_LEAD_EXISTS -> networkHelper.postRequest("CHECK LEAD EXISTS", CHECK_LEAD_EXISTS_URL, header, params, callback)

            VISITED -> networkHelper.postRequest("MARK VISITED", VISITED_URL, header, params, callback)

            EDIT_EXISTING_LEAD -> networkHelper.postRequest("EDIT EXISTING LEAD", EDIT_EXISTING_LEAD_URL, header, params, callback)

            // PLAN_MSG is the other GET in this range, built from the app prefix.
            PLAN_MSG -> networkHelper.getRequest("GET PLAN MSG", PLAN_MSG_URL, header, params, callback)

            ADD_NEW_CUSTOMER -> networkHelper.postRequest("ADD NEW CUSTOMER", ADD_NEW_CUSTOMER_URL, header, params, callback)

            SAVE_PREFERENCES -> networkHelper.postRequest("SAVE PREFERENCES", SAVE_PREFERENCES_URL, header, params, callback)

            GET_ALL_PROFILES -> networkHelper.postRequest("GET ALL PROFILES", GET_ALL_PROFILES_URL, header, params, callback)

            // Paged list: the value of params["nextUrl"] is appended to the base URL, and the same
            // params, still holding nextUrl, are also sent as the request parameters. An empty
            // string leaves the base URL unchanged. If the key is absent, Map.get returns null and
            // Kotlin string concatenation appends the text null to the URL, so callers set nextUrl
            // for this code.
            GET_CONTACTED_PROFILES -> networkHelper.postRequest("GET CONTACTED PROFILES", GET_CONTACTED_PROFILES_URL + params["nextUrl"], header, params, callback)

            // Same paging rule as the branch above: the URL is the base plus params["nextUrl"], so
            // nextUrl must be present.
            GET_LIKED_PROFILES -> networkHelper.postRequest("GET LIKED PROFILES", GET_LIKED_PROFILES_URL + params["nextUrl"], header, params, callback)

            // Same paging rule: the received-interest list also appends nextUrl to its fixed base.
            GET_LIKED_ME_PROFILES -> networkHelper.postRequest("GET LIKED ME PROFILES", GET_LIKED_ME_PROFILES_URL + params["nextUrl"], header, params, callback)

            // Last of the four paged lists, with the same requirement that params carry nextUrl.
            GET_REJECTED_PROFILES -> networkHelper.postRequest("GET REJECTED PROFILES", GET_REJECTED_PROFILES_URL + params["nextUrl"], header, params, callback)

            GET_POINTS -> networkHelper.postRequest("GET POINTS", GET_POINTS_URL, header, params, callback)

            // The label differs from the constant name; the URL passed is
            // GET_PENDING_PERSONALIZED_URL, a fixed full URL from init.
            GET_PENDING_PERSONALIZED -> networkHelper.postRequest("GET PENDING PROFILES", GET_PENDING_PERSONALIZED_URL, header, params, callback)

            GET_TO_UPDATE_PENDING_PROFILES_LIST -> networkHelper.postRequest("GET TO UPDATE PENDING PROFILES LIST", GET_TO_UPDATE_PENDING_PROFILES_LIST_URL, header, params, callback)

            UPDATE_STATUS -> networkHelper.postRequest("UPDATE STATUS", UPDATE_STATUS_URL, header, params, callback)

            SHARE_PDF -> networkHelper.postRequest("SHARE PDF", SHARE_PDF_URL, header, params, callback)

            // Logout goes through the same header and params as every other code on this instance;
            // nothing here clears the maps or the URLs afterwards.
            LOGOUT -> networkHelper.postRequest("LOGOUT", LOGOUT_URL, header, params, callback)

            // Code 47 pairs the label GET OTHER PROFILES with GET_OTHER_PROFILE_MATCHES_URL. Code
            // 48 below uses a different URL, so the label alone does not identify the endpoint.
            GET_OTHERS_PROFILE_MATCHES -> networkHelper.postRequest("GET OTHER PROFILES", GET_OTHER_PROFILE_MATCHES_URL, header, params, callback)

            // Code 48 posts to GET_OTHERS_PROFILES_URL, a fixed full URL set in init. Unlike the
            // four paged lists, it adds no nextUrl suffix.
            GET_OTHERS_PROFILES -> networkHelper.postRequest("GET OTHERS PROFILES", GET_OTHERS_PROFILES_URL, header, params, callback)

        }
    }
}

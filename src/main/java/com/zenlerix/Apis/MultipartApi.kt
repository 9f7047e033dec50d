/*
 * Sends one multipart request built from text fields and a file map, choosing the endpoint by an
 * integer type. The constructor fixes the fields and files, so each call to execute sends the same
 * payload. execute passes a label, the chosen URL, both maps and the callback to
 * NetworkHelper.addMultipartFile, and results arrive through that callback.
 */
package com.zenlerix.Apis

import android.content.Context
import com.zenlerix.Helper.NetworkHelper
import com.zenlerix.Helper.Urls
import com.zenlerix.checkin.Interfaces.NetworkInterface
import java.io.File

// Uploads files with optional text fields using the NetworkHelper.

class MultipartApi(
    private val params: HashMap<String, String>,
    private val multiPartFileMap: Map<String, Any>,
    context: Context
) {

    var context: Context = context

    private val networkHelper: NetworkHelper = NetworkHelper()

    companion object {

        // API Types
        const val UPLOAD_PHOTO     = 1
        // The types are plain Ints matched in execute, so any value other than 1 to 4 matches no
        // branch.
        const val ADD_NEW_CUSTOMER = 2
        const val SAVE_FAMILY      = 3
        const val SAVE_PERSONAL    = 4

        // API Urls
        var UPLOAD_PHOTO_URL     = "https://partner.leads-portal.example/api/leads/uploadProfilePic"
            private set
        var ADD_NEW_CUSTOMER_URL = "https://partner.leads-portal.example/api/leads/addNewCustomerTM"
            private set
        var SAVE_FAMILY_URL      = "https://partner.leads-portal.example/api/leads/saveFamily"
            private set
        var SAVE_PERSONAL_URL    = "https://partner.leads-portal.example/api/leads/savePersonal"
            private set

        // This block runs after the property initializers, so the literal URLs are replaced by
        // prefix-based ones before outside code can read them.
        init {
            UPLOAD_PHOTO_URL     = Urls.APP_URL_PREFIX + "/uploadProfilePic"
            ADD_NEW_CUSTOMER_URL = Urls.APP_URL_PREFIX + "/addNewCustomerTM"
            SAVE_FAMILY_URL      = Urls.APP_URL_PREFIX + "/saveFamily"
            SAVE_PERSONAL_URL    = Urls.APP_URL_PREFIX + "/savePersonal"
        }
    }

    // Executes the API call using the selected URL
    fun execute(type: Int, callback: NetworkInterface) {

        // There is no else branch, so an unknown type sends nothing and never calls the callback.
        when (type) {
            UPLOAD_PHOTO     -> {
                // Every branch sends the same maps and differs only in label and URL.
                networkHelper.addMultipartFile("UPLOAD PHOTO", UPLOAD_PHOTO_URL, params, multiPartFileMap, callback)
            }
            ADD_NEW_CUSTOMER -> {
                networkHelper.addMultipartFile("ADD NEW CUSTOMER", ADD_NEW_CUSTOMER_URL, params, multiPartFileMap, callback)
            }
            SAVE_FAMILY -> {
                networkHelper.addMultipartFile("SAVE FAMILY", SAVE_FAMILY_URL, params, multiPartFileMap, callback)
            }
            SAVE_PERSONAL -> {
                networkHelper.addMultipartFile("SAVE PERSONAL", SAVE_PERSONAL_URL, params, multiPartFileMap, callback)
            }
        }
    }
}

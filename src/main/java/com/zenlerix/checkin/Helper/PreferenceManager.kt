/*
 * Keeps app state in one private SharedPreferences file behind typed getters and setters. The
 * state covers launch and approval flags, login credentials and phone number, scores, module
 * progress, profile and check-in data, and strings stored under keys the caller chooses. Every
 * setter puts its values on one shared editor and commits synchronously. Every getter reads the
 * file directly with a fixed default. Fixed keys and caller-chosen keys share one namespace in the
 * file.
 */
package com.zenlerix.checkin.Helper

import android.content.Context
import android.content.SharedPreferences

class PreferenceManager(context: Context) {
    /**
     * All methods read and write this one file, so any two methods given the same key touch the
     * same entry.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("Temple Expansion", Context.MODE_PRIVATE)
    /**
     * This editor is created once and reused by every setter; because each setter commits right
     * after its puts, no edit is left pending for the next call.
     */
    private val spEditor: SharedPreferences.Editor = sharedPreferences.edit()

    fun setFirstTimeLaunch(isFirstTime: Boolean) {
        spEditor.putBoolean("firstLaunch", isFirstTime)
        spEditor.commit()
    }

    /**
     * The default is true, so this reports a first launch until setFirstTimeLaunch(false) has been
     * committed.
     */
    fun FirstLaunch(): Boolean {
        return sharedPreferences.getBoolean("firstLaunch", true)
    }

    val isSavedCredentials: Boolean
        get() = sharedPreferences.getBoolean("credentialssaved", false)

    /**
     * The default is true, so an install that never called saveApproval reads as approved until
     * saveApproval(false) is committed.
     */
    fun isApproved(): Boolean {
        return sharedPreferences.getBoolean("verification", true)
    }

    fun saveApproval(status: Boolean) {
        spEditor.putBoolean("verification", status)
        spEditor.commit()
    }

    /**
     * The string and the saved flag go out in one commit, so isSavedCredentials becomes true
     * together with the stored credentials.
     */
    fun saveLoginCredentials(otpModel: String) {
        spEditor.putString("credentials", otpModel)
        spEditor.putBoolean("credentialssaved", true)
        spEditor.commit()
    }
    /**
     * The same status is written to both credentials and phone_number, and the saved flag is
     * cleared; a null status removes both strings, so loginCredentials and phoneNumber then return
     * null.
     */
    fun logoutCredentials(status: String?) {
        spEditor.putString("credentials", status)
        spEditor.putBoolean("credentialssaved", false)
        spEditor.putString("phone_number",status)
        spEditor.commit()
    }
    val loginCredentials: String?
        get() = sharedPreferences.getString("credentials", null)

    fun savePhoneNo(phoneNumber: String) {
        spEditor.putString("phone_number", phoneNumber)
        spEditor.commit()
    }

    val phoneNumber: String?
        get() = sharedPreferences.getString("phone_number", null)
    fun saveScore(score: String) {
        spEditor.putString("score", score)
        spEditor.commit()
    }

    /**
     * This returns "0" rather than null when nothing was saved, as totalScore, getVideoLocation
     * and getModuleTotalScore also do.
     */
    val score: String?
        get() = sharedPreferences.getString("score", "0")

    fun saveTotalScore(score: String) {
        spEditor.putString("totalscore", score)
        spEditor.commit()
    }

    val totalScore: String?
        get() = sharedPreferences.getString("totalscore", "0")

    /**
     * The name is used directly as the key, so it must not equal a fixed key such as "score" or
     * "checkIn", or it overwrites that entry.
     */
    fun saveVideoLocation(name: String, videoId: String) {
        spEditor.putString(name, videoId)
        spEditor.commit()
    }

    fun getVideoLocation(name: String): String? {
        return sharedPreferences.getString(name, "0")
    }
    fun saveModuleTotalScore(module: String, score: String) {
        spEditor.putString(module, score)
        spEditor.commit()
    }

    fun getModuleTotalScore(module: String): String? {
        return sharedPreferences.getString(module, "0")
    }
    /**
     * The key is the module name with "status" appended, so "intro" is stored as "introstatus";
     * getModuleStatus returns false for an unsaved module and never returns null.
     */
    fun saveModuleStatus(moduleName: String, status: Boolean) {
        spEditor.putBoolean("${moduleName}status", status)
        spEditor.commit()
    }
    fun getModuleStatus(moduleName: String): Boolean? {
        return sharedPreferences.getBoolean("${moduleName}status", false)
    }
    fun saveProfileData(profile: String) {
        spEditor.putString("profileData", profile)
        spEditor.commit()
    }

    val profileData: String?
        get() = sharedPreferences.getString("profileData", null)

    fun saveCheckInData(dateTime: String) {
        spEditor.putString("checkIn", dateTime)
        spEditor.commit()
    }

    val checkInData: String?
        get() = sharedPreferences.getString("checkIn", null)
    fun saveCheckInCount(count: String) {
        spEditor.putString("checkInCount", count)
        spEditor.commit()
    }

    val checkInCount: String?
        get() = sharedPreferences.getString("checkInCount", null)
    /**
     * A null argument throws NullPointerException at the !! before anything is put or committed.
     */
    fun saveDialogShown(dialogShown: Boolean?) {
        spEditor.putBoolean("dialogShown", dialogShown!!)
        spEditor.commit()
    }

    fun getDialogShown(): Boolean? {
        return sharedPreferences.getBoolean("dialogShown", false)
    }
    fun saveIdentityNumber(identity: String) {
        spEditor.putString("identityNumber", identity)
        spEditor.commit()
    }

    fun getIdentityNumber(): String? {
        return sharedPreferences.getString("identityNumber", null)
    }

    fun saveDefaultCallPackage(pack: String?) {
        spEditor.putString("call_app", pack)
        spEditor.commit()
    }

    val callPackage: String?
        get() = sharedPreferences.getString("call_app", null)

    /**
     * saveMyClients, savePendingLeads, saveChatProfile and saveDataList all store a string under
     * the caller's key in the same way. Their getters return null when the key is absent, so any
     * two of them given the same key share one entry.
     */
    fun saveMyClients(key: String, clientList: String?) {
        spEditor.putString(key, clientList)
        spEditor.commit()
    }

    fun getMyClients(key: String): String? {
        return sharedPreferences.getString(key, null)
    }
    fun savePendingLeads(key: String, json: String?) {
        spEditor.putString(key, json)
        spEditor.commit()
    }

    fun getPendingLeads(key: String): String? {
        return sharedPreferences.getString(key, null)
    }
    fun saveChatProfile(key: String, json: String?) {
        spEditor.putString(key, json)
        spEditor.commit()
    }

    fun getChatProfile(key: String): String? {
        return sharedPreferences.getString(key, null)
    }
    fun saveDataList(key: String, json: String?) {
        spEditor.putString(key, json)
        spEditor.commit()
    }

    fun getDataList(key: String): String? {
        return sharedPreferences.getString(key, null)
    }
}

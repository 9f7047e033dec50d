/*
 * Handles a tap on a row's call button by choosing one of three actions in order. If
 * holder.appInstalledOrNot reports com.truecaller, it opens the system uninstall prompt for that
 * package. Otherwise, if the current default dialer matches the non-empty callPackage from the
 * adapter's preferenceManager, it asks the system to make this app the default dialer. Only in the
 * remaining case does it store, log and call the row's family mobile number through the holder.
 */
package com.zenlerix.Adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.telecom.TelecomManager
import android.view.View

import com.zenlerix.Model.ApiChatResponse
import com.zenlerix.checkin.Activity.ChatProfilesActivity

class CallClickListener(private val holder: ChatResponseAdapter.Holder) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        val truecaller = holder.appInstalledOrNot("com.truecaller")
        val telecomManager = holder.adapter.activity.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        val activeDefaultDialer = telecomManager.defaultDialerPackage
        // A null callPackage becomes an empty string, and the non-empty check in the dialer branch
        // keeps an empty dialer name from counting as a match.
        val packageName = holder.adapter.preferenceManager!!.callPackage ?: ""

        if (truecaller) {
            val intent = Intent(Intent.ACTION_DELETE)
            intent.data = Uri.parse("package:com.truecaller")
            (holder.adapter.context as ChatProfilesActivity).startActivity(intent)
        } else if (activeDefaultDialer == packageName && activeDefaultDialer != "") {
            val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
            intent.putExtra(
                TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                holder.adapter.activity.packageName
            )
            holder.adapter.context.startActivity(intent)
        } else {
            try {
                // Any exception, such as a row that is not an ApiChatResponse or one with a null
                // family, is caught and printed, so the tap places no call.
                val chatResponse =
                    holder.adapter.clientList[holder.adapterPosition] as ApiChatResponse
                val family = chatResponse.family!!
                val number = family.mobile.toString()

                // The number is saved under "numberr" before logCallNumber and makeCall run.
                val editor: SharedPreferences.Editor =
                    holder.adapter.sharedPreferences.edit()
                editor.putString("numberr", number)
                editor.apply()

                holder.logCallNumber(number)
                holder.makeCall(number)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }
}

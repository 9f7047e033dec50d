package com.zenlerix.Adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenlerix.Model.Profile
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager

// SKELETON: filled in by the "Client interactions" work.
class ChatResponseAdapter(val context: Context, val activity: Activity, val clientId: Any, val clientName: String?, val clientImage: String?) :
    RecyclerView.Adapter<ChatResponseAdapter.Holder>() {
    var preferenceManager: PreferenceManager? = PreferenceManager(context)
    var clientList = ArrayList<Any>()
    val sharedPreferences: SharedPreferences = context.getSharedPreferences("calls", Context.MODE_PRIVATE)
    var customProgressDialog: CustomProgressDialog? = CustomProgressDialog(context)
    lateinit var dialog: Dialog
    var status = ""
    var shareIds = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(View(context))
    override fun getItemCount(): Int = clientList.size
    override fun onBindViewHolder(holder: Holder, position: Int) {}

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter = this@ChatResponseAdapter
        fun appInstalledOrNot(pkg: String): Boolean = false
        fun abc(number: String) {}
        fun makeCall(number: String) {}
        fun showCommentsDialog(profile: Profile) {}
        fun ShowPopup(position: Int) {}
        fun downLoadImage(tag: String, fileName: String, url: String, dirPath: String) {}
        fun getPdf(profileId: String) {}
        fun updateDialog() {}
        fun updateProfile() {}
    }
}

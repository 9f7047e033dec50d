/*
 * Lists profiles in one of two modes chosen by type, binding every row from a single Profile list.
 * setData diffs the new list against the old one and dispatches only the changes. Each Holder sets
 * its click handlers once in init and reads the clicked row through adapterPosition. The type
 * checks in onBindViewHolder and in the row handler decide which buttons show and whether a row
 * tap opens a screen. A status update opens a dialog, validates it on Save and posts it with the
 * stored login token; the dialog and the chosen status live in adapter fields shared by all rows.
 */
package com.zenlerix.Adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.BaseModel
import com.zenlerix.Model.Profile
import com.zenlerix.Utils.PendingPremDiffCallBack
import com.zenlerix.checkin.Activity.UpdateProfileStatusActivity
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.OtpModel
import com.zenlerix.checkin.R

import kotlinx.android.synthetic.main.item_pending_premium.view.*
import org.jetbrains.anko.toast

/**
 * Type 0 lists the pending premium clients (profilesCount holds each one's pending number) and a
 * row opens UpdateProfileStatusActivity for it. Type 1 lists the profiles sent to the client
 * profileId, and a row updates its status, shares a PDF or dials. activity is taken from the
 * callers but not used.
 */
class PendingPremiumAdapter(val context: Context, activity: Activity, val type: Int, val profileId: Int, val profileName: String, val profileImage: String, val profilesCount: ArrayList<String> = ArrayList()) :
    RecyclerView.Adapter<PendingPremiumAdapter.Holder>() {
    /**
     * Replaced only through setData.
     */
    private val list = ArrayList<Profile>()
    /**
     * Created anew for each update request.
     */
    private var customProgressDialog: CustomProgressDialog? = null
    /**
     * The latest status dialog; the request callback dismisses it on success.
     */
    private lateinit var dialog: Dialog
    /**
     * Status code of the latest menu pick, one of 1, 0, 2 or 3; empty until a status is picked.
     */
    private var status = ""

    fun setData(newList: ArrayList<Profile>) {
        // The diff is calculated while list still holds the old rows; only then is the list
        // replaced.
        val result = DiffUtil.calculateDiff(PendingPremDiffCallBack(list, newList))
        list.clear()
        list.addAll(newList)
        // Dispatching after the swap makes the rows being rebound read the new data.
        result.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_pending_premium, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val profile = list[position]
        if (!profile.photo.isNullOrEmpty())
            Glide.with(context).load("https://media.example/uploads/" + profile.photo).into(holder.itemView.ivProfilePhoto)
        else
            holder.itemView.ivProfilePhoto.setImageResource(R.drawable.profile)
        holder.itemView.tvName.text = profile.name
        // For example, age 30 gives "30 Years, " followed by heightString and working_city,
        // separated by commas.
        holder.itemView.tvDetails.text = "${profile.age} Years, ${profile.heightString}, ${profile.working_city}"
        // profilesCount is matched to rows by position, so it has to follow the list's order; a
        // missing entry shows 0, and type 1 shows no count.
        holder.itemView.tvCount.text = if (type == 0) profilesCount.getOrNull(position) ?: "0" else ""
        // Only type 1 shows the status and share buttons.
        holder.itemView.btnUpdateStatus.visibility = if (type == 1) View.VISIBLE else View.GONE
        holder.itemView.btnSharePdf.visibility = if (type == 1) View.VISIBLE else View.GONE
    }

    /**
     * Returns the bare token, unlike ChatResponseAdapter's token(); updateProfile adds the "Token
     * " prefix, and the intent passes the token bare.
     */
    private fun token() = Gson().fromJson(PreferenceManager(context).loginCredentials, OtpModel::class.java).token

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Only type 0 rows react to a tap; type 1 rows act through their buttons.
            itemView.layout.setOnClickListener {
                if (type == 0) {
                    val profile = list[adapterPosition]
                    val intent = Intent(context, UpdateProfileStatusActivity::class.java)
                    intent.putExtra("pendingProfileId", profile.id.toString())
                    intent.putExtra("pendingProfileName", profile.name)
                    intent.putExtra("pendingProfileImage", profile.photo)
                    intent.putExtra("Token", token())
                    context.startActivity(intent)
                }
            }
            itemView.btnCall.setOnClickListener {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in and places no call; a
                    // failure to start it is only logged.
                    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", list[adapterPosition].mobile, null)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            itemView.btnSharePdf.setOnClickListener {
                val profile = list[adapterPosition]
                // Passes both sides: profileId, profileName and profileImage name the client this
                // list belongs to, and the row's id, name and photo name the profile being shared.
                // A null photo is sent as empty.
                GlobalMethods.showPdfDialog(context, profileId.toString(), profileName, profileImage, profile.id.toString(), profile.name, profile.photo ?: "")
            }
            // The row's Profile is captured when the dialog opens, so Save posts for that profile
            // even if the list changes in the meantime.
            itemView.btnUpdateStatus.setOnClickListener { updateDialog(list[adapterPosition]) }
        }

        /** The status dialog: a status from the menu, a next date, a meeting date for "3", and a comment. */
        private fun updateDialog(profile: Profile) {
            // Cleared so an earlier dialog's pick does not carry over.
            status = ""
            dialog = Dialog(context)
            dialog.setContentView(R.layout.dialog_update_status)
            val etStatus = dialog.findViewById<TextInputEditText>(R.id.etStatus)
            val tiMeetingDate = dialog.findViewById<TextInputLayout>(R.id.tiMeetingDate)
            etStatus.setOnClickListener {
                val popupMenu = PopupMenu(context, etStatus)
                popupMenu.menuInflater.inflate(R.menu.update_status_menu, popupMenu.menu)
                popupMenu.setOnMenuItemClickListener { menuItem ->
                    status = when (menuItem.itemId) {
                        R.id.tvPositive -> "1"
                        R.id.tvNegative -> "0"
                        R.id.tvPending -> "2"
                        else -> "3"
                    }
                    // Only status 3 asks for a meeting date; other picks hide the field again.
                    if (status == "3") {
                        tiMeetingDate.visibility = View.VISIBLE
                    } else {
                        tiMeetingDate.visibility = View.GONE
                    }
                    // The field shows the title while status keeps the code; validation below
                    // checks the title text.
                    etStatus.setText(menuItem.title)
                    true
                }
                popupMenu.show()
            }
            val etNextDate = dialog.findViewById<EditText>(R.id.etNextDate)
            etNextDate.setOnClickListener {
                GlobalMethods.getDateFull(etNextDate, context, false)
            }
            val etMeetingDate = dialog.findViewById<EditText>(R.id.etMeetingDate)
            etMeetingDate.setOnClickListener {
                GlobalMethods.getDateFull(etMeetingDate, context, false)
            }
            dialog.findViewById<Button>(R.id.btnCancelStatus).setOnClickListener(DismissClickListener(dialog))
            dialog.findViewById<Button>(R.id.btnSaveStatus).setOnClickListener {
                val next = dialog.findViewById<TextInputEditText>(R.id.etNextDate).text.toString()
                val meeting = dialog.findViewById<TextInputEditText>(R.id.etMeetingDate).text.toString()
                val comment = dialog.findViewById<EditText>(R.id.etComment).text.toString()
                // Checks run in order, with one toast at a time. The meeting date is required only
                // while its field is visible, that is, after a status 3 pick.
                if (etStatus.text.toString() == "") {
                    context.toast("Select Status")
                } else if (next == "") {
                    context.toast("Select Next Update Date")
                } else if (tiMeetingDate.visibility == View.VISIBLE && meeting == "") {
                    context.toast("Select Next Meeting Date")
                } else if (comment == "") {
                    context.toast("Enter A comment")
                } else {
                    // A meeting date typed before switching away from 3 is dropped, so only status
                    // 3 sends one.
                    var meetingDate = ""
                    if (status == "3") {
                        meetingDate = meeting
                    }
                    updateProfile(profile, next, meetingDate, comment)
                }
            }
            dialog.show()
        }

        private fun updateProfile(profile: Profile, next: String, meeting: String, comment: String) {
            // Offline, the dialog stays open with its input.
            if (!ConnectionDetector.isConnectingToInternet(context)) {
                context.toast(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE)
                return
            }
            customProgressDialog = CustomProgressDialog(context)
            customProgressDialog!!.show()
            val headers = HashMap<String, String>()
            headers["Authorization"] = "Token ${token()}"
            val params = HashMap<String, String>()
            // user_id is the client this list belongs to, and profile_id is the profile being
            // rated.
            params["user_id"] = profileId.toString()
            params["profile_id"] = profile.id.toString()
            params["status"] = status
            params["next_date"] = next
            params["meeting_date"] = meeting
            params["comment"] = comment
            HomeApis(headers, params).execute(HomeApis.UPDATE_STATUS, object : NetworkInterface {
                override fun callback(result: String) {
                    // Dismissed before parsing, so a bad reply still clears the spinner.
                    customProgressDialog!!.dismiss()
                    try {
                        val model = Gson().fromJson(result, BaseModel::class.java)
                        // Only status 1 closes the dialog. Otherwise the server's message is shown
                        // and the dialog stays open for another try.
                        if (model.status == 1) {
                            context.toast("Status Updated!!")
                            dialog.dismiss()
                        } else {
                            context.toast(model.message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }
}

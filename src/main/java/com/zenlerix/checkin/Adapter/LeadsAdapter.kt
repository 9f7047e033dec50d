/*
 * Shows sales leads in a RecyclerView and lets the user follow up, book an appointment, reject or
 * call each lead from its row. Holder.bind fills a row and wires its buttons. The follow-up button
 * opens a dialog whose Save button calls updateLeads or setAppointment, and the reject button
 * calls deleteLeads. Each of these posts through HomeApis with the token as an Authorization
 * header and reports back to a NetworkInterface callback. Because Holder is an inner class, every
 * holder shares the adapter's selectedPosition, which a click records and a callback later passes
 * to the abstract onItemClick.
 */
package com.zenlerix.checkin.Adapter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.zenlerix.Apis.HomeApis
import com.zenlerix.Utils.PendingLeadDiffCallBack
import com.zenlerix.checkin.Activity.BottomNavigationActivity
import com.zenlerix.checkin.Helper.CommonFunctions
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.Interfaces.NetworkInterface
import com.zenlerix.checkin.Model.LeadTable
import com.zenlerix.checkin.Model.TableLeads
import com.zenlerix.checkin.R

import kotlinx.android.synthetic.main.comment_textview.view.*
import kotlinx.android.synthetic.main.item_leads.view.*
import kotlinx.android.synthetic.main.lead_dialog.*

abstract class LeadsAdapter(
    private var context: Context,
    private var token:String ) : RecyclerView.Adapter<LeadsAdapter.Holder>() {
    // Backing list for the rows; its contents are replaced only by setData, so row positions index
    // into it directly.
    private val leads = ArrayList<TableLeads>()
    // Adapter-wide rather than per holder, so the most recent add or reject click decides which
    // position a later response reports.
    private  var selectedPosition : Int? = null
    // Written together with selectedView and selectedPosition when a row's reject button is
    // clicked.
    private  var selectedLead : TableLeads? = null
    private var selectedView : View? = null

    // Passing false for attachToRoot leaves attaching the row to the RecyclerView, while the
    // parent still supplies layout params.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout =
            LayoutInflater.from(context).inflate(R.layout.item_leads, parent, false)
        return Holder(layout)
    }

    override fun getItemCount(): Int {
        return leads.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val updateData = leads[position]
        holder.bind(updateData, position)
    }
    // The diff must be computed before leads is cleared, because the callback compares against
    // leads itself; clearing first would diff against an empty list and report every row as
    // inserted.
    fun setData(list:ArrayList<TableLeads>){
        val leadDiffResult = DiffUtil.calculateDiff(PendingLeadDiffCallBack(leads,list))
        leads.clear()
        leads.addAll(list)
        // Dispatched after the list holds the new data, so rebinding rows read the new items.
        leadDiffResult.dispatchUpdatesTo(this)
    }
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Handles the follow-up update response. Only status "1" acts, by recreating the hosting
         * BottomNavigationActivity so the screen is rebuilt. Any other status is ignored silently,
         * and a null parse result is skipped.
         */
        private val callBackUpdateLeads = object : NetworkInterface {
            override fun callback(result: String) {
                try {
                    val leadTable = Gson().fromJson(result, LeadTable::class.java)
                    if (leadTable != null){
                        if (leadTable.status == "1"){
                            (context as BottomNavigationActivity).recreate()
                        }

                    }
                }catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Handles the appointment response. It toasts the server's message and then calls
         * onItemClick for any non-null parse, whatever the status, as long as a position was
         * recorded.
         */
        private val callBackSetAppointment = object : NetworkInterface {
            override fun callback(result: String) {
                try {
                    val leadTable = Gson().fromJson(result, LeadTable::class.java)
                    if (leadTable != null){
                        Toast.makeText(context,leadTable.message,Toast.LENGTH_SHORT).show()
                        if (selectedPosition!= null) {
                            onItemClick(selectedPosition!!)
                        }
                    }
                }catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Handles the reject response by checking save_status rather than status. Only "Y" toasts
         * and reports the recorded position; other values do nothing.
         */
        private val callBackDeleteLeads = object : NetworkInterface {
            override fun callback(result: String) {
                try {
                    val leadTable = Gson().fromJson(result, LeadTable::class.java)
                    if (leadTable != null){
                        if (leadTable.save_status == "Y"){
                            Toast.makeText(context,"Lead Removed Successfully",Toast.LENGTH_SHORT).show()
                            onItemClick(selectedPosition!!)
                        }
                    }
                }catch (e: Exception) {
                    // Malformed JSON from Gson ends up here and is only printed, so the user sees
                    // no message.
                    e.printStackTrace()
                }
            }
        }

        /**
         * Rows are recycled, so every view touched here is reset for the new lead, and the click
         * listeners capture this lead and pos. pos 0 shows as "1. " before the name.
         */
        fun bind(lead: TableLeads, pos: Int) {
            try {
                itemView.tvDateFollow.text = lead.follow_call_date
                itemView.tvTempleLeadName.text = "${pos + 1}. " + lead.name
                itemView.tvContactName.text = lead.assign_by_name
                itemView.tvMobile.text = lead.mobile
                // Clears comment views left by the lead this recycled row showed before.
                itemView.llComment.removeAllViews()
                itemView.tvOnlineScore.text = lead.online_score
                itemView.tvOfflineScore.text = lead.offline_score
                // The scores are added as numbers. For example, "4.5" and "3" show "7.5". A blank
                // or non-numeric score counts as 0.
                itemView.tvOverallScore.text =
                    ((lead.online_score.toDoubleOrNull() ?: 0.0) + (lead.offline_score.toDoubleOrNull() ?: 0.0)).toString()
                // Both the empty and the missing visit date hide the badge, and the tint is reset
                // to white so a recycled row keeps no green.
                if (lead.visited_on != null && lead.visited_on != "") {
                    itemView.tvVisited.text = lead.visited_on
                    itemView.llVisited.background.setTint(context.resources.getColor(R.color.lightgreen))
                    itemView.llVisited.visibility = View.VISIBLE
                } else {
                    itemView.llVisited.background.setTint(context.resources.getColor(R.color.white))
                    itemView.llVisited.visibility = View.GONE
                }
                // Comments are stored as one string separated by "--"; newest ends up on top
                if (lead.comments != null && lead.comments != "") {
                    // Each piece is inserted at index 0, so "a--b--c" is listed top to bottom as
                    // c, b, a, each prefixed with an arrow.
                    lead.comments.split("--").forEachIndexed { index, element ->
                        val inflater = LayoutInflater.from(context)
                        val commentLayout =
                            inflater.inflate(
                                R.layout.comment_textview,
                                itemView.layoutParent,
                                false
                            )
                        val txtComment = commentLayout.tvComment
                        txtComment.text = "\u27a1\ufe0e $element"
                        if (index < lead.comments.split("--").size) {
                            itemView.llComment.addView(commentLayout, 0)
                        }
                    }

                }
                itemView.tvCreateAt.text = lead.created_at

                // lead.state is kept on the model item and toggles 0 to 1 (show comments, up
                // arrow) and 1 to 0 (hide, down arrow). Any other value hides the list without
                // changing state.
                itemView.tvCommentSection.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (lead.state == 0) {
                            itemView.llComment.visibility = View.VISIBLE
                            lead.state = 1
                            itemView.tvCommentSection.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0,
                                R.drawable.ic_up, 0
                            )

                        } else if (lead.state == 1) {
                            itemView.llComment.visibility = View.GONE
                            lead.state = 0
                            itemView.tvCommentSection.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0,
                                R.drawable.ic_down, 0
                            )

                        } else {

                            itemView.llComment.visibility = View.GONE
                        }
                    }
                })

                // Records the row position before opening the dialog, because the appointment
                // callback reports selectedPosition rather than a value passed through the
                // request.
                itemView.btnAddNext.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        selectedPosition = pos
                        showDialog(lead.follow_call_date, lead.id)
                    }
                })

                // Sends the reject request at once with no confirmation step, after recording the
                // lead, clicked view and position.
                itemView.tvRejectLead.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        selectedLead = lead
                        selectedView = v
                        selectedPosition = pos
                            deleteLeads(lead.id)
                    }
                })

                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                itemView.btnCallLead.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val callIntent: Intent = Uri.fromParts("tel", lead.mobile, null).let { number ->
                            Intent(Intent.ACTION_DIAL, number)
                        }
                        context.startActivity(callIntent)
                    }
                })
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
        /**
         * Builds the follow-up dialog. llLabel starts as the choice screen, and each choice hides
         * it and reveals llNewEntry in a different form. Save then routes by what is visible and
         * filled.
         */
        fun showDialog(date: String, leadId: String) {
            val dialog = Dialog(context, R.style.ThemeOverlay_AppCompat_Dialog_Alert)
            dialog.setContentView(R.layout.lead_dialog)
            dialog.findViewById<TextView>(R.id.tvFollowDate).text = date
            // The "not picked" path: it hides the comment inputs and presets the comment to "Not
            // Picked", so Save then needs only a follow-up date.
            dialog.cancelBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.llLabel.visibility = View.GONE
                    dialog.llNewEntry.visibility = View.VISIBLE
                    dialog.tvDialogComment.visibility = View.GONE
                    dialog.etDialogComment.visibility = View.GONE
                    dialog.etDialogComment.setText("Not Picked")
                }
            })
            // Plain follow-up path: shows the entry form with the comment field but leaves the
            // interest level hidden, which steers Save to updateLeads.
            dialog.okBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.llLabel.visibility = View.GONE
                    dialog.llNewEntry.visibility = View.VISIBLE
                }
            })

            // Passes the follow-up field to CommonFunctions.getDateFull to be filled; no typed
            // input is read here.
            dialog.etDialogFollowUp.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    CommonFunctions.getDateFull(dialog.etDialogFollowUp, context)
                }
            })
            // Appointment path: also reveals the interest level field, which is what makes Save
            // call setAppointment.
            dialog.tvAppoint.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.llLabel.visibility = View.GONE
                    dialog.llNewEntry.visibility = View.VISIBLE
                    dialog.etInterestLevel.visibility = View.VISIBLE
                    dialog.tvInterestLevel.visibility = View.VISIBLE
                }
            })
            dialog.etInterestLevel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var popupMenu =
                        PopupMenu(context, dialog.etInterestLevel)
                    popupMenu.menuInflater.inflate(
                        R.menu.menu_interest_level,
                        popupMenu.menu
                    )
                    // The chosen menu item's title becomes the interest level text sent as the
                    // "speed" parameter.
                    popupMenu.setOnMenuItemClickListener { menuItem ->
                        val value = menuItem.title
                        dialog.etInterestLevel.setText(value)
                        true
                    }
                    popupMenu.show()
                }
            })
            dialog.btnSave.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Appointment branch: it needs interest level, comment and date all filled.
                    if (dialog.etInterestLevel.text.isNotEmpty()) {
                        if (dialog.etDialogComment.text.toString() != "" && dialog.etDialogFollowUp.text.toString() != "") {
                            setAppointment(dialog.etDialogComment.text.toString(),dialog.etDialogFollowUp.text.toString(),leadId,dialog.etInterestLevel.text.toString())
                            dialog.dismiss()
                            return
                        }
                    }
                    // Update branch: it needs the interest field hidden. After choosing the
                    // appointment path with no interest level picked, the field is visible, so
                    // this fails and the toast shows.
                    if (dialog.etInterestLevel.visibility == View.GONE && dialog.etDialogComment.text.toString() != "" && dialog.etDialogFollowUp.text.toString() != "") {
                        updateLeads(dialog.etDialogComment.text.toString(),dialog.etDialogFollowUp.text.toString(),leadId)
                        dialog.dismiss()
                        return
                    }
                    // Reached when neither branch fires. For example, with interest "Hot" chosen
                    // but the comment empty, the first branch fails and the visible interest field
                    // also fails the second.
                    Toast.makeText(context,"Fill All Details",Toast.LENGTH_SHORT).show()
                }
            })
            dialog.show()
        }
        /**
         * Offline, only a toast is shown and no request is built. Online, it posts followup_date,
         * id and comments under UPDATELEAD, and callBackUpdateLeads handles the reply.
         */
        internal fun updateLeads(
            comment: String,
            followUp: String,
            leadId: String
        ) {
            try {
                if (ConnectionDetector.isConnectingToInternet(context)) {
                    val headers: MutableMap<String, String> =
                        HashMap()
                    // The server expects the form "Token <token>"; the same header is built in all
                    // three request methods.
                    headers["Authorization"] = "Token $token"

                    val params: MutableMap<String, String> =
                        HashMap()
                    params["followup_date"] = followUp
                    params["id"] = leadId
                    params["comments"] = comment

                    val homeApis = HomeApis(headers, params)

                    // Logs the full parameter map, including the comment text.
                    CommonFunctions.logData(
                        "Params",
                        params.toString()
                    )

                    // API code for updating a lead
                    homeApis.execute(
                        HomeApis.UPDATELEAD, callBackUpdateLeads
                    )

                } else {

                    Toast.makeText(
                        context,
                        StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Sends the same dialog values as updateLeads under different keys: the follow-up date
         * becomes appoint_date, the id becomes lead_id, and the interest level becomes speed. The
         * request posts to SETAPPOINTMENT.
         */
        internal fun setAppointment(
            comment: String,
            followUp: String,
            leadId: String,
            interestLevel: String
        ) {
            try {
                if (ConnectionDetector.isConnectingToInternet(context)) {
                    val headers: MutableMap<String, String> =
                        HashMap()
                    headers["Authorization"] = "Token $token"

                    val params: MutableMap<String, String> =
                        HashMap()
                    params["lead_id"] = leadId
                    params["appoint_date"] = followUp
                    params["comments"] = comment
                    params["speed"] = interestLevel

                    val homeApis = HomeApis(headers, params)

                    CommonFunctions.logData(
                        "Params",
                        params.toString()
                    )

                    // API code for setting an appointment
                    homeApis.execute(
                        HomeApis.SETAPPOINTMENT, callBackSetAppointment
                    )

                } else {

                    Toast.makeText(
                        context,
                        StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Sends only the lead id to DELETE_APPOINTED_LEAD; callBackDeleteLeads later reads
         * selectedPosition, which the reject click sets just before this call.
         */
        internal fun deleteLeads(leadId:String) {
            try {
                if (ConnectionDetector.isConnectingToInternet(context)) {
                    val headers: MutableMap<String, String> =
                        HashMap()
                    headers["Authorization"] = "Token $token"

                    val params: MutableMap<String, String> =
                        HashMap()
                    params["id"] = leadId

                    val homeApis = HomeApis(headers, params)

                    CommonFunctions.logData(
                        "Params",
                        params.toString()
                    )

                    // API code for rejecting a lead
                    homeApis.execute(
                        HomeApis.DELETE_APPOINTED_LEAD, callBackDeleteLeads
                    )

                } else {

                    Toast.makeText(
                        context,
                        StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    // Supplied by the subclass; the adapter calls it with the stored row position after an
    // appointment response and after a successful reject.
    abstract fun onItemClick(position: Int)
}

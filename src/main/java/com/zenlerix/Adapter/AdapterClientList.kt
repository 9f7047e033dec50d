/*
 * Shows a list of client records in a RecyclerView. Each row gets photo, name, age, height,
 * education, a count, status, income and city, plus buttons that open the filter, chat, dialer and
 * profile screens. Callers push a new list through setData, which diffs it against the held list
 * and sends row changes to RecyclerView. onBindViewHolder then reads the stored record at each
 * position and passes its fields to the Holder's setters. Most click listeners are attached once
 * per Holder and look up their record through adapterPosition at click time, so they follow
 * whatever data the row was last bound to.
 */
package com.zenlerix.Adapter

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.Profile
import com.zenlerix.Model.TableFilter
import com.zenlerix.Model.TableMatchData
import com.zenlerix.Utils.MyClientDiffCallBack
import com.zenlerix.checkin.Activity.ChatProfilesActivity
import com.zenlerix.checkin.Activity.ClientProfileActivity
import com.zenlerix.checkin.Activity.FilterActivity
import com.zenlerix.checkin.Helper.ConnectionDetector
import com.zenlerix.checkin.Helper.CustomProgressDialog
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_client_list.view.*
import org.jetbrains.anko.toast

/**
 * Abstract, so a concrete subclass must supply placePickerRequest and updateAdapter; share is kept
 * as a public property for callers.
 */
abstract class AdapterClientList(val context: Context, val activity: Activity, var share: ArrayList<Int>) : RecyclerView.Adapter<AdapterClientList.Holder>() {
    /**
     * The adapter owns this list, and only setData replaces its contents. Every position used by
     * binding and by the click listeners indexes into it.
     */
    private val clientList = ArrayList<TableMatchData>()
    var preferenceManager: PreferenceManager? = null
    var checkStatus: String? = null
    /**
     * Built once in init with the adapter's context and kept for the adapter's lifetime.
     */
    var dialogHomeAppointment: Dialog?
    var customProgressDialog: CustomProgressDialog? = null
    var currentClientPhone: String? = null
    var gson = Gson()
    var profileList: ArrayList<Profile>? = ArrayList()
    var likes: ArrayList<Int>? = ArrayList()
    var homeAddress: String = ""
    var noProfileList: ArrayList<Profile>? = ArrayList()
    var visit = 0

    init {
        dialogHomeAppointment = Dialog(context)
    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches it itself;
     * preferenceManager is rebuilt on every call, so it holds the instance from the latest row
     * creation.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterClientList.Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_client_list, parent, false)
        preferenceManager = PreferenceManager(context)

        return Holder(view)
    }

    /**
     * Logs the size on each call, and RecyclerView calls this often during layout and diff
     * dispatch.
     */
    override fun getItemCount(): Int {
        GlobalMethods.AppLogger(clientList.size.toString())
        return clientList.size
    }

    /**
     * The diff is calculated while clientList still holds the old rows, so the callback compares
     * old against new. dispatchUpdatesTo comes after the swap, so getItemCount already reports the
     * new size when RecyclerView applies the inserts, removals and moves.
     */
    fun setData(list: ArrayList<TableMatchData>) {
        val diffUtil = MyClientDiffCallBack(clientList, list)
        val result = DiffUtil.calculateDiff(diffUtil)
        clientList.clear()
        clientList.addAll(list)
        result.dispatchUpdatesTo(this)
    }

    /**
     * Turns one record into row text through the Holder setters; fields that need parsing are
     * checked or converted here before the call.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        customProgressDialog = CustomProgressDialog(context)
        val profile = clientList[position]
        Log.d("List", clientList[position].toString())
        holder.setProfilePic(profile)
        holder.setName(profile.name ?: "")

        // Age is set only when a birth date is present and not blank. Blank text never reaches
        // getAge; the row's age is then cleared, as a recycled row may show another client's.
        if (profile.birth_date != null && !profile.birth_date.isNullOrBlank()) {
            holder.setAge(GlobalMethods.getAge(profile.birth_date!!).toInt())
        } else {
            holder.itemView.tvAge.text = ""
        }

        // Height text must be integer text here. Blank values are skipped before toInt, and the
        // row's height is cleared.
        if (profile.height != null && !profile.height.isNullOrBlank()) {
            holder.setHeight(profile.height?.toInt())
        } else {
            holder.itemView.tvHeight.text = ""
        }

        holder.setDegree(profile.degree)
        // A null count passes through as null and the row shows 0. A present value is parsed here,
        // outside the setter's try block, so it must be integer text.
        holder.setUnSeenCount(profile.contacted_count?.toInt())
        // Sets the reject button's listener on every bind, replacing the one from the row's
        // previous record.
        holder.bind(clientList[position], position)
        holder.setAstrologyManglik(profile.manglik, profile.marital_status)
        holder.setIncomeOccupation(profile.monthly_income, profile.occupation)
        // Overwritten on every bind, so it holds the phone_number of whichever row was bound most
        // recently, not of a chosen row.
        currentClientPhone = profile.phone_number
        holder.setCurrentCity(profile.working_city)

        // Only the last row gets the wider bottom margin; with 5 clients, position 4 is the one
        // that calls setMargin.
        if (position == itemCount - 1) {
            holder.setMargin()
        }
    }

    /**
     * Declared without arguments; the subclass decides what the request does.
     */
    abstract fun placePickerRequest()
    /**
     * Inner so that its listeners and setters can read clientList and the adapter's context
     * directly.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Both answers in the dialog only show a toast and dismiss; neither changes clientList or
        // calls updateAdapter.
        fun bind(profile: TableMatchData, pos: Int) {
            itemView.btnRejectClient.setOnClickListener {
                try {

                    // Build the alert dialog
                    val dialogBuilder = AlertDialog.Builder(context)
                        .setPositiveButton("Yes") { dialogInterface: DialogInterface, which: Int ->
                            context.toast("Feature Coming Soon")
                            dialogInterface.dismiss()
                        }.setNegativeButton("No") { dialogInterface: DialogInterface, which: Int ->
                            context.toast("Feature Coming Soon")
                            dialogInterface.dismiss()
                        }
                        .setCancelable(true)
                        .setTitle("Client Married?")
                        .setMessage("Is the client already married?")
                    // Show the dialog
                    dialogBuilder.show()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }


        // Null shows NA, but an empty string is written as is and leaves the field blank.
        fun setDegree(degree: String?) {
            try {
                if (degree != null) {
                    itemView.tvEducation.text = degree
                } else {
                    itemView.tvEducation.text = "NA"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Writes the same view as setCurrentCity but shows the text unsplit; null shows NA.
        fun setLocation(location: String?) {
            try {
                if (location != null) {
                    itemView.tvCurrentCity.text = location
                } else {
                    itemView.tvCurrentCity.text = "NA"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Runs once per Holder, so the listeners are not rebuilt on rebind and must read the
        // current record through adapterPosition.
        init {
            itemView.btnFindMatches.setOnClickListener {
                val selectedProfile = clientList[adapterPosition]

                val selectedProfileFilter = TableFilter()
                selectedProfileFilter.gender = selectedProfile.gender
                // A missing birth_date or height leaves that filter blank.
                selectedProfileFilter.age = GlobalMethods.getAge(selectedProfile.birth_date ?: "")
                selectedProfileFilter.manglik = selectedProfile.manglik
                selectedProfileFilter.marital_status = selectedProfile.marital_status
                selectedProfileFilter.food_choice = selectedProfile.food_choice
                // toIntOrNull turns non-numeric height text into null here instead of throwing;
                // inchesToFeet receives that null.
                selectedProfileFilter.height_feet = GlobalMethods.inchesToFeet(selectedProfile.height?.toIntOrNull())
                selectedProfileFilter.height = selectedProfile.height ?: ""
                selectedProfileFilter.income = selectedProfile.monthly_income
                selectedProfileFilter.caste = (selectedProfile.caste)

                val intent = Intent(
                    context,
                    FilterActivity::class.java
                )
                // The whole filter is serialized with Gson so it fits in one string extra under
                // filterClient.
                intent.putExtra(
                    "filterClient",
                    Gson().toJson(selectedProfileFilter)
                )
                context.startActivity(intent)
            }
            itemView.btnInteraction.setOnClickListener {
                // The button stays disabled for 1000 ms after a tap, so a quick double tap cannot
                // open two chat screens; Handler() posts on the looper of the click thread.
                itemView.btnInteraction.isEnabled = false
                Handler().postDelayed({ itemView.btnInteraction.isEnabled = true }, 1000)
                val intent = Intent(
                    context,
                    ChatProfilesActivity::class.java
                )
                intent.putExtra("clientId", clientList[adapterPosition].id)
                intent.putExtra("clientName", clientList[adapterPosition].name)
                intent.putExtra("clientImage", clientList[adapterPosition].photo)
                intent.putExtra("clientPhone", clientList[adapterPosition].mobile)
                // Invisible clients, clients who paid over 10000 and premium plans are personalized
                if (clientList[adapterPosition].is_invisible != null) {
                    if (clientList[adapterPosition].is_invisible!!.toInt() == 1) {
                        intent.putExtra("is_personalized", true)
                    } else {
                        // When the client is not invisible, the checks run in order. An
                        // amount_collected that parses above 10000 gives true; otherwise a
                        // plan_name containing Premium, matched case-sensitively, decides; a null
                        // plan gives false. Example: is_invisible 0, amount 5000 and plan Premium
                        // Gold give true; the same with a null plan gives false.
                        if (clientList[adapterPosition].amount_collected != null) {
                            if (clientList[adapterPosition].amount_collected!!.toInt() > 10000) {
                                intent.putExtra("is_personalized", true)
                            } else {
                                if (clientList[adapterPosition].plan_name != null) {
                                    intent.putExtra(
                                        "is_personalized",
                                        clientList[adapterPosition].plan_name!!.contains("Premium")
                                    )
                                } else {
                                    intent.putExtra("is_personalized", false)
                                }
                            }
                        } else {
                            if (clientList[adapterPosition].plan_name != null) {
                                intent.putExtra(
                                    "is_personalized",
                                    clientList[adapterPosition].plan_name!!.contains("Premium")
                                )
                            } else {
                                intent.putExtra("is_personalized", false)
                            }
                        }

                    }
                } else {
                    // With is_invisible null, the same amount-then-plan checks apply, so null is
                    // treated like any value other than 1.
                    if (clientList[adapterPosition].amount_collected != null) {
                        if (clientList[adapterPosition].amount_collected!!.toInt() > 10000) {
                            intent.putExtra("is_personalized", true)
                        } else {
                            if (clientList[adapterPosition].plan_name != null) {
                                intent.putExtra(
                                    "is_personalized",
                                    clientList[adapterPosition].plan_name!!.contains("Premium")
                                )
                            } else {
                                intent.putExtra("is_personalized", false)
                            }
                        }
                    } else {
                        if (clientList[adapterPosition].plan_name != null) {
                            intent.putExtra(
                                "is_personalized",
                                clientList[adapterPosition].plan_name!!.contains("Premium")
                            )
                        } else {
                            intent.putExtra("is_personalized", false)
                        }
                    }
                }

                // The four counts are passed exactly as stored on the record, without parsing.
                intent.putExtra("contacted", clientList[adapterPosition].contacted_count)
                intent.putExtra("shortlist", clientList[adapterPosition].shortlist_count)
                intent.putExtra("shorted", clientList[adapterPosition].shown_interest_count)
                intent.putExtra("rejected", clientList[adapterPosition].reject_count)
                context.startActivity(intent)
            }
            itemView.btnCallMatches.setOnClickListener {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call. The catch covers a device with no activity to handle it.
                    val intent: Intent = Intent(
                        Intent.ACTION_DIAL,
                        Uri.fromParts("tel", clientList[adapterPosition].mobile, null)
                    );
                    context.startActivity(intent);
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The profile screen opens only when a connection is detected. The whole record goes
            // along as Gson JSON under showDetails.
            itemView.layout.setOnClickListener {
                if (ConnectionDetector.isConnectingToInternet(context)) {
                    val intent = Intent(
                        context,
                        ClientProfileActivity::class.java
                    )
                    val gson = Gson()
                    intent.putExtra("showDetails", gson.toJson(clientList[adapterPosition]))
                    context.startActivity(intent)
                } else
                    context.toast("Check your internet connection")
            }

        }

        fun setProfilePic(profile: TableMatchData?) {
            try {
                // The photo value is appended to the upload base path as a file name. A null or
                // empty value shows the bundled placeholder instead, once a load still running
                // for the row's earlier client is cleared.
                if (profile!!.photo != null && profile.photo!!.isNotEmpty()) {
                    // Loading into the view through Glide replaces any request still pending for
                    // that view.
                    Glide.with(context)
                        .load("https://storage.example/uploads/" + profile.photo)
                        .into(itemView.ivProfilePhoto)
                } else {
                    Glide.with(context).clear(itemView.ivProfilePhoto)
                    itemView.ivProfilePhoto.setImageResource(R.drawable.profile)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // A null, zero or negative count all show 0, so the row never shows a negative number.
        fun setUnSeenCount(count: Int?) {
            try {
                if (count != null && count > 0) {
                    itemView.tvCount.text = count.toString()
                } else
                    itemView.tvCount.text = "0"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A null name makes the non-null assertion throw; the catch prints it and leaves the
        // previous text. onBindViewHolder passes an empty string for null instead, so that case
        // shows NA.
        fun setName(name: String?) {
            try {
                if (name!!.isNotEmpty()) {
                    itemView.tvName.text = name
                } else {
                    itemView.tvName.text = "NA"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A null count is written as the text null, since toString on a null Int? returns that
        // word.
        fun setSharedCount(count: Int?) {
            try {
                itemView.tvShareCount.text = count.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // An age of 28 gives Bachelor, 28 Years. A null age is written as null inside the same
        // text; the catch only runs if setting the text throws.
        fun setAge(age: Int?) {
            try {
                itemView.tvAge.text = "Bachelor, " + age + " Years"
            } catch (e: Exception) {
                itemView.tvAge.text = "Bachelor"
            }
        }

        // A null height makes the assertion throw, and the row falls back to NA; otherwise the
        // text is whatever inchesToFeet returns, turned into a string.
        fun setHeight(height: Int?) {
            try {
                itemView.tvHeight.text = GlobalMethods.inchesToFeet(height!!).toString()
            } catch (e: Exception) {
                itemView.tvHeight.text = "NA"
            }
        }

        // Marital status comes first, then manglik; either one that is null appears as the word
        // null in the text.
        fun setAstrologyManglik(manglik: String?, maritalstatus: String?) {
            try {
                itemView.tvAstrologyManglik.text =
                    "$maritalstatus, $manglik"
            } catch (e: Exception) {
                itemView.tvAstrologyManglik.text = "NA"
            }
        }

        // The income is followed by LPA and then the occupation, for example 12 LPA, Engineer.
        fun setIncomeOccupation(yearlyIncomeString: String?, occupationString: String) {
            try {
                itemView.tvIncomeOccupation.text =
                    "$yearlyIncomeString LPA, $occupationString"
            } catch (e: Exception) {
                itemView.tvIncomeOccupation.text = "NA"
            }
        }

        // Keeps only the text before the first comma and space. Pune, Maharashtra, India shows
        // Pune; text without that separator is shown whole; null throws on the assertion and shows
        // NA.
        fun setCurrentCity(current_city: String?) {
            try {
                val nameSeparatorIndex = current_city!!.indexOf(", ")
                if (nameSeparatorIndex != -1) {
                    itemView.tvCurrentCity.text = current_city.substring(0, nameSeparatorIndex)
                } else {
                    itemView.tvCurrentCity.text = current_city
                }
            } catch (e: Exception) {
                itemView.tvCurrentCity.text = "NA"
            }
        }

        // Builds LinearLayout params from the row's current width and height, then sets 10-unit
        // side and top margins and a 50-unit bottom margin from dimension resources.
        fun setMargin() {
            val layoutParams: ViewGroup.LayoutParams = itemView.getLayoutParams()
            val params: LinearLayout.LayoutParams =
                LinearLayout.LayoutParams(layoutParams)
            params.setMargins(
                context.resources.getDimension(R.dimen.margin_10).toInt(),
                context.resources.getDimension(R.dimen.margin_10).toInt(),
                context.resources.getDimension(R.dimen.margin_10).toInt(),
                context.resources.getDimension(R.dimen.margin_50).toInt()
            )
            itemView.setLayoutParams(params)
        }
    }


    /**
     * Left abstract with a position argument; the subclass defines what updating that position
     * means.
     */
    abstract fun updateAdapter(pos: Int)

}

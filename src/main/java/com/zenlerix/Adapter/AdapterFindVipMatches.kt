/*
 * Binds a list of match profiles into RecyclerView rows inflated from item_find_match, filling the
 * photo, name, age and height, income and other text fields through the Holder setters, which show
 * "NA" or a placeholder image where a value fails. A long-press toggles a profile's is_selected
 * flag and its place in listOfSelected, shows or hides the tick, and passes the selection to the
 * subclass's shareAll while it holds at least one profile. A plain tap opens ClientProfileActivity
 * with the profile sent as JSON. Selection state is kept on the TableMatchData objects themselves,
 * so each bind reads it again to set the tick on reused rows.
 */
package com.zenlerix.Adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.TableMatchData
import com.zenlerix.checkin.Activity.ClientProfileActivity
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_find_match.view.*
import org.jetbrains.anko.toast
import org.json.JSONObject

/**
 * Subclasses must supply shareAll, which is the adapter's only way of reporting the long-press
 * selection outward.
 */
abstract class AdapterFindVipMatches(val context: Context, private val matchList: ArrayList<TableMatchData>) : RecyclerView.Adapter<AdapterFindVipMatches.Holder>() {

    var onBind: Boolean = false
    var preferenceManager : PreferenceManager? = null
    var gson: Gson = Gson()
    var clientNumber = ""
    /**
     * Holds the same TableMatchData instances as matchList, in the order they were long-pressed;
     * removal relies on TableMatchData equality.
     */
    var listOfSelected: ArrayList<TableMatchData>? = ArrayList<TableMatchData>()
    lateinit var ivShortList: ImageView

    /**
     * Receives the live listOfSelected, not a copy, after each long-press that leaves it
     * non-empty.
     */
    abstract fun shareAll(selection:ArrayList<TableMatchData>)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_find_match,parent,false))
    }

    override fun getItemCount(): Int {
        return matchList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val profile = matchList[position]
        holder.setIsRecyclable(true)
        onBind = true

        holder.setProfilePic("${profile?.photo}")
        // The first carousel image, when present, replaces the main photo
        try {
            val json = JSONObject(profile.carousel)
            // A carousel that is null, not a JSON object or without the key "1" throws here, and
            // the main photo stays.
            if (json.get("1").toString() != ""){
                holder.setProfilePic(json.get("1").toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        holder.setName(profile?.name)
        // A missing birth date or height is passed on as null, and setAgeHeight shows "NA".
        holder.setAgeHeight(GlobalMethods.getAge(profile?.birth_date ?: "").toIntOrNull(),profile?.height?.toIntOrNull())
        holder.setIncome(profile?.monthly_income)
        holder.setCaste(profile?.caste)
        holder.setMaritalStatus(profile?.marital_status)
        holder.setWorking(profile?.is_working)
        holder.setCity(profile?.working_city)
        // setEducation and setDegree write the same tvEducation view, and setDegree runs later, so
        // the degree (or "NA") is what stays on screen.
        holder.setEducation("NA")
        holder.setWorkingSector(profile?.occupation)
        holder.setDegree(profile?.degree)
        holder.setListeners(profile)
        onBind = false
        // Rows are reused, so the tick must be set both ways on every bind; otherwise a recycled
        // row would keep the previous profile's tick.
        if(!profile.is_selected){
            holder.tick.visibility = View.GONE
        }else{
            holder.tick.visibility = View.VISIBLE
        }
        // A new listener is attached on each bind so that it captures this position's profile and
        // holder.
        holder.layoutFindMatchesChild.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                // The flag is written on the model, not the view, so the choice survives scrolling
                // and rebinding.
                if (!profile.is_selected){
                    profile.is_selected = true
                    listOfSelected!!.add(profile)
                    context.toast("Selected")
                    holder.tick.visibility = View.VISIBLE
                }else{
                    profile.is_selected = false
                    listOfSelected!!.remove(profile)
                    context.toast("Removed")
                    holder.tick.visibility = View.GONE
                }
                // Deselecting the last profile does not call shareAll, so the subclass is not told
                // the selection became empty.
                if (listOfSelected!!.size > 0){
                    shareAll(listOfSelected!!)
                }
                // Returning true consumes the long-press, so the click listener from setListeners
                // does not also open the profile.
                return true
            }

        })
    }
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Cached lookups used by onBindViewHolder for the long-press listener and the tick.
         */
        var layoutFindMatchesChild = itemView.findViewById<LinearLayout>(R.id.layoutFindMatchesChild)
        var tick = itemView.findViewById<ImageView>(R.id.ivTick)
        fun setDegree(degree: String?) {
            try {

                if (degree != null){
                    itemView.tvEducation.text = degree
                }else{
                    itemView.tvEducation.text = "NA"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        fun setProfilePic(url: String?) {
            try {
                // An empty or null URL shows the bundled profile drawable instead of starting a
                // Glide load.
                if (url != "" && url != null){
                    Glide
                        .with(context)
                        .load(url)
                        .into(itemView.ivProfilePhoto)
                }else{
                    itemView.ivProfilePhoto.setImageResource(R.drawable.profile)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        fun setName(name: String?) {
            try {
                // An empty name is shown as "NA".
                if (name?.length!! != 0){
                    itemView.tvName.text = name
                }else{
                    itemView.tvName.text = "NA"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        /**
         * With age 25 and height 66 the text becomes "25 Yr, " followed by inchesToFeet(66).
         */
        fun setAgeHeight(age: Int?, height: Int?) {
            try {
                // Height is given to inchesToFeet in inches. A null age or height ends in the
                // catch, which shows "NA".
                itemView.tvAgeHeight.text = "${age!!} Yr, ${GlobalMethods.inchesToFeet(height!!)}"
            }catch (e: Exception){
                itemView.tvAgeHeight.text = "NA"
            }
        }

        fun setAstrology(zodiac: String?, manglik: String?) {
            try {
                itemView.tvAstrology.text = manglik.toString()
            }catch (e: Exception){
                itemView.tvAstrology.text = "NA"
            }
        }

        /**
         * Example: "250000" becomes 250000 / 100000 = 2 by integer division, shown as "2 LPA". A
         * null or non-numeric string throws in toInt, and the catch shows "NA".
         */
        fun setIncome(yearlyIncomeString: String?) {
            try {
                if (yearlyIncomeString?.toInt()!! >= 100000){
                    itemView.tvIncome.text = "${(yearlyIncomeString?.toInt()!! / 100000).toString()} LPA"
                }else{
                    itemView.tvIncome.text = "${yearlyIncomeString} LPA"
                }
            }catch (e: Exception){
                itemView.tvIncome.text = "NA"
            }
        }
        fun setCaste(caste: String?) {
            try {
                itemView.tvCaste.text = caste
            }catch (e: Exception){
                itemView.tvCaste.text = "NA"
            }
        }
        fun setMaritalStatus(maritalStatusString: String?) {
            try {
                itemView.tvMaritalStatus.text = maritalStatusString
            }catch (e: Exception){
                itemView.tvMaritalStatus.text = "NA"
            }
        }
        fun setWorking(isWorking: String?) {
            try {
                itemView.tvWorking.text = isWorking
            }catch (e: Exception){
                itemView.tvWorking.text = "NA"
            }
        }
        fun setCity(current_city: String?) {
            try {
                itemView.tvCity.text = current_city
            }catch (e: Exception){
                itemView.tvCity.text = "NA"
            }
        }
        fun setEducation(education: String?) {
            try {
                itemView.tvEducation.text = education
            }catch (e: Exception){
                itemView.tvEducation.text = "NA"
            }
        }
        fun setWorkingSector(workingSector: String?) {
            try {
                itemView.tvWorkingSector.text = workingSector
            }catch (e: Exception){
                itemView.tvWorkingSector.text = "NA"
            }
        }
        /**
         * The profile is handed over as a Gson JSON string under the "showDetails" extra.
         * FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an Activity.
         */
        fun setListeners(profile: TableMatchData) {
            itemView.layoutFindMatchesChild.setOnClickListener {
                val intent = Intent(context, ClientProfileActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("showDetails",Gson().toJson(profile))
                context.startActivity(intent)
            }
        }
    }
}

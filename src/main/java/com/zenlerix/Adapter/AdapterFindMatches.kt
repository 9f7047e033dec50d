/*
 * Binds each TableMatchData in the given list to an item_find_match row, filling its photo and
 * text through Holder setters that fall back to NA. A tap opens ClientProfileActivity with the
 * profile as JSON. A long press toggles the profile's is_selected flag and keeps listOfSelected in
 * step with it. Subclasses supply shareAll, which receives the running selection after each long
 * press that leaves it non-empty. Selection state lives on the data objects, so rebinding a
 * recycled row restores its tick.
 */
package com.zenlerix.Adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zenlerix.Helper.GlobalMethods
import com.zenlerix.Model.TableMatchData
import com.zenlerix.checkin.Activity.ClientProfileActivity
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

import org.jetbrains.anko.toast

/**
 * The list is held by reference, so the item count and rows follow changes the caller makes to it
 * once the adapter is notified.
 */
abstract class AdapterFindMatches(val context: Context, private val matchList: ArrayList<TableMatchData>) : RecyclerView.Adapter<AdapterFindMatches.Holder>() {

    lateinit var ivShortList: ImageView
    /**
     * True only while onBindViewHolder runs the row setters; it is false again before the
     * long-press listener is set.
     */
    var onBind = false
    var preferenceManager: PreferenceManager? = null
    var gson: Gson = Gson()
    var clientNumber: String = ""
    /**
     * Profiles currently marked selected, in the order they were long-pressed; they are the same
     * objects as in matchList, so their is_selected flags and this list change together.
     */
    var listOfSelected:ArrayList<TableMatchData>? = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the layout params apply.
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_find_match, parent, false))
    }

    override fun getItemCount(): Int {

        return matchList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {

        val profile = matchList[position]
        holder.setIsRecyclable(true)
        onBind = true

        holder.setProfilePic(profile.photo)
        holder.setName(profile.name)
        // A missing birth_date or height is passed on as null, and setAgeHeight shows NA.
        holder.setAgeHeight(GlobalMethods.getAge(profile.birth_date ?: "").toIntOrNull(), profile.height?.toIntOrNull())
        holder.setIncome(profile.monthly_income)
        holder.setCaste(profile.caste)
        holder.setMaritalStatus(profile.marital_status)
        holder.setWorking(profile.is_working)
        holder.setCity(profile.working_city)
        // Education is first set to NA and then overwritten by setDegree below, since both write
        // tvEducation; a null degree therefore still ends as NA.
        holder.setEducation("NA")
        holder.setWorkingSector(profile.occupation)
        holder.setDegree(profile.degree)
        // A fresh click listener is set on each bind, so a recycled row opens the profile it now
        // shows, not the one it held before.
        holder.setListeners(profile)
        onBind = false

        // The tick is set from the data flag in both directions on every bind, since a recycled
        // row may still show the previous profile's tick.
        if (!profile.is_selected) {
            holder.tick.visibility = View.GONE
        } else {
            holder.tick.visibility = View.VISIBLE
        }

        // Long press toggles the profile's selection and shares the current selection
        holder.layoutFindMatchesChild.setOnLongClickListener {
            if (!profile.is_selected) {
                profile.is_selected = true
                listOfSelected!!.add(profile)
                context.toast("Selected")
                holder.tick.visibility = View.VISIBLE
            }else {
                profile.is_selected = false
                listOfSelected!!.remove(profile)
                context.toast("Removed")
                holder.tick.visibility = View.GONE
            }

            // shareAll is called only while something is selected; removing the last selected
            // profile does not call it, so subclasses are not told when the selection becomes
            // empty.
            if (listOfSelected!!.size > 0 ){
               shareAll(listOfSelected!!)
            }
            // Returning true consumes the long press, so the row's click listener does not also
            // open the profile.
            return@setOnLongClickListener true
        }
    }

    abstract fun shareAll(selection: java.util.ArrayList<TableMatchData>)

    /**
     * Inner so that the setters can reach the adapter's context for Glide and for starting the
     * profile screen; each setter looks up its view by id on every call.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var layoutFindMatchesChild = itemView.findViewById<LinearLayout>(R.id.layoutFindMatchesChild)

        var tick = itemView.findViewById<ImageView>(R.id.ivTick)

        fun setDegree(degree: String?) {

            try {
                if (degree != null) {
                    itemView.findViewById<TextView>(R.id.tvEducation).text = degree
                } else {
                    itemView.findViewById<TextView>(R.id.tvEducation).text = "NA"
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun setProfilePic(url: String?) {

            try {
                // A null or empty photo name shows the bundled profile drawable; any other value
                // is treated as a file name appended to the uploads base path.
                if (url != "" && url != null) {

                    Glide.with(context).load("https://media-store.example/uploads/"+url).into(itemView.findViewById<ImageView>(R.id.ivProfilePhoto))
                } else {
                    itemView.findViewById<ImageView>(R.id.ivProfilePhoto)
                            .setImageResource(R.drawable.profile)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun setName(name: String?) {

            try {
                if (name!!.length != 0) {
                    itemView.findViewById<TextView>(R.id.tvName).text = name
                } else {
                    itemView.findViewById<TextView>(R.id.tvName).text = "NA"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun setAgeHeight(age: Int?, height: Int?) {

            try {
                // A null age or height fails the !! and the row shows NA instead.
                itemView.findViewById<TextView>(R.id.tvAgeHeight).text =
                        "${age!!} Yr, " + GlobalMethods.inchesToFeet(height!!)
            } catch (e: Exception) {
                itemView.findViewById<TextView>(R.id.tvAgeHeight).text = "NA"
            }
        }

        fun setAstrology(zodiac: String?, manglik: String?) {

            try {
                itemView.findViewById<TextView>(R.id.tvAstrology).text = "$manglik"

            } catch (e: Exception) {
                itemView.findViewById<TextView>(R.id.tvAstrology).text = "NA"
            }

        }


        fun setIncome(yearlyIncomeString: String?) {

            try {

                // Values of at least 100000 are divided by 100000 with integer division, so
                // "250000" gives "2 LPA"; null or non-numeric text throws and the row shows NA.
                if (yearlyIncomeString!!.toInt() >= 100000) {
                    val lpa = yearlyIncomeString!!.toInt() / 100000
                    itemView.findViewById<TextView>(R.id.tvIncome).text = "$lpa LPA"
                } else {
                    itemView.findViewById<TextView>(R.id.tvIncome).text = "$yearlyIncomeString LPA"
                }

            } catch (e: Exception) {
                itemView.findViewById<TextView>(R.id.tvIncome).text = "NA"
            }


        }

        fun setCaste(caste: String?) {

            try {
                itemView.findViewById<TextView>(R.id.tvCaste).text = caste
            } catch (e: Exception) {
                itemView.findViewById<TextView>(R.id.tvCaste).text = "NA"
            }
        }

        fun setMaritalStatus(maritalStatusString: String?) {

            try {
                itemView.findViewById<TextView>(R.id.tvMaritalStatus).text = maritalStatusString
            } catch (e: Exception) {
                itemView.findViewById<TextView>(R.id.tvMaritalStatus).text = "NA"
            }
        }

        fun setWorking(isWorking: String?) {

            try {
                itemView.findViewById<TextView>(R.id.tvWorking).text = isWorking
            } catch (e: Exception) {
                itemView.findViewById<TextView>(R.id.tvWorking).text = "NA"
            }
        }

        fun setCity(current_city: String?) {

            try {
                itemView.findViewById<TextView>(R.id.tvCity).text = current_city
            } catch (e: Exception) {
                itemView.findViewById<TextView>(R.id.tvCity).text = "NA"
            }
        }

        fun setEducation(education: String?) {

            try {
                itemView.findViewById<TextView>(R.id.tvEducation).text = education
            } catch (e: Exception) {
                itemView.findViewById<TextView>(R.id.tvEducation).text = "NA"
            }

        }

        fun setWorkingSector(workingSector: String?) {

            try {
                itemView.findViewById<TextView>(R.id.tvWorkingSector).text = workingSector
            } catch (e: Exception) {
                itemView.findViewById<TextView>(R.id.tvWorkingSector).text = "NA"
            }


        }

        fun setListeners(profile: TableMatchData) {

            // The profile is serialised with a new Gson into the showDetails extra.
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run when the adapter's context is not an
            // Activity.
            itemView.findViewById<LinearLayout>(R.id.layoutFindMatchesChild)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {

                            val intent = Intent(context, ClientProfileActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("showDetails", (Gson().toJson(profile)))
                            context.startActivity(intent)
                        }

                    })
        }
    }



}

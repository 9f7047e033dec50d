/*
 * Lists temples as cards showing name, representative, mobile, an optional detailed address and
 * visiting hours, with an icon that shares those details as text. All binding for a row runs
 * inside one try block. An exception part-way leaves the remaining views and the click listener
 * unset for that row, and is only printed.
 */
package com.zenlerix.Adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.zenlerix.Helper.GlobalMethodsJava
import com.zenlerix.Model.TableTemple
import com.zenlerix.checkin.Activity.PlanActivity
import com.zenlerix.checkin.Helper.PreferenceManager
import com.zenlerix.checkin.R

import org.jetbrains.anko.share

class CentersAdapter(val context: Context, val list: ArrayList<TableTemple>) : RecyclerView.Adapter<CentersAdapter.Holder>()
{
    private var preferenceManager: PreferenceManager = PreferenceManager(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder
    {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_centers, parent, false))
    }

    override fun getItemCount(): Int
    {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int)
    {
        holder.onBind(position, list[position])
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        fun onBind(pos: Int, item: TableTemple)
        {
            try
            {
                itemView.findViewById<TextView>(R.id.tvTemple).text = item.name
                itemView.findViewById<TextView>(R.id.tvRepresentative).text = item.representatives
                itemView.findViewById<TextView>(R.id.tvMobile).text = item.mobile
                // The address view is set back to VISIBLE when there is text, because a recycled
                // row may still carry GONE from an earlier item.
                if (item.detailed_address != null && item.detailed_address != "")
                {
                    itemView.findViewById<TextView>(R.id.tvDetailedAdd).text = item.detailed_address
                    itemView.findViewById<TextView>(R.id.tvDetailedAdd).visibility = View.VISIBLE
                } else
                {
                    itemView.findViewById<TextView>(R.id.tvDetailedAdd).visibility = View.GONE
                }
                // With morning "9" and evening "5", the text reads "9 A.M and 5 P.M". If only
                // morning is set, or neither, the text is left empty.
                if (item.morning != null && item.evening != null)
                {
                    itemView.findViewById<TextView>(R.id.tvVisitTime).text = item.morning + " A.M and " + item.evening + " P.M"
                } else if (item.evening != null && item.morning == null)
                {
                    // Evening "5" with no morning value gives "5 P.M".
                    itemView.findViewById<TextView>(R.id.tvVisitTime).text = item.evening + " P.M"
                } else
                {
                    itemView.findViewById<TextView>(R.id.tvVisitTime).text = ""
                }

                // Alternate the icon tint between rows
                if (pos % 2 == 0)
                {
                    // The context must be a PlanActivity here. Any other context makes the cast
                    // throw, which the catch below prints, and the share listener for that row is
                    // never attached. Row 0 gets yellow, row 1 colorAccent, row 2 yellow again.
                    itemView.findViewById<ImageView>(R.id.ivTemple).drawable.setTint((context as PlanActivity).resources.getColor(R.color.yellow))
                } else
                {
                    itemView.findViewById<ImageView>(R.id.ivTemple).drawable.setTint((context as PlanActivity).resources.getColor(R.color.colorAccent))
                }

                itemView.findViewById<ImageView>(R.id.ivWhatsapp).setOnClickListener {
                    // Joins name, representative, mobile, location and detailed address into
                    // blank-line separated sections, then a fixed closing line; location is shared
                    // even though the card never shows it.
                    val shareText = "Temple Name: " + item.name + "\n\n" + "Representative: " + item.representatives  + "\n\n" + "Mobile Number: "+ item.mobile +  "\n\n" + "Location: " + item.location + "\n \n" + "Detailed Address: " + item.detailed_address + "\n\n\n" + "Acme Partners"
                    // Anko's share starts a send intent with this text. The same text is then
                    // passed to GlobalMethodsJava().shareItem, so one tap issues both calls before
                    // the toast appears.
                    context.share(shareText)

                    GlobalMethodsJava().shareItem((context as Activity), "", shareText, context)
                    Toast.makeText(context, "Whatsapp clicked and handled!!", Toast.LENGTH_SHORT).show()
                }
            } catch (e: java.lang.Exception)
            {
                e.printStackTrace()
            }
        }

    }
}

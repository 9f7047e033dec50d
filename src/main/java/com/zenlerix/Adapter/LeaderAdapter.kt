/*
 * Shows a ranked list of LeaderTable entries in a RecyclerView. Each row shows a one-based rank,
 * the temple name and, only when type is 1, the amount prefixed by StaticData.rupee.
 */
package com.zenlerix.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.Model.LeaderTable
import com.zenlerix.checkin.Helper.StaticData
import com.zenlerix.checkin.R

class LeaderAdapter(private val context: Context, private val type: Int?, private val leader: ArrayList<LeaderTable>) :
        RecyclerView.Adapter<LeaderAdapter.LeaderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_leader, parent, false)
        return LeaderViewHolder(v)
    }

    override fun onBindViewHolder(holder: LeaderViewHolder, position: Int) {
        holder.bind(position, leader[position])
    }

    override fun getItemCount(): Int {
        return leader.size
    }

    inner class LeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(pos: Int, item: LeaderTable) {
            // The rank comes from the adapter position, not from the item, so the order of leader
            // sets the ranking. For example, position 4 shows #5.
            itemView.findViewById<TextView>(R.id.tvLeaderSL).text = String.format("#%d", pos + 1)
            itemView.findViewById<TextView>(R.id.tvLeaderName).text = item.temple_name
            // type is fixed for the adapter. For null or any value other than 1, tvLeaderScore is
            // never written, so it keeps the layout's own text.
            if (type != null) {
                if (type == 1) {
                    itemView.findViewById<TextView>(R.id.tvLeaderScore).text = StaticData.rupee + item.amount
                }
            }
        }
    }


}

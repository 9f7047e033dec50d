package com.zenlerix.Adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenlerix.Model.Profile

// SKELETON: filled in by the "Pending premium" work.
class PendingPremiumAdapter(val context: Context, val activity: Activity, val type: Int, val profileId: Int, val profileName: String, val profileImage: String, val profilesCount: ArrayList<String> = ArrayList()) :
    RecyclerView.Adapter<PendingPremiumAdapter.Holder>() {
    private val list = ArrayList<Profile>()
    fun setData(newList: ArrayList<Profile>) {}
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(View(context))
    override fun getItemCount(): Int = list.size
    override fun onBindViewHolder(holder: Holder, position: Int) {}
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

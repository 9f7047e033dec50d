/*
 * Shows each mark plan's type as one row of a list; the plan list is kept as passed in, not
 * copied, and the adapter has no method of its own to change it.
 */
package com.zenlerix.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenlerix.Model.TableMarkPlans
import com.zenlerix.checkin.R

import kotlinx.android.synthetic.main.item_plan_receipt.view.*

open class AdapterPlan(val context: Context, private val planList: ArrayList<TableMarkPlans>) :
        RecyclerView.Adapter<AdapterPlan.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterPlan.Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_plan_receipt, parent, false);
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return planList.size
    }

    override fun onBindViewHolder(holder: AdapterPlan.Holder, position: Int) {
        val plan = planList[position]
        holder.planName.text = plan.type
    }

    inner class Holder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        /**
         * Looked up once per holder, so binding only sets the text.
         */
        var planName = itemview.plan_type
    }

}

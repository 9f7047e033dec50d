/*
 * Shows fresh leads as rows with a ten-digit phone number and call, cancel and convert buttons,
 * and leaves what cancelling, converting and adding a lead mean to a subclass. setData diffs the
 * held list against a new one with FreshLeadsDiffCallBack, swaps the contents and dispatches only
 * the changed rows, which onBindViewHolder then binds. Phone cleanup runs with the same steps
 * twice: once to display the number and once in callClient before dialing through Anko's makeCall.
 */
package com.zenlerix.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.zenlerix.Model.TableFreshLeads
import com.zenlerix.Utils.FreshLeadsDiffCallBack
import com.zenlerix.checkin.R

import kotlinx.android.synthetic.main.item_blank_lead.view.*

import org.jetbrains.anko.makeCall
import org.jetbrains.anko.toast

abstract class AdapterFreshLeads(val context: Context) :
        RecyclerView.Adapter<AdapterFreshLeads.Holder>() {

    /**
     * Owned by the adapter and changed only in setData, which copies the caller's items in rather
     * than keeping the caller's list.
     */
    private val leadsList = ArrayList<TableFreshLeads>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_blank_lead, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return leadsList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val fresh = leadsList[position]
        holder.setDataIntoFields(fresh)
        holder.setListeners(fresh)
    }

    fun setData(list : ArrayList<TableFreshLeads>){
        // The diff must be worked out before leadsList is cleared, because the callback is given
        // leadsList itself; clearing first would compare the new list with itself.
        val diffResult = DiffUtil.calculateDiff(FreshLeadsDiffCallBack(leadsList, list))
        leadsList.clear()
        leadsList.addAll(list)
        // Dispatching after the contents are replaced lets the notified rows read the new items.
        diffResult.dispatchUpdatesTo(this)
    }

    abstract fun convertLeads(leads: TableFreshLeads)

    abstract fun addLead(lead: TableFreshLeads)

    abstract fun cancelLead(lead: TableFreshLeads)

    internal fun callClient(leads: TableFreshLeads) {
        try {
            // Normalize to ten digits: take the part after a dash, drop a leading zero, cut the rest
            if (leads.mobile == null && leads.user_phone!= null){
                var phone = leads.user_phone!!
                if(phone.contains("-")) {
                    val start = phone.indexOf("-") + 1
                    val end = phone.indexOf("-") + 11
                    // Fewer than ten characters after the dash makes substring throw, and the
                    // catch turns that into the try-again toast.
                    phone = phone.substring(start, end)
                }
                if (phone[0] == '0')
                    phone = phone.substring(1)
                if (phone.length > 10)
                    phone = phone.substring(0, 10)
                context.makeCall(phone)
            }else if (leads.mobile!= null){
                var phone = leads.mobile!!
                if(phone.contains("-")) {
                    val start = phone.indexOf("-") + 1
                    val end = phone.indexOf("-") + 11
                    phone = phone.substring(start, end)
                }
                if (phone[0] == '0')
                    phone = phone.substring(1)
                if (phone.length > 10)
                    phone = phone.substring(0, 10)
                context.makeCall(phone)
            }else{
                context.toast("Mobile number not available")
            }
        } catch (e: Exception) {
            context.toast("Can't call now, try again later")
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setDataIntoFields(leads: TableFreshLeads) {
            try {
                // With both numbers null, the thrown exception skips the assignment, so the phone
                // view keeps whatever text it already held.
                var phone =  leads.mobile ?: leads.user_phone ?: throw java.lang.NullPointerException()
                if(phone.contains("-")) {
                    val start = phone.indexOf("-") + 1
                    val end = phone.indexOf("-") + 11
                    phone = phone.substring(start, end)
                }
                if (phone[0] == '0')
                    phone = phone.substring(1)
                if (phone.length > 10)
                    phone = phone.substring(0, 10)
                itemView.blank_lead_phone.text = phone
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun setListeners(leads: TableFreshLeads) {

            itemView.btn_call.setOnClickListener {
                callClient(leads)
            }

            itemView.btn_cancel.setOnClickListener {
                cancelLead(leads)
            }

            itemView.btn_convert_lead.setOnClickListener {
                convertLeads(leads)
            }

        }
    }
}

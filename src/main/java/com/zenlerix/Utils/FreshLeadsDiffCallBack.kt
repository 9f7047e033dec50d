/*
 * Gives DiffUtil two lists of fresh leads: rows are paired when their id matches, and a paired row
 * is rebound only when its mobile number differs.
 */
package com.zenlerix.Utils

import androidx.recyclerview.widget.DiffUtil

import com.zenlerix.Model.TableFreshLeads

import java.util.ArrayList

class FreshLeadsDiffCallBack(
    private val oldLeads: ArrayList<TableFreshLeads>,
    private val newLeads: ArrayList<TableFreshLeads>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldLeads.size
    override fun getNewListSize(): Int = newLeads.size

    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
        return oldLeads[oldPos].id == newLeads[newPos].id
    }

    /**
     * Other changed fields alone leave the row untouched.
     */
    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        return oldLeads[oldPos].mobile == newLeads[newPos].mobile &&
                oldLeads[oldPos].id == newLeads[newPos].id
    }
}

/*
 * Gives DiffUtil two lists of pending leads: rows are paired by lead_id, and a paired row is
 * rebound only when its name differs.
 */
package com.zenlerix.Utils

import androidx.recyclerview.widget.DiffUtil

import com.zenlerix.checkin.Model.TableLeads

import java.util.ArrayList

class PendingLeadDiffCallBack(
    private val oldList: ArrayList<TableLeads>,
    private val newList: ArrayList<TableLeads>
): DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size
    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].lead_id == newList[newItemPosition].lead_id
    }

    /**
     * Fields other than name and lead_id are not compared, so changing only them leaves the row as
     * drawn.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].name == newList[newItemPosition].name &&
                oldList[oldItemPosition].lead_id == newList[newItemPosition].lead_id
    }
}

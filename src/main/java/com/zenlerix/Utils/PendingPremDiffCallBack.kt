/*
 * Gives DiffUtil two lists of profiles: rows are paired by id, and a paired row is rebound only
 * when its name differs.
 */
package com.zenlerix.Utils

import androidx.recyclerview.widget.DiffUtil

import com.zenlerix.Model.Profile

import java.util.ArrayList

class PendingPremDiffCallBack(
    private val oldList: ArrayList<Profile>,
    private val newList: ArrayList<Profile>
): DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    /**
     * A profile whose other fields change but whose name stays the same keeps its current view.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].name == newList[newItemPosition].name &&
                oldList[oldItemPosition].id == newList[newItemPosition].id

    }
}

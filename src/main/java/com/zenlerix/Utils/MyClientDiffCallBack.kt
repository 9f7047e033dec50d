/*
 * Tells DiffUtil how two lists of TableMatchData differ. Rows are matched by id, and a matched row
 * counts as changed only when its name differs. A change in any other field is not reported, so
 * that row is not redrawn.
 */
package com.zenlerix.Utils

import androidx.recyclerview.widget.DiffUtil

import com.zenlerix.Model.TableMatchData

import java.util.ArrayList

class MyClientDiffCallBack(
    private val oldList: ArrayList<TableMatchData>,
    private val newList: ArrayList<TableMatchData>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // DiffUtil calls this only after areItemsTheSame returned true, so the id comparison
        // always holds. The result therefore rests on the name alone.
        return oldList[oldItemPosition].name == newList[newItemPosition].name &&
                oldList[oldItemPosition].id == newList[newItemPosition].id
    }
}

/*
 * Gives DiffUtil two snapshots of chat responses: rows are paired by profile id, and a paired row
 * counts as unchanged while its profile name also matches.
 */
package com.zenlerix.Utils

import androidx.recyclerview.widget.DiffUtil

import com.zenlerix.Model.ApiChatResponse

import java.util.ArrayList

class ChatProfilesDiffCallBack(
    private val oldList: ArrayList<ApiChatResponse>,
    private val newList: ArrayList<ApiChatResponse>
): DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size
    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Each entry must carry a profile, since !! throws on a null one.
        return oldList[oldItemPosition].profile!!.id== newList[newItemPosition].profile!!.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].profile!!.name == newList[newItemPosition].profile!!.name &&
                oldList[oldItemPosition].profile!!.id == newList[newItemPosition].profile!!.id
    }
}

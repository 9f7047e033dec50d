/*
 * Gives DiffUtil two lists of new-message entries: rows are paired by identityNumber, and a paired
 * row is rebound only when its name differs.
 */
package com.zenlerix.Utils

import androidx.recyclerview.widget.DiffUtil

import com.zenlerix.Model.ApiNewMessage

import java.util.ArrayList

class OthersChatProfilesDiffCallback(
    private val oldList: ArrayList<ApiNewMessage>,
    private val newList: ArrayList<ApiNewMessage>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].identityNumber == newList[newItemPosition].identityNumber
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // DiffUtil calls this only for pairs that areItemsTheSame already matched by
        // identityNumber, so the name comparison decides the result.
        return oldList[oldItemPosition].name == newList[newItemPosition].name &&
                oldList[oldItemPosition].identityNumber == newList[newItemPosition].identityNumber

    }


}

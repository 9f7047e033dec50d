/*
 * Shows dataList as radio buttons and passes each newly checked string to a subclass through
 * updateList. onBindViewHolder checks every row whose position is below count. onBind is true
 * during binding, so those programmatic changes are not reported as choices.
 */
package com.zenlerix.Adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.checkin.R

abstract class SingleSelectAdapter(
    val context: Context,
    val activity: Activity,
    private val dataList: ArrayList<String>
) : RecyclerView.Adapter<SingleSelectAdapter.Holder>() {

    /**
     * With count 2, rows 0 and 1 show as checked and every later row as unchecked.
     */
    var count = 0
    var onBind = false


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_single_select, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = dataList[position]
        onBind = true
        holder.setItemText(data.trim())
        holder.checkItem(count)
        onBind = false
    }

    abstract fun updateList(data: String)

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // One listener is attached per holder. It reads adapterPosition when the event fires, so
        // after recycling it still reports the row's current item. Unchecking is never reported.
        init {
            itemView.findViewById<RadioButton>(R.id.item_radio)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (!onBind && isChecked) {
                        updateList(dataList[adapterPosition])
                    }
                }
        }


        fun setItemText(title: String) {
            itemView.findViewById<RadioButton>(R.id.item_radio).text = title
        }

        fun checkItem(count: Int) {
            itemView.findViewById<RadioButton>(R.id.item_radio).isChecked = count > adapterPosition
        }


    }

}

/*
 * Fills a spinner or list with TableTemple records, showing each record's name in a new
 * tv_category_name row. getItem returns the whole record, so a selection handler can read more
 * than the name.
 */
package com.zenlerix.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zenlerix.Model.TableTemple
import com.zenlerix.checkin.R

class CustomTempleSpinnerAdapter(private val context: Context, private val actionList: ArrayList<TableTemple>) : BaseAdapter() {

    override fun getCount(): Int {
        return actionList.size
    }

    override fun getItem(position: Int): TableTemple {
        return actionList[position]
    }

    /**
     * The id is just the position, so an item's id changes if actionList is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // A new row is inflated on every call, with convertView ignored and no parent passed.
        val view: View = LayoutInflater.from(context).inflate(R.layout.tv_category_name, null)

        try {
            view.findViewById<TextView>(R.id.tvCategoryName).text = getItem(position).name
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return view
    }

}

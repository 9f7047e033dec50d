/*
 * Fills a spinner or list with one text row per string in actionList, indexed by position. Each
 * row is a new tv_category_name layout whose tvCategoryName view shows the string.
 */
package com.zenlerix.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zenlerix.checkin.R

class CustomSpinnerAdapter(private val context: Context, private val actionList: ArrayList<String>) : BaseAdapter() {

    override fun getCount(): Int {
        return actionList.size
    }

    override fun getItem(position: Int): String {
        return actionList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // convertView is never reused, so every call inflates a fresh view with no parent. If
        // setting the text throws, the trace is printed and the row is still returned.
        val view: View = LayoutInflater.from(context).inflate(R.layout.tv_category_name, null)

        try {
            view.findViewById<TextView>(R.id.tvCategoryName).text = getItem(position)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return view
    }
}

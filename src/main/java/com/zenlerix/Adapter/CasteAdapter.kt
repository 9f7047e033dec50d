/*
 * Presents caste names as checkboxes and keeps two lists in step as the user ticks them:
 * selectedCaste gains a name and unselectedCaste loses it, or the reverse, and each change is
 * passed to the subclass through updateList. onBind is raised around binding, so setting a
 * checkbox from code is not taken as a user choice. A limit applies only when maxSelect is 1.
 */
package com.zenlerix.Adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenlerix.checkin.R

import kotlinx.android.synthetic.main.item_caste.view.*

import org.jetbrains.anko.toast

abstract class CasteAdapter(
    val context: Context,
    val activity: Activity,
    private val maxSelect: Int,
    private val casteList: ArrayList<String>
) : RecyclerView.Adapter<CasteAdapter.Holder>() {
    var selectedCaste = ArrayList<String>()
    /**
     * Starts as a copy of casteList, so later changes to casteList do not reach it.
     */
    val unselectedCaste = ArrayList<String>(casteList)
    var onBind = false
    /**
     * Rows whose position is below count are drawn checked without being added to selectedCaste.
     */
    var count = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_caste, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return casteList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val caste = casteList[position]
        // The checkbox still carries the listener from its previous bind until setListener runs,
        // so checkCaste would fire that listener without this flag.
        onBind = true
        holder.setCasteText(caste.trim())
        // Castes in selectedCaste are drawn checked, and so are the first count positions; with
        // count 0, only the selected ones are.
        holder.checkCaste(count)
        holder.setListener(position)
        onBind = false
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setCasteText(title: String) {
            itemView.caste_checkbox.text = title
        }

        fun checkCaste(count: Int) {
            // Example: with count 3, rows 0, 1 and 2 are checked whatever selectedCaste holds.
            itemView.caste_checkbox.isChecked = count > adapterPosition || selectedCaste.contains(casteList[adapterPosition])
        }

        fun setListener(position: Int) {
            itemView.caste_checkbox.setOnCheckedChangeListener { compoundButton, isChecked ->
                // Ignore changes made while binding the row
                if (!onBind) {
                    if (isChecked) {
                        // Only a maxSelect of 1 caps the choice; any other value lets every row be
                        // selected.
                        if (maxSelect == 1 && selectedCaste.size == 1) {
                            context.toast("You can only select one.")
                            // Unticking here fires this listener again with isChecked false, which
                            // runs the removal branch for this caste and shows the removed toast.
                            compoundButton.isChecked = false
                        } else {
                            if (!selectedCaste.contains(casteList[position])) {
                                selectedCaste.add(casteList[position])
                            }
                            context.toast("${casteList[position]} added")
                            if (unselectedCaste.contains(casteList[position])) {
                                unselectedCaste.remove(casteList[position])
                            }
                            updateList(selectedCaste, unselectedCaste)
                        }
                    } else {
                        if (selectedCaste.contains(casteList[position])) {
                            selectedCaste.remove(casteList[position])
                        }
                        context.toast("${casteList[position]} removed")
                        if (!unselectedCaste.contains(casteList[position])) {
                            // An unticked name goes back at the front of unselectedCaste, not at
                            // its old place.
                            unselectedCaste.add(0, casteList[position])
                        }
                        updateList(selectedCaste, unselectedCaste)
                    }
                }
            }
        }
    }

    abstract fun updateList(
        selectedCaste: ArrayList<String>,
        unselectedCaste: ArrayList<String>
    )
}

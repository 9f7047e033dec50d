/*
 * Shows a list of photo URIs in a RecyclerView. onCreateViewHolder inflates one item layout per
 * row, and onBindViewHolder takes the URI at that position and passes it to Holder.bind.
 * Holder.bind has Picasso load the URI into the photo view and hides the camera view. The row
 * count follows the size of the list passed to the constructor.
 */
package com.zenlerix.checkin.Adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.zenlerix.checkin.R
import java.util.ArrayList

class PhotoAdapter(
    private var context: Context,
    private val photos: ArrayList<Uri>
) : RecyclerView.Adapter<PhotoAdapter.Holder>() {


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(photo: Uri) {
            Picasso.with(context).load(photo).into(itemView.findViewById<ImageView>(R.id.ivPhoto))
            // Set to GONE on every bind, so a reused row never keeps the camera view visible next
            // to a loaded photo.
            itemView.findViewById<ImageView>(R.id.ivCamera).visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val v = LayoutInflater.from(context).inflate(R.layout.layout_single_add_photo_section, parent, false)
        return Holder(v)

    }

    override fun getItemCount() = photos.size


    override fun onBindViewHolder(holder: Holder, position: Int) {
        val photo = photos[position]
        holder.bind(photo)
    }

}
